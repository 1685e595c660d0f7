// Stand-in for the page that confirms a chapter order again (the fee server's "url"): billing answers
// unpaid, so the page closes at once with RESULT_CANCELED.
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.tools.LOG;

public class ActivityReFee extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.I("ActivityReFee", "unpaid: " + getIntent().getStringExtra("url"));
        setResult(RESULT_CANCELED);
        finish();
    }
}
