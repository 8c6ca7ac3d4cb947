package app;

/**
 * Receives the outcome of one social service request.
 */
public interface RequestCallback {
    /**
     * status is 1 when done, 2 on a service failure, 0 otherwise; result is 0 unless the
     * request returns a value.
     */
    void onResult(Number result, int status);
}
