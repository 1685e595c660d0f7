package com.torbedor.iReader.app.ui;

import android.support.v4.app.FragmentActivity;

public class ActivityBase extends FragmentActivity {
}
