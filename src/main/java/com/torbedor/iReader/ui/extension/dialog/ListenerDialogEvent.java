package com.torbedor.iReader.ui.extension.dialog;

/**
 * Dialog callback: eventType 1 = a button was pressed (issucess = Boolean positive),
 * 2 = the dialog was cancelled; others = what the caller handed to the dialog.
 */
public interface ListenerDialogEvent {
    void onEvent(int eventType, Object issucess, Object others, int position);
}
