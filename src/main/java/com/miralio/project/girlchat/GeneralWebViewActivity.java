/*
 * Screen that shows a web page in a WebView, under a toolbar whose title follows the page title.
 * onCreate builds the URL from the "url" extra plus any query parameters named in "added_param",
 * configures the WebView and loads it. The Back key steps through WebView history before leaving.
 * On any SSL error the page never loads: the inner client cancels the request and closes the
 * screen, first showing a dialog if the activity is not finishing. ButterKnife fills the three
 * view fields in onCreate, so they are null before bind.
 */
package com.miralio.project.girlchat;

import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lovesun.whistalk.R;

import app.util.PrefsUtil;

import java.util.List;

public class GeneralWebViewActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    @BindView(R.id.webView)
    public WebView webView;

    /**
     * Set after setSupportActionBar; it is null when no action bar is available, which is why it
     * is checked before use.
     */
    public ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_web_view_activity);
        // Must come after setContentView, because binding looks up the ids in the inflated layout.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Uri.Builder uriBuilder = Uri.parse(getIntent().getStringExtra("url") + "?").buildUpon();

        List<String> addParams = getIntent().getStringArrayListExtra("added_param");
        if (addParams != null) {
            for (String addParam : addParams) {
                // Only the name "user_id" is recognised and filled from prefs (empty if none is
                // stored); other names in the list add nothing.
                if ("user_id".equals(addParam)) {
                    String user_id = (String) PrefsUtil.get(this, "user_id", "");
                    uriBuilder.appendQueryParameter(addParam, user_id);
                }
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        // With multiple windows enabled, window.open and target=_blank links go through
        // onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);

        webView.loadUrl(uriBuilder.build().toString());

        webView.setWebViewClient(new SslErrorWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The new WebView is handed back through the transport message to the page that
                // asked for it; it is not added to any layout.
                WebView newWindow = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWindow);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                if(toolbar_title != null){
                    // A title that is itself an http or https address never replaces the toolbar
                    // text.
                    if(title != null && !URLUtil.isNetworkUrl(title)) {
                        toolbar_title.setText(title);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            // Return true to prevent the back from acting
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes straight to onBackPressed, so unlike the Back key it does not step back through
        // WebView history.
        onBackPressed();
        return true;
    }

    // Tells the user when the page has an SSL error and stops loading it
    public class SslErrorWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler sslResult, final SslError error) {
            // A dialog cannot be shown on a finishing activity, so the load is cancelled without
            // asking.
            if (isFinishing()) {
                sslResult.cancel();
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebViewActivity.this);

            String message;
            // Primary error codes not listed here, such as SSL_DATE_INVALID or SSL_INVALID, get
            // the generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                default:
                    message = "SSL 憑證錯誤";
                    break;
            }
            alert.setTitle("SSL 憑證錯誤");
            alert.setMessage(message);
            // Both the button and dismissing the dialog cancel the request and close the screen;
            // proceed is never called, so the page is not shown over a failed certificate.
            alert.setNegativeButton("取消", (dialog, which) -> cancelAndFinish(sslResult, dialog, which));
            alert.setOnCancelListener(dialog -> cancelAndFinish(sslResult, dialog, DialogInterface.BUTTON_NEGATIVE));
            alert.create().show();
        }

        private void cancelAndFinish(SslErrorHandler sslResult, DialogInterface dialog, int which){
            // The handler is answered before the activity finishes.
            sslResult.cancel();
            GeneralWebViewActivity.this.finish();
        }
    }

}
