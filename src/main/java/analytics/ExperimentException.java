package analytics;

/**
 * Thrown when experiments cannot be replaced: the analytics SDK is missing or an experiment's
 * fields cannot be read.
 */
public class ExperimentException extends Exception {

    public ExperimentException(String message) {
        super(message);
    }
}
