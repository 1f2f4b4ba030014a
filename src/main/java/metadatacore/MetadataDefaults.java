package metadatacore;

import androidx.annotation.Nullable;

import media.MediaFormat;
import media.MetadataBuilder;

/**
 * What an entry that wraps no other metadata gives: no wrapped format, no wrapped bytes, and
 * nothing to add to a MetadataBuilder.
 */
public final class MetadataDefaults {

    private MetadataDefaults() {}

    @Nullable
    public static MediaFormat getWrappedMetadataFormat(MetadataContainer.Metadata metadata) {
        return null;
    }

    @Nullable
    public static byte[] getWrappedMetadataBytes(MetadataContainer.Metadata metadata) {
        return null;
    }

    public static void populateMediaMetadata(MetadataContainer.Metadata metadata,
            MetadataBuilder.Builder builder) {
    }
}
