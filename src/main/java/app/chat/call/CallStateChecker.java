package app.chat.call;

/**
 * Checks whether a call controller is present
 */
public interface CallStateChecker {

    /**
     * @return true when there is no call controller
     */
    boolean isNoActiveCall();
}
