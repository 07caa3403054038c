/*
 * Shows one of three web pages whose URLs come from remote config, chosen by the enum passed in
 * the intent. onCreate reads the type and sets the toolbar title from it. onPostCreate then sets
 * up the WebView, clears cache, history and cookies, starts the load, and hides the view behind a
 * progress dialog. When a page finishes, the client strips the page's header and footer elements
 * by JavaScript, shows the view again and dismisses the dialog. Link navigation inside the page is
 * blocked.
 */
package com.seldafen.activities.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.util.RemoteConfigUtil;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private WEB_VIEW_TYPE webViewType;

    /**
     * Each constant maps to one URL and one toolbar title. A new constant needs a branch in both
     * methods, or it falls through to the defaults.
     */
    public enum WEB_VIEW_TYPE {
        INFORMATION, PRIVACY_POLICY, TOS;

        public String getUrl() {
            if (this == INFORMATION) {
                return RemoteConfigUtil.getInformationUrl();
            } else if (this == PRIVACY_POLICY) {
                return RemoteConfigUtil.getPrivacyUrl();
            } else if (this == TOS) {
                return RemoteConfigUtil.getTosUrl();
            }

            // Only reached by a constant without its own branch above; onPostCreate would then
            // load this empty URL.
            return "";
        }

        public String getHeader() {
            if (this == INFORMATION) {
                return App.getInstance().getString(R.string.info);
            } else if (this == PRIVACY_POLICY) {
                return App.getInstance().getString(R.string.privacy);
            } else if (this == TOS) {
                return App.getInstance().getString(R.string.tos);
            }

            return App.getInstance().getString(R.string.app_name_);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The enum comes back from the intent's serializable extra; the lines below call getHeader
        // on it with no null check.
        webViewType = (WEB_VIEW_TYPE) getIntent().getSerializableExtra("webViewType");
        setDefaultToolbar();
        View toolbar = findViewById(R.id.toolbar);
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.toolbarHeader);
        toolbarTitle.setText(webViewType.getHeader());
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The cache, history and cookies are wiped before loadUrl, so each visit fetches fresh
        // content with no session left from an earlier one.
        webView.clearCache(true);
        webView.clearHistory();
        clearCookies();
        webView.loadUrl(webViewType.getUrl());
        // The progress dialog and hidden view set here are undone in onPageFinished once the page
        // has loaded.
        MyProgressDialog.showPd(this.getRootView());
        webView.setVisibility(View.GONE);
    }

    private class MyWebViewClient extends WebViewClient {
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each javascript: URL runs in the loaded page and removes the element with that id.
            // If a page has no such element, the script stops on the null lookup and that element
            // stays.
            view.loadUrl("javascript:document.getElementById('header').parentElement.removeChild(document.getElementById('header'));");
            view.loadUrl("javascript:document.getElementById('footer').parentElement.removeChild(document.getElementById('footer'));");
            view.setVisibility(View.VISIBLE);
            MyProgressDialog.dismissPd(WebViewActivity.this.getRootView());

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page starts, so the view stays on the
            // URL loaded in onPostCreate.
            return true;
        }
    }

    private class MyChromeClient extends WebChromeClient {

    }

    private void clearCookies() {
        // removeAllCookies runs asynchronously with no callback here; flush then writes the cookie
        // store's current state to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

}
