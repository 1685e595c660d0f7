/*
 * A settings screen that, as shown, only sets up the shared base activity and shows a single title
 * text view.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;

/** The user's settings screen, where notifications are allowed. */
public class ActivityMySetting extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("设置");
        setContentView(title);
    }
}
