package media;

/**
 * The format of a media stream or of wrapped metadata.
 */
public final class MediaFormat {
}
