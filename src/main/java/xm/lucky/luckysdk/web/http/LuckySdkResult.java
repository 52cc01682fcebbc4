package xm.lucky.luckysdk.web.http;

/** A successful answer of LuckySdkRequestUtil.post, parsed into the class the caller asked for. */
public final class LuckySdkResult<T> {

    private final T value;

    public LuckySdkResult(T value) {
        this.value = value;
    }

    /** The parsed answer, or fallback when the answer had no body. */
    public T getOrDefault(T fallback) {
        return value != null ? value : fallback;
    }
}
