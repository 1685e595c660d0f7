package com.torbedor.iReader.app;

import android.app.Application;

public class IreaderApplication extends Application {
}
