/*
 * Hosts the web portal in a WebView, with back, forward, reload and stop buttons and a separate
 * WebView for local error pages. Each load first runs a VersionCheckTask. When it completes, the
 * portal URL is loaded or the page reloaded, the notified version code is raised, and notification
 * 102 and the version-info flag are cleared. PageClient and ChromeClient handle page events: they
 * switch between the portal and error views, answer HTTP auth and downloads with the stored portal
 * credentials, and send some URL schemes and new windows to other apps. Storage permission is
 * checked before setup and in most page callbacks.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.service.SettingStore;
import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.client.ManagedDialogFragment;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.util.WebPortalSettings;
import app.calling.CommonUtil;
import logging.AppLog;
import app.log2.ActivityUtils;
import app.log2.DeviceProfile;

import java.io.File;
import java.util.Locale;

import constants.Permissions;
import sdk.voip.base.common.config.AppConfig;
import sdk.voip.base.common.config.launch.LaunchSettings;

public class WebActivity extends BaseActivity {

    /**
     * Portal view; it is looked up again each time setWebView or showNoStorageError runs.
     */
    private WebView webView;
    /**
     * Shows a bundled asset page in place of webView when loading fails or storage permission is
     * missing.
     */
    private WebView errorView;
    /**
     * Cached result of getClientQuery; it stays null while building the query keeps failing.
     */
    private String clientQuery = null;
    /**
     * URL loaded at start, and the reference used to detect a return to the portal page and to
     * tell which host gets credentials.
     */
    private String firstUrl;
    /**
     * URL of the page most recently started in webView; onLoadResource compares against it.
     */
    private String lastLoadedUrl = null;
    private VersionCheckTask loadTask;
    /**
     * VERSION_INFO flag as read when the current version check started.
     */
    private boolean versionInfoPending = false;
    /**
     * Lets the first start of firstUrl pass without running another version check.
     */
    private boolean firstLoad = true;
    /**
     * Set by the stop button so that onPageFinished keeps the portal view hidden for a page the
     * user interrupted.
     */
    private boolean stopped = false;
    private NotificationManager notificationManager;

    /**
     * Sets up the views like setWebView but loads nothing into webView and leaves it hidden. Only
     * the storage error page is shown. It also attaches the normal button listeners, which
     * replaces the stop handler set in onCreate.
     */
    private void showNoStorageError() {
        AppLog.debug("WebActivity", "dispNoStoragePermissionError start");
        webView = findViewById(R.id.com_wv_webview01);
        errorView = findViewById(R.id.com_wv_webview_err);
        configureScrollbars();

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        WebViewDatabase db = WebViewDatabase.getInstance(this);
        // Clears saved HTTP auth so the WebView only authenticates through
        // onReceivedHttpAuthRequest.
        db.clearHttpAuthUsernamePassword();

        if (Locale.JAPAN.equals(Locale.getDefault())) {
            errorView.loadUrl("file:///android_asset/error2_jp.html");
        } else {
            errorView.loadUrl("file:///android_asset/error2_en.html");
        }

        setupButtonListeners();
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the version query once and caches it. For example, a UA string "ua", version name
     * "2.1" and code 21 give "?client=ua&versionname=2.1&versioncode=21".
     */
    private String getClientQuery() {
        if (clientQuery == null) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);

                StringBuilder sb = new StringBuilder();
                sb.append("?client=");
                sb.append(getString(R.string.version_ua_info));
                sb.append("&");
                sb.append("versionname=");
                sb.append(packageInfo.versionName);
                sb.append("&");
                sb.append("versioncode=");
                sb.append(String.valueOf(DeviceProfile.getVersionCode(this)));
                clientQuery = sb.toString();

            } catch (Exception e) {
                // The failure is not cached, so the next call tries again.
                return "";

            }
        }
        return clientQuery;
    }

    /**
     * Runs a version check in the background, then acts on mode: 1 loads firstUrl, 2 reloads
     * webView, and any other value (onPageStarted passes 0) loads nothing.
     */
    private void startLoading(final int mode) {
        findViewById(R.id.com_wv_pb01).setVisibility(View.GONE);
        findViewById(R.id.com_wv_btn01).setEnabled(false);
        findViewById(R.id.com_wv_btn02).setEnabled(false);
        findViewById(R.id.com_wv_btn03).setEnabled(true);
        findViewById(R.id.com_wv_btn04).setEnabled(false);

        // Read before the task runs so onComplete can tell whether the flag was set before the
        // check or only during it.
        versionInfoPending = SettingStore.get(SettingStore.Key.VERSION_INFO, false);

        loadTask = new VersionCheckTask(this, false, new VersionCheckTask.Callback() {
            @Override
            public void onComplete() {
                switch (mode) {
                    case 1:
                        setWebView(firstUrl);
                        break;
                    case 2:
                        webView.reload();
                        break;
                }

                checkVersionCode();

                // Clears notification 102 and the flag unless the flag turned true only during
                // this check. For example, false before and true after keeps the notification.
                if (versionInfoPending || !SettingStore.get(SettingStore.Key.VERSION_INFO, false)) {
                    notificationManager.cancel(102);
                    SettingStore.put(SettingStore.Key.VERSION_INFO, false);
                }
            }
        });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The stop button here only halts the page. It replaces onCreate's listener, which cancelled
     * the version check.
     */
    private void setupButtonListeners() {
        findViewById(R.id.com_wv_btn01).setOnClickListener(v -> webView.goBack());
        findViewById(R.id.com_wv_btn02).setOnClickListener(v -> webView.goForward());
        findViewById(R.id.com_wv_btn03).setOnClickListener(v -> {
            webView.clearCache(true);
            webView.reload();
        });
        findViewById(R.id.com_wv_btn04).setOnClickListener(v -> {
            webView.stopLoading();
            stopped = true;
        });
    }

    /**
     * Scrollbar overlay is set only below API 23.
     */
    private void configureScrollbars() {
        if (Build.VERSION.SDK_INT < 23) {
            webView.setVerticalScrollbarOverlay(true);
        }
    }

    /**
     * Configures the portal WebView and loads url, or does nothing without storage permission.
     * Clients are attached only when url is non-null, and setupButtonListeners runs last.
     */
    private void setWebView(String url) {
        if (!hasStoragePermission()) {
            AppLog.info("WebActivity", "setWebView: External Storage no Permission");
            return;
        }

        webView = findViewById(R.id.com_wv_webview01);
        errorView = findViewById(R.id.com_wv_webview_err);
        configureScrollbars();

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        WebViewDatabase db = WebViewDatabase.getInstance(this);
        db.clearHttpAuthUsernamePassword();

        if (Locale.JAPAN.equals(Locale.getDefault())) {
            errorView.loadUrl("file:///android_asset/error_jp.html");
        } else {
            errorView.loadUrl("file:///android_asset/error_en.html");
        }

        if (url != null) {
            webView.setWebChromeClient(new ChromeClient());
            webView.setWebViewClient(new PageClient());
            webView.loadUrl(url);
        }
        setupButtonListeners();
    }

    /**
     * Only raises the stored notified version code and never lowers it.
     */
    private void checkVersionCode() {
        int versionCode = SettingStore.get(SettingStore.Key.VERSION_INFO_CODE, -1);
        if (versionCode > WebPortalSettings.getNotifiedVersionCode(this)) {
            WebPortalSettings.setNotifiedVersionCode(this, versionCode);
        }
    }

    /**
     * Only API 16 to 18 actually check the two storage permissions. Every other level counts as
     * granted. For example, on API 17 with only the first permission granted the result is false.
     */
    protected boolean hasStoragePermission() {
        AppLog.debug("WebActivity", "checkExternalStoragePermission: start");
        return Build.VERSION.SDK_INT < 16
                || Build.VERSION.SDK_INT >= 19
                || (ContextCompat.checkSelfPermission(this, Permissions.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Permissions.STORAGE_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Dialog 1 is shown from onCreate when no WebView is available. It cannot be dismissed, and OK
     * closes the activity.
     */
    @Override
    public Dialog onCreateManagedDialog(int dialogId, Bundle args, ManagedDialogFragment mdg) {
        switch (dialogId) {
            case 1:
                mdg.setCancelable(false);
                return new AlertDialog.Builder(this)
                        .setMessage(CallbackBridge.strings.getWebViewDisabledMessage())
                        .setPositiveButton(CallbackBridge.strings.getOkButtonLabel(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
            default:
                return super.onCreateManagedDialog(dialogId, args, mdg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so notificationManager and every view stay unset;
        // onDestroy checks for that.
        if (!CommonUtil.isWebViewAvailable()) {
            AppLog.warn("WebActivity", "WebView is disabled.");
            setTitle(R.string.biz_com_wv_label);
            ManagedDialogFragment.showDialog(this, 1, null);
            return;
        }

        setContentView(R.layout.com_wv);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String accessFrom = LaunchSettings.getInstance().getWebUrl();
        // A custom launch URL is used as given, without the client query, and the title is cleared
        // until the page sends one.
        if (AppConfig.customUrlEnabled && !TextUtils.isEmpty(accessFrom)) {
            firstUrl = accessFrom;
            setTitle(null);
        } else {
            if (WebPortalSettings.useAlternateUrl(this)) {
                firstUrl = WebPortalSettings.getAlternateUrl(this) + getClientQuery();
            } else {
                firstUrl = WebPortalSettings.getDefaultUrl(this) + getClientQuery();
            }
        }

        AppLog.debug("WebActivity", "firstUrl:" + firstUrl);

        // These stay disabled until ChromeClient reports progress.
        findViewById(R.id.com_wv_btn01).setEnabled(false);
        findViewById(R.id.com_wv_btn02).setEnabled(false);
        findViewById(R.id.com_wv_btn03).setEnabled(false);

        checkVersionCode();
        startLoading(1);

        // Until setupButtonListeners replaces it, stop cancels the version check instead of the
        // page load.
        findViewById(R.id.com_wv_btn04).setOnClickListener(v -> {
            loadTask.cancel(true);
            findViewById(R.id.com_wv_pb01).setVisibility(View.GONE);
            findViewById(R.id.com_wv_btn04).setEnabled(false);
        });

        // Runs after startLoading, so the error view is in place before the check completes;
        // setWebView then returns early.
        if (!hasStoragePermission()) {
            showNoStorageError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkVersionCode();
        // Null when onCreate returned early because WebView is unavailable.
        if (notificationManager != null) {
            notificationManager.cancel(102);
        }
        SettingStore.put(SettingStore.Key.VERSION_INFO, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the portal from firstUrl after a fresh version check.
        startLoading(1);
    }

    /**
     * One instance is made per setWebView call. It reads the portal credentials once, on
     * construction. The flags below track the auth retry window and whether an error page is
     * showing.
     */
    private class PageClient extends WebViewClient implements DownloadListener {
        private final Handler timeoutHandler = new TimeoutHandler();
        private String authUser = null;
        private String authPassword = null;
        private boolean timeoutScheduled = false;
        private boolean authTimedOut = false;
        private boolean errorShown = false;

        public PageClient() {
            authUser = WebPortalSettings.getAuthUser(WebActivity.this);
            authPassword = WebPortalSettings.getAuthPassword(WebActivity.this);
            webView.clearCache(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.info("WebActivity", "onPageStarted:" + url);

            // Without permission, lastLoadedUrl and firstLoad are left untouched.
            if (!hasStoragePermission()) {
                AppLog.info("WebActivity", "onPageStarted: External Storage no Permission");
                return;
            }

            lastLoadedUrl = url;
            String normalizedUrl = normalizeUrl(url);
            String normalizedFirstUrl = normalizeUrl(firstUrl);

            // A later return to the portal page triggers a fresh version check with mode 0, so the
            // page already loading is not reloaded.
            if (normalizedUrl.equals(normalizedFirstUrl)) {
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    startLoading(0);
                }
            }
        }

        // Drops a '/' directly in front of the client query so both URL forms compare equal.
        private String normalizeUrl(String url) {
            StringBuilder sb = new StringBuilder(url);
            int startIndex = sb.indexOf(getClientQuery());
            if (startIndex != -1) {
                if (sb.charAt(startIndex - 1) == '/') {
                    sb.deleteCharAt(startIndex - 1);
                    return sb.toString();
                }
            }
            return url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.info("WebActivity", "onPageFinished:" + url);

            if (!hasStoragePermission()) {
                AppLog.info("WebActivity", "onPageFinished: External Storage no Permission");
                return;
            }

            // Cancels the auth timeout and resets both auth flags so the next page gets a fresh
            // credential window.
            timeoutHandler.removeMessages(0);
            timeoutScheduled = false;
            authTimedOut = false;

            // The portal is shown only if no error page was raised and the user did not stop the
            // load; stopped is reset for the next load.
            if (!errorShown && !stopped) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
            stopped = false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            AppLog.debug("WebActivity", "onLoadResource:" + url);
            // A resource fetch for the page itself clears the error state, so a later successful
            // finish shows the portal again.
            if (url.equals(lastLoadedUrl)) {
                errorShown = false;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppLog.warn("WebActivity", "onReceivedSslError:" + error.getPrimaryError());
            showErrorPage(view);
            // Cancelling refuses the certificate, so the load does not continue.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLog.warn("WebActivity", "onReceivedError:" + errorCode + " " + description);

            if (!hasStoragePermission()) {
                AppLog.info("WebActivity", "onReceivedError: External Storage no Permission");
                return;
            }

            showErrorPage(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AppLog.warn("WebActivity", "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());

            // Failures of images, scripts and other subresources do not replace the page.
            if (!request.isForMainFrame()) {
                return;
            }

            if (!hasStoragePermission()) {
                AppLog.info("WebActivity", "onReceivedError: External Storage no Permission");
                return;
            }

            showErrorPage(view);
        }

        /**
         * Cache is cleared so a retry fetches the page again.
         */
        private void showErrorPage(WebView view) {
            view.clearCache(true);
            errorView.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            errorShown = true;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            AppLog.debug("WebActivity", "onDownloadStart:" + url);
            // Files go to the app's own external "download" folder. The name is guessed from the
            // URL, Content-Disposition and MIME type.
            File downloadDir = getExternalFilesDir("download");
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DownloadTask task = new DownloadTask(WebActivity.this, url, userAgent, mimeType, downloadDir, fileName);
            // Credentials are attached only for the portal host, so other hosts never receive
            // them.
            if (isPortalHost(Uri.parse(url).getHost())) {
                task.setCredentials(authUser, authPassword);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            AppLog.debug("WebActivity", "doUpdateVisitedHistory:" + url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            AppLog.debug("WebActivity", "onReceivedHttpAuthRequest:[host:" + host + " realm:" + realm + "]");

            // Stored credentials are offered for the portal host until the timeout fires. After
            // that, and for other hosts, the request is cancelled.
            if (!authTimedOut && isPortalHost(host)) {
                handler.proceed(authUser, authPassword);
            } else {
                handler.cancel();
            }

            // The first request on a page starts a 3000 ms window. For example, if the server
            // keeps rejecting the credentials, retries stop after about 3 seconds until
            // onPageFinished resets the flags.
            if (!timeoutScheduled) {
                timeoutHandler.sendEmptyMessageDelayed(0, 3000);
                timeoutScheduled = true;
            }
        }

        /**
         * Used on API 24 and later; the String overload below does the same for older levels.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            AppLog.debug("WebActivity", "shouldOverrideUrlLoading:" + request.getUrl().toString());
            webView.clearCache(true);

            // These schemes are opened through an external app, and returning true keeps the
            // WebView from loading them.
            if (request.getUrl().toString().toLowerCase().startsWith("mailto:") ||
                    request.getUrl().toString().toLowerCase().startsWith("tel:") ||
                    request.getUrl().toString().toLowerCase().startsWith("market://") ||
                    request.getUrl().toString().toLowerCase().startsWith("com050voipbiz://")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                try {
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AppLog.warnException("WebActivity", "Activity not found", e);
                    // With no app to handle the link, false lets the WebView try to load the URL
                    // itself.
                    return false;
                }
            }

            // Every URL the WebView loads routes downloads through onDownloadStart.
            view.setDownloadListener(this);
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.debug("WebActivity", "shouldOverrideUrlLoading:" + url);
            webView.clearCache(true);

            if (url.toLowerCase().startsWith("mailto:") ||
                    url.toLowerCase().startsWith("tel:") ||
                    url.toLowerCase().startsWith("market://") ||
                    url.toLowerCase().startsWith("com050voipbiz://")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AppLog.warnException("WebActivity", "Activity not found", e);
                    return false;
                }
            }

            view.setDownloadListener(this);
            return false;
        }

        // Tells whether the given host is the host of the portal page opened first.
        private boolean isPortalHost(String host) {
            // A null firstUrl or host gives false. The comparison ignores case.
            if (firstUrl == null || host == null) {
                return false;
            }
            String portalHost = Uri.parse(firstUrl).getHost();
            return portalHost != null && portalHost.equalsIgnoreCase(host);
        }

        // Marks authentication as timed out; later auth requests are then cancelled.
        private class TimeoutHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                authTimedOut = true;
            }
        }
    }

    /**
     * Handles new windows, progress and titles. Progress drives the progress bar and which buttons
     * are enabled.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A new window is never shown in the WebView. A hidden WebView receives the new
            // window's navigation, and its target URL is handed to an external app instead.
            WebView popup = new WebView(WebActivity.this);
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ActivityUtils.startActivitySafely(WebActivity.this, intent);
                    return true;
                }
            });
            // The popup must be placed in the transport and the message sent, or the window
            // request never completes.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Only at 100 do back and forward reflect the history. While loading, stop is the only
            // enabled button.
            if (progress == 100) {
                findViewById(R.id.com_wv_pb01).setVisibility(View.GONE);
                findViewById(R.id.com_wv_btn01).setEnabled(view.canGoBack());
                findViewById(R.id.com_wv_btn02).setEnabled(view.canGoForward());
                findViewById(R.id.com_wv_btn03).setEnabled(true);
                findViewById(R.id.com_wv_btn04).setEnabled(false);
            } else {
                findViewById(R.id.com_wv_pb01).setVisibility(View.VISIBLE);
                findViewById(R.id.com_wv_btn01).setEnabled(false);
                findViewById(R.id.com_wv_btn02).setEnabled(false);
                findViewById(R.id.com_wv_btn03).setEnabled(false);
                findViewById(R.id.com_wv_btn04).setEnabled(true);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            AppLog.debug("WebActivity", "onReceivedTitle:" + title);
            // The activity title follows the page title.
            setTitle(title);
        }
    }
}
