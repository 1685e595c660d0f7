package com.torbedor.iReader.ui.view.widget.dialog;

public interface IDefaultFooterListener {
}
