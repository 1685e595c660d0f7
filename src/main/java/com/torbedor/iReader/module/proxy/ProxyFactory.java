package com.torbedor.iReader.module.proxy;

public class ProxyFactory {

    /** The proxy a plugin provides for the type; null when no plugin provides one (none is shipped). */
    public static <T> T createProxy(Class<T> type) {
        return null;
    }

    /** Drops the proxy made for the type (none is kept, since none is made). */
    public static void removeProxy(Class<?> type) {
    }
}
