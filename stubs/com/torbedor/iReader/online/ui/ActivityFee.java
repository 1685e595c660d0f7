// Stand-in for the purchase page (the fee server's order page for chapters or a whole book): billing
// answers unpaid, so the page closes at once with RESULT_CANCELED and nothing is bought.
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.tools.LOG;

public class ActivityFee extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.I(getClass().getSimpleName(), "unpaid: " + getIntent().getExtras());
        setResult(RESULT_CANCELED);
        finish();
    }
}
