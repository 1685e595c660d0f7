package n6;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * An in-app web page: shows the extra "url".
 */
public class WebActivity extends ActivityBase {
    static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
