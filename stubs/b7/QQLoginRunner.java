// Stand-in for the QQ sign-in (Tencent OAuth and the account server behind it): every sign-in is refused.
package b7;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

public class QQLoginRunner {

    private final AlipayLoginRequest request;

    public QQLoginRunner(AlipayLoginRequest request) {
        this.request = request;
    }

    /** Refuses the sign-in at once through the request's listener. */
    public void run(Context context, String platform) {
        request.setParams(platform, 1, null, null, "0");
        LOG.I("QQLoginRunner", platform + " sign-in refused (no sign-in service)");
        if (request.listener != null) {
            request.listener.onResult(false, AlipayLoginRequest.CODE_REFUSED);
        }
    }
}
