/*
 * The callback a popup uses to report that its close icon was tapped.
 */
package popwindow;

/** The close icon of a popup window was clicked. */
public interface CloseIconListener {
    void onCloseClick();
}
