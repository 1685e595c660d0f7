// Stand-in for the push-message service: it starts and does nothing else.
package com.torbedor.nocket.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.tools.LOG;

public class NocketService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.I("NocketService", "started: " + (intent == null ? null : intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
