package v4;

/**
 * Stand-in for the analytics SDK's provider interface, which can't be had here: hands out an
 * instance that may not be available (null).
 */
public interface InstanceProvider<T> {

    T get();
}
