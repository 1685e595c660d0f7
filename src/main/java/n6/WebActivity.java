/*
 * Creates a WebView that fills the whole screen and loads the url extra in it. The page is
 * requested as a POST when the postData extra is set, and as a plain GET otherwise.
 */
package n6;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * An in-app web page: shows the extra "url" (posting the extra "postData" to it when there is one).
 */
public class WebActivity extends ActivityBase {
    static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String postData = getIntent().getStringExtra("postData");
        if (postData != null) {
            webView.postUrl(getIntent().getStringExtra(KEY_URL), postData.getBytes(java.nio.charset.Charset.forName("UTF-8")));
        } else {
            webView.loadUrl(getIntent().getStringExtra(KEY_URL));
        }
    }
}
