/*
 * Shows a payment web page in a WebView whose address comes from the launching intent's "url"
 * extra. onCreate binds the views, enables JavaScript and DOM storage, installs the two client
 * classes, writes cookies for the page's host and then loads the page. PayWebViewClient keeps http
 * and https navigation inside the WebView and sends the "pgtalkpay" scheme to an installed app or
 * to that app's store listing. PayChromeClient answers new-window requests and copies page titles
 * to the toolbar, and the toolbar's back button finishes the activity.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import app.util.PrefsUtil;

public class PayWebActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    @BindView(R.id.webView)
    public WebView web_view;

    public Unbinder unbinder;

    public class PayWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Asks the package manager for the package's info with no flags. A NameNotFoundException
         * means the package is absent, so it is caught and turned into false rather than escaping
         * to the caller.
         */
        public final boolean isPackageInstalled(String packageName, PackageManager packageManager) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Returning false for http and https lets the WebView load those pages itself. Every
            // other scheme, including "pgtalkpay" once its intent has been started, falls through
            // to the final return true, so the WebView never loads it.
            switch(uri.getScheme()) {
                case "pgtalkpay":
                    Intent intent;
                    boolean isInstalled = isPackageInstalled("com.fbs.im.pgTalk", getPackageManager());
                    // This flagged intent is replaced below and never started
                    intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // If the app is present, the original pgtalkpay URI is handed to it as a VIEW
                    // intent. Otherwise a VIEW intent for that package's app store page is started
                    // instead.
                    if (isInstalled) {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fbs.im.pgTalk"));
                    }
                    startActivity(intent);
                    break;
                case "http":
                case "https":
                    return false;
            }
            return true;
        }
    }

    public class PayChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {

            // The message's obj carries the transport that the WebView expects to be filled. The
            // new WebView is built from the same context but never added to a layout. Sending the
            // message delivers it, and returning true reports that a window was supplied.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            WebView mNewWebView = new WebView(view.getContext());
            transport.setWebView(mNewWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Null titles are skipped, and so are titles that are plain http or https URLs, so in
            // those cases the toolbar keeps its previous text.
            if (title != null && !URLUtil.isNetworkUrl(title)) {
                toolbar_title.setText(title);
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Reads the stored "jwt" preference, which defaults to an empty string when nothing is stored.
     * It then writes three cookie strings against the URL's host in the process-wide
     * CookieManager.
     */
    public final void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String jwt = (String) PrefsUtil.get(this, "jwt", "");

        cookieManager.setCookie(host, "webviewjwt=" + jwt);
        cookieManager.setCookie(host, "webviewos=Android");
        cookieManager.setCookie(host, "Max-Age=3600");

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_web_view_activity);

        unbinder = ButterKnife.bind(this);

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        String url = getIntent().getStringExtra("url");

        WebSettings settings = web_view.getSettings();

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        web_view.setWebViewClient(new PayWebViewClient());
        web_view.setWebChromeClient(new PayChromeClient());

        // Cookies are written before loadUrl so that the very first request for the page can carry
        // them.
        syncCookies(url);

        web_view.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is destroyed before unbind is called, because unbind sets web_view to null.
        web_view.destroy();

        unbinder.unbind();
    }
}
