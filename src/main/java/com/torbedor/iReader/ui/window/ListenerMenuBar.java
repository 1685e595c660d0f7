package com.torbedor.iReader.ui.window;

/** A title-bar button of a window was tapped: the window's id, the button's action tag. */
public interface ListenerMenuBar {
    void onMenuBar(int windowId, int action, int position, int y);
}
