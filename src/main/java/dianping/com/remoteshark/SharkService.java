/*
 * Service lifecycle and requests: connect returns a SharkResult directly, requestAsync wraps it.
 */
package dianping.com.remoteshark;

public interface SharkService {
    void start();

    boolean isRunning();

    SharkResult connect(SharkRequest sharkRequest);

    rx.c_2<SharkResult> requestAsync(SharkRequest sharkRequest);
}
