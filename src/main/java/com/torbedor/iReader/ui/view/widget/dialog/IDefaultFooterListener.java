package com.torbedor.iReader.ui.view.widget.dialog;

public interface IDefaultFooterListener {

    /** A footer button was pressed: 11 is the confirm button. */
    void onEvent(int eventType, Object extra);
}
