/*
 * A reader-settings screen that, as shown, calls the base activity's setup and then shows one
 * title text view; none of its intent extras are read here.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;

/** The reader's settings screen (extras "free_type", "setting_type", "setting_local_book"). */
public class ActivityReaderSetting extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("阅读设置");
        setContentView(title);
    }
}
