package media;

/**
 * Collects the fields of media metadata.
 */
public final class MetadataBuilder {

    /**
     * Receives the fields that metadata entries add.
     */
    public static final class Builder {
    }
}
