/*
 * Callback for web view events; for action 2, the receiver casts arg to String.
 */
package web;

import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

/** Events of the reader's web view: action 2 is a page title (arg, a String). */
public interface ReadStateHelper {
    void onWebEvent(WindowWebView webView, int action, Object arg);
}
