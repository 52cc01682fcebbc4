package unnamed;

/** Takes the result of a request to the app's server. */
public interface ResponseConsumer<T> {
    void accept(T result);
}
