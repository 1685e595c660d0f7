// Stand-in for the generated R of the Tencent ad SDK (com.qq.e): its app name is the app's own.
package com.qq.e;

public final class R {
    public static final class string {
        public static final int app_name = com.syhzx.wyxiaoshuo.R.string.app_name;
    }
}
