package metadatacore;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import media.MediaFormat;
import media.MetadataBuilder;

/**
 * Holds the types of metadata entries read from a media container.
 */
public final class MetadataContainer {

    private MetadataContainer() {}

    /**
     * One metadata entry. An entry may wrap metadata of another format, given by its format and
     * its bytes, and may add its fields to a MetadataBuilder.
     */
    public interface Metadata extends Parcelable {

        @Nullable
        MediaFormat getWrappedMetadataFormat();

        @Nullable
        byte[] getWrappedMetadataBytes();

        void populateMediaMetadata(MetadataBuilder.Builder builder);
    }
}
