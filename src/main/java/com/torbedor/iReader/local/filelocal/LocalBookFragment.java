package com.torbedor.iReader.local.filelocal;

import android.support.v4.app.Fragment;

/**
 * The local-book / WiFi-transfer page; its arguments are IS_FROM_WIFISENDBOOK and WIFI_SERVER_URL.
 * Its content is not part of this program.
 */
public class LocalBookFragment extends Fragment {
}
