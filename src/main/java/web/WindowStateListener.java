/*
 * Callback contract reporting the web window's state as an int code.
 */
package web;

/** State of the reader's web window: 1 shown, 2 half-transparent mask, 3 transparent, 4 closed. */
public interface WindowStateListener {
    void onWindowStateChanged(int state);
}
