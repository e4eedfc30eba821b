/*
 * Stand-in for the host platform: the request context, holding the current user.
 */
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
