/*
 * Shows a web page from a URL or an HTML string passed in intent extras, with back, forward,
 * reload and stop buttons. onCreate reads the extras into fields, stops with dialog 1 when WebView
 * is not available, then wires the page and progress clients and the buttons, and loads content
 * only when the "method" extra is 1. The page client logs load errors and, after each finished
 * page, syncs the back and forward buttons with the history; in method one it may load the static
 * HTML again. The progress client shows the progress bar and enables the stop button while a page
 * loads. The button listeners and both clients read the webView, staticHtml and targetUrl fields
 * that onCreate sets.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.calling.CommonUtil;

import app.log2.CommonDialogFragment;
import app.log2.Logger;

/**
 * WebViewを提供する汎用的なアクティビティ.
 */
public class WebViewActivity
        extends BaseActivity {

    /** WebViewインスタンス */
    private WebView webView;
    /** [戻る]ボタンインスタンス */
    private Button backButton;
    /** [進む]ボタンインスタンス */
    private Button forwardButton;
    /** 実施メソッド */
    private boolean methodOne;
    /** 静的HTML */
    private String staticHtml;
    /** 接続先URL */
    private String targetUrl;

    /**
     * WebViewのセットアップ.
     */
    private void setupWebView(final WebView webView) {
        // Webクライアントの設定
        webView.setWebViewClient(new WebPageClient());
        // Webクローム（タイトル、プログレス）クライアントの設定
        webView.setWebChromeClient(new WebProgressClient());
        // スクロールバーをコンテンツ内に重ねて表示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavascriptEngine有効化
        final WebSettings settings = webView.getSettings();
        // JavaScript is enabled for every page this WebView loads, both from URLs and from the
        // static HTML.
        settings.setJavaScriptEnabled(true);
    }

    /**
     * 実施メソッドを調べる.
     *
     * @return {@code true}：メソッド1が実施される。
     */
    private boolean isMethodOne() {
        // Set once in onCreate from the "method" extra; it is true only when that extra is 1 or
        // missing.
        return methodOne;
    }

    /**
     * ボタンリスナーの設定
     */
    private void setupButtons() {
        // 戻るボタンのリスナー
        backButton = (Button) findViewById(R.id.biz_com_wv_btn01);
        // Back and forward start disabled; only onPageFinished turns them on, from the WebView
        // history.
        backButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button disables itself on click and stays disabled until the next
                // onPageFinished sets it again from canGoBack.
                v.setEnabled(false);
                webView.goBack();
            }
        });
        // 進むボタンのリスナー
        forwardButton = (Button) findViewById(R.id.biz_com_wv_btn02);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                webView.goForward();
            }
        });
        // リロードボタンのリスナー
        final Button reloadButton = (Button) findViewById(R.id.biz_com_wv_btn03);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without static HTML the target URL is requested again; with static HTML,
                // reload() reloads whatever page is current.
                if (staticHtml == null) {
                    webView.loadUrl(targetUrl);
                } else {
                    webView.reload();
                }
            }
        });
        // 中止ボタンのリスナー
        final Button stopButton = (Button) findViewById(R.id.biz_com_wv_btn04);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.stopLoading();
            }
        });
    }

    @Override
    public Dialog createDialog(final int id,
            final Bundle vargs,
            final CommonDialogFragment dialog) {
        switch (id) {
        // Dialog 1 is shown by onCreate when WebView is unavailable; both the OK button and
        // dismissal finish the activity.
        case 1: {
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface d) {
                    finish();
                }
            });
            // Cancel is switched off on the fragment, so the OK button is the way to leave this
            // dialog.
            dialog.setCancelable(false);
            return new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(CallbackBridge.strings.getWebViewDisabledMessage())
                    .setPositiveButton(
                            CallbackBridge.strings.getPositiveButtonLabel(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface d, final int which) {
                                    finish();
                                }
                            })
                    .create();
        }
        default:
            // Other dialog ids go to BaseActivity.
            return super.createDialog(id, vargs, dialog);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.debug("WebViewActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // タイトルを設定する。
        final String title = getIntent().getStringExtra("target_url_title");
        // The title extra is optional; without it the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        // WebViewが無効化されていないかチェックする。
        if (!CommonUtil.isWebViewAvailable()) {
            Logger.warn("WebViewActivity", "WebView is disabled.");
            // Returning here skips setContentView, so webView and the buttons stay null while the
            // dialog is up; the lifecycle overrides below only log and call super.
            CommonDialogFragment.showActivityDialog(this, 1, null);
            return;
        }
        // 画面を設定する。
        setContentView(R.layout.biz_com_wv);
        // 起動パラメーターの取り出し
        final int method = getIntent().getIntExtra("method", 1);
        this.methodOne = (method == 1);
        this.staticHtml = getIntent().getStringExtra("static_html");
        this.targetUrl = getIntent().getStringExtra("target_url");
        Logger.info("WebViewActivity", "onCreate: url=[" + targetUrl + "]");
        // WebViewの設定
        this.webView = (WebView) findViewById(R.id.biz_com_wv_webview01);
        setupWebView(webView);
        // ボタンのセットアップ
        setupButtons();
        // URLのロード
        if (method == 1) {
            // Static HTML takes precedence; targetUrl is loaded only when no HTML extra was given.
            if (this.staticHtml == null) {
                this.webView.loadUrl(targetUrl);
            } else {
                // Base URL and history URL are null; the raw text is passed as UTF-8 HTML.
                this.webView.loadDataWithBaseURL(null, staticHtml, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("WebViewActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug("WebViewActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.debug("WebViewActivity", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.debug("WebViewActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Logger.debug("WebViewActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug("WebViewActivity", "onStop");
        super.onStop();
    }


    /**
     * WebViewのクライアント
     */
    private class WebPageClient
            extends WebViewClient {

        /** {@inheritDoc} */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view,
                final int errorCode,
                final String description,
                final String failingUrl) {
            // Logs the failure with a readable name for the code; the page itself is left as the
            // WebView shows it.
            Logger.warn("WebViewActivity", "Error occurred in WebView."
                    + " URL=[" + failingUrl + "]"
                    + ",ErrorCode=[" + errorName(errorCode) + "]"
                    + ",description=[" + description + "]");
        }

        /** {@inheritDoc} */
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            // Same log as the older callback, with the URL and code read from the request and
            // error objects.
            final CharSequence description = error.getDescription();
            Logger.warn("WebViewActivity", "Error occurred in WebView."
                    + " URL=[" + request.getUrl().toString() + "]"
                    + ",ErrorCode=[" + errorName(error.getErrorCode()) + "]"
                    + ",description=[" + description + "]");
        }

        // エラーコードの名前を返す。
        private String errorName(final int errorCode) {
            // Maps the WebViewClient ERROR_ constants to their names; any other code becomes
            // "Unknown error code".
            switch (errorCode) {
            case ERROR_AUTHENTICATION: // -4
            {
                return "ERROR_AUTHENTICATION";
            }
            case ERROR_BAD_URL: // -12
            {
                return "ERROR_BAD_URL";
            }
            case ERROR_CONNECT: // -6
            {
                return "ERROR_CONNECT";
            }
            case ERROR_FAILED_SSL_HANDSHAKE: // -11
            {
                return "ERROR_FAILED_SSL_HANDSHAKE";
            }
            case ERROR_FILE: // -13
            {
                return "ERROR_FILE";
            }
            case ERROR_FILE_NOT_FOUND: // -14
            {
                return "ERROR_FILE_NOT_FOUND";
            }
            case ERROR_HOST_LOOKUP: // -2
            {
                return "ERROR_HOST_LOOKUP";
            }
            case ERROR_IO: // -7
            {
                return "ERROR_IO";
            }
            case ERROR_PROXY_AUTHENTICATION: // -5
            {
                return "ERROR_PROXY_AUTHENTICATION";
            }
            case ERROR_REDIRECT_LOOP: // -9
            {
                return "ERROR_REDIRECT_LOOP";
            }
            case ERROR_TIMEOUT: // -8
            {
                return "ERROR_TIMEOUT";
            }
            case ERROR_TOO_MANY_REQUESTS: // -15
            {
                return "ERROR_TOO_MANY_REQUESTS";
            }
            case ERROR_UNKNOWN: // -1
            {
                return "ERROR_UNKNOWN";
            }
            case ERROR_UNSUPPORTED_AUTH_SCHEME: // -3
            {
                return "ERROR_UNSUPPORTED_AUTH_SCHEME";
            }
            case ERROR_UNSUPPORTED_SCHEME: // -10
            {
                return "ERROR_UNSUPPORTED_SCHEME";
            }
            default:
            {
                return "Unknown error code";
            }
            }
        }

        /**
         * Alternates between finishes with no back history, so the static HTML fallback is loaded
         * at most once before the flag is cleared.
         */
        private boolean fallbackLoaded = false;

        /**
         * ページのロード完了時の処理.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // 戻るボタンとの連携はMethod1のみ
            if (isMethodOne()) {
                // Trace with static HTML: the first page finishes with no back history and the
                // flag false, so the HTML is loaded again and the flag becomes true; if the next
                // finish also has no back history, the flag is reset instead of loading again, so
                // finishes cannot chain loads.
                final boolean canBack = view.canGoBack();
                // 戻れない場合
                if (!canBack) {
                    if (staticHtml != null && !fallbackLoaded) {
                        webView.loadDataWithBaseURL(null, staticHtml, "text/html", "utf-8", null);
                        fallbackLoaded = true;
                    } else {
                        fallbackLoaded = false;
                    }
                }
                // After every finished page in method one, both buttons follow canGoBack and
                // canGoForward, which undoes the disable done in their click listeners.
                backButton.setEnabled(canBack);
                forwardButton.setEnabled(view.canGoForward());
            }
        }
    }

    /**
     * WebView進捗処理のクライアント
     */
    private class WebProgressClient
            extends WebChromeClient {

        @Override
        public void onProgressChanged(final WebView view,
                final int newProgress) {
            // Both views are looked up on each progress callback rather than kept in fields.
            final ProgressBar prog = (ProgressBar) findViewById(R.id.biz_com_wv_pb01);
            final Button stopButton = (Button) findViewById(R.id.biz_com_wv_btn04);
            // At 100 the load is complete: the bar hides, stop is disabled and focus is requested
            // for the WebView.
            if (newProgress == 100) {
                prog.setVisibility(View.GONE);
                stopButton.setEnabled(false);
                view.requestFocus(View.FOCUS_DOWN);
            } else {
                // Any value below 100 means loading is in progress, so the bar shows and stop is
                // available.
                prog.setVisibility(View.VISIBLE);
                stopButton.setEnabled(true);
            }
        }
    }
}
