/*
 * A one-method reply channel: a module hands back a Bundle of results plus any number of extra
 * objects.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/** The answer of a module (ads, authorisation, plugins) to a request: a result bundle and extras. */
public interface Callback {
    void onReply(Bundle bundle, Object... objects);
}
