// Stand-in for the Alipay SDK sign-in and the account server behind it: every sign-in is refused.
package b7;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.account.IAccountChangeCallback;

public class AlipayLoginRequest {

    /** Error code of a refused sign-in. */
    public static final int CODE_REFUSED = -1;

    public String platform;

    public void setParams(String platform, int type, String userId, String authCode, String extra) {
        this.platform = platform;
    }

    /** Refuses the sign-in at once through the listener. */
    public void start(AlipayLoginListener listener) {
        LOG.I("AlipayLoginRequest", platform + " sign-in refused (no sign-in service)");
        listener.onResult(false, CODE_REFUSED);
    }

    /** Who hears the result of a sign-in that another runner (QQLoginRunner) performs. */
    public AlipayLoginListener listener;
    /** Asked before the signed-in account changes. */
    public IAccountChangeCallback accountListener;

    public void setListener(AlipayLoginListener listener) {
        this.listener = listener;
    }

    public void setAccountListener(IAccountChangeCallback accountListener) {
        this.accountListener = accountListener;
    }
}
