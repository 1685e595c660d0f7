/*
 * Offers a receiver base whose abort call is harmless on normal broadcasts.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;

/** Receivers of the app's idea broadcasts (ActionManager); the first receiver may keep one for itself. */
public class ActionObservable {

    public static abstract class ActionReceiver extends BroadcastReceiver {

        /** Stops an ordered broadcast from reaching the receivers after this one. */
        public void abortBroadcastImp() {
            // An abort only means something in an ordered broadcast, so it is skipped for normal
            // ones.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
