/*
 * Hands out plugin proxies by interface type. AdProxy and BusinessProxy map to single shared
 * instances that are created once, with the class, and every other type gets null. removeProxy has
 * nothing to drop because createProxy never makes a new instance per call.
 */
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

public class ProxyFactory {

    /** the built-in business module: no plugin adds a reading pendant */
    private static final BusinessProxy BUSINESS = new BusinessProxy() {
        @Override
        public IReadWidget getReadWidget(Activity activity, ViewGroup root) {
            return null;
        }
    };

    /** the ad plugin (its stand-in: no ad ever fills) */
    private static final AdProxy AD = new com.torbedor.iReader.module.idriver.ad.AdPluginProxy();

    /** The proxy a plugin provides for the type; null when no plugin provides one. */
    public static <T> T createProxy(Class<T> type) {
        if (type == AdProxy.class) {
            return type.cast(AD);
        }
        // Any other interface, BookBrowserProxy included, gets null, so callers must cope with a
        // proxy that is absent.
        return type == BusinessProxy.class ? type.cast(BUSINESS) : null;
    }

    /** Drops the proxy made for the type (none is kept, since none is made). */
    public static void removeProxy(Class<?> type) {
    }
}
