package unnamed;

/** A request's result: the parsed answer, or the error when the request failed. */
public final class ResponseResult {

    public final Object data;
    public final String error;

    public ResponseResult(Object data, String error) {
        this.data = data;
        this.error = error;
    }
}
