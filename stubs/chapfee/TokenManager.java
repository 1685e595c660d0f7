// Stand-in for the DRM token server: DRM authorisation always refuses here, so every request ends
// in the callback's failure, posted on the main thread like a server reply.
package chapfee;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.LOG;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();

    public interface TokenCallback {
        /** token is null when the request failed */
        void onTokenResult(TokenCodec request, boolean success, byte[] token);
    }

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public void requestToken(final TokenCodec request, final TokenCallback callback) {
        LOG.I("TokenManager", "DRM token refused: book " + request.bookId + " chapter " + request.chapId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTokenResult(request, false, null);
            }
        });
    }
}
