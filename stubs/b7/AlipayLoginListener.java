// Stand-in for the callback of the third-party sign-in (Alipay SDK + account server), see AlipayLoginRequest.
package b7;

public abstract class AlipayLoginListener {

    public void onComplete() {
    }

    /** The sign-in ended; success false with an error code when it was refused. */
    public void onResult(boolean success, int code) {
    }

    /** The Alipay app is needed and missing. */
    public void onAlipayRequired() {
    }

    /** The user left the sign-in (QQ). */
    public void onCancel() {
    }

    /** The sign-in could not run (QQ). */
    public void onError() {
    }
}
