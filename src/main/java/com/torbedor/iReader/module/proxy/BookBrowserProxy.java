package com.torbedor.iReader.module.proxy;

/** What a plugin adds to the reader; ProxyFactory hands one in when a plugin provides it. */
public interface BookBrowserProxy {
    /** the reader's theme (day/night, background) changed */
    void onThemeChange();
}
