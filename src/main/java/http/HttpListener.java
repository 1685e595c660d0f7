/*
 * Receives a task's outcome as an event code plus an object whose type depends on that code.
 */
package http;

public interface HttpListener {
    /** event 0 = error (obj: the exception), 5 = text body (obj: String), 7 = file downloaded (obj: its path) */
    void onHttpEvent(HttpTask task, int event, Object obj);
}
