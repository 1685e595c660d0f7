/*
 * Re-asks for permissions through a headless fragment added to the welcome activity. run() adds
 * the fragment with the permission list in its arguments; the fragment requests them on creation,
 * folds the results into one granted flag, removes itself and calls the activity's
 * permissionListener.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Asks for the start-up permissions still denied and hands the answer to the welcome screen's permissionListener. */
public class PermissionRetryTask implements Runnable {

    public WelcomeActivity activity;
    public String[] permissions;

    public PermissionRetryTask(WelcomeActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // A finishing activity gets no fragment and no request.
        if (activity.isFinishing()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        // Added with a tag and no view; commitAllowingStateLoss lets the add go through even after
        // the activity saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    /**
     * Makes the request and gets its answer: the welcome screen does not take permission results
     * itself, a fragment of it does.
     */
    public static class RequestFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only on first creation, so a fragment restored from saved state does not ask again.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Granted only if there is at least one result and all are PERMISSION_GRANTED; an
            // empty result counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Taken before the fragment asks for its own removal.
            Activity host = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (host instanceof WelcomeActivity) {
                ((WelcomeActivity) host).permissionListener.onRequested(granted);
            }
        }
    }
}
