/*
 * Shows one checkbox that reflects and changes the reader's eye-protection flag. It starts from
 * the saved read config, and each toggle goes through Util.changeProtectEyesMIUILocal, which
 * writes the flag back and saves it.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/** The eye-protection setting: a switch for the reader's eye protection. */
public class ActivitySettingProtectEyes extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox protectEyes = new CheckBox(this);
        protectEyes.setText("护眼模式");
        // Starts from the stored value, so the box matches what the reader last saved.
        protectEyes.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        protectEyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Runs on every toggle, and each one is saved at once; there is no separate save
                // step on leaving.
                Util.changeProtectEyesMIUILocal(checked);
            }
        });
        setContentView(protectEyes);
    }
}
