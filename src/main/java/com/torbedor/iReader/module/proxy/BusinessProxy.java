package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

/** What a business plugin adds to the reader; ProxyFactory hands one in when a plugin provides it. */
public interface BusinessProxy {
    /** the reading pendant laid over the reader's root, or null */
    IReadWidget getReadWidget(Activity activity, ViewGroup root);
}
