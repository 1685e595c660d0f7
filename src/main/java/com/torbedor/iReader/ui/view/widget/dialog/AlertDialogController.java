package com.torbedor.iReader.ui.view.widget.dialog;

public class AlertDialogController {
}
