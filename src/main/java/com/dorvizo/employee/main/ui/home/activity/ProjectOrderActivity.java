/*
 * Hosts a page in a JS-bridge WebView, loaded from an address passed in the intent, and lets that
 * page call back into the app. The page can ask the app to go back, and can read or store the
 * login token kept in PrefsUtils. The two token handlers answer only while the page shown has the
 * same scheme and authority as the starting address. The WebViewClient updates pageUrl at each
 * page start, and isPassedInOrigin compares that value with the starting address.
 */
package com.dorvizo.employee.main.ui.home.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.AppUtils;

import unnamed.PermissionHelper;

public class ProjectOrderActivity extends BaseActivity{

    /**
     * Key under which start puts the address and initData reads it back.
     */
    public static final String EXTRA_URL = "url";
    private BridgeWebView webView;
    private ProgressBar progressBar;

    /**
     * The starting address; it stays empty when the intent carries none.
     */
    private String url = "";
    /** The page shown now: at first the passed-in address, then each page the view goes to. */
    private String pageUrl = "";

    public static void start(Context context, String url) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_URL, url);
        NavigationUtils.startActivity(context, ProjectOrderActivity.class, arguments);
    }

    @Override
    protected void initViews() {
        webView = (BridgeWebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
    }

    @Override
    protected void initData() {
        Bundle arguments = getIntent().getExtras();
        if(arguments != null && arguments.containsKey(EXTRA_URL)){
            url = arguments.getString(EXTRA_URL, "");
        }
        // Before any page starts loading, the starting address also counts as the page shown.
        pageUrl = url;

        setupWebView();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onSingleClick(View v) {

    }

    /**
     * 初始化 WebView
     *
     */
    private void setupWebView() {
        String userAgent = AppUtils.getUserAgent(this, "BakeryApp");
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(userAgent);
        // Network images are not blocked, mixed content is allowed from Lollipop on, and DOM
        // storage is on for the page's own storage.
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.debug(logTag,"progress: " + newProgress);
                // Hides the bar at 100; below that it shows the bar with the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                LogUtils.debug(logTag,"onGeolocationPermissionsShowPrompt执行了");
                // Asks for the location permissions through PermissionHelper with no callback
                // passed.
                PermissionHelper.requestPermissions(getActivityInstance(), null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Allows geolocation for this origin, with retain set to false so the WebView does
                // not store the grant.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String address, Bitmap favicon) {
                // Records every page as it starts loading, including links followed inside the
                // view, which keeps the origin check tied to what is actually shown.
                pageUrl = address;
                super.onPageStarted(view, address, favicon);
            }
        });
        webView.loadUrl(url);
        //返回按钮回调
        webView.registerHandler("WebCallAppBack", (data, function) -> {
           // Lets the page close the screen through the activity's normal back handling.
           onBackPressed();
        });
        //获取token
        webView.registerHandler("WebCallAppGetLoginToken", (data, function) -> {
            LogUtils.debug(logTag, "WebCallAppGetLoginToken");
            // The token is returned only when the page passes a callback and is on the starting
            // origin; otherwise the call gets no answer.
            if(function != null && isPassedInOrigin()){
                function.onCallBack(PrefsUtils.getInstance(getActivityInstance()).getLoginToken());
            }
        });
        //存储token到本地
        webView.registerHandler("WebCallAppSaveLoginToken", (data, function) -> {
            LogUtils.debug(logTag, "WebCallAppSaveLoginToken");
            // Stores the string the page sent as the new token, under the same origin check; a
            // null payload is ignored.
            if(data != null && isPassedInOrigin()){
                PrefsUtils.getInstance(getActivityInstance()).setLoginToken(data);
            }
        });
    }

    /**
     * Whether the page shown has the scheme, host and port of the passed-in address, so a page of
     * another site that a link led to can neither read nor overwrite the login token.
     */
    private boolean isPassedInOrigin() {
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(url);
        // Pages that differ only in path or query match; a different host or port changes the
        // authority, and a different scheme fails the first test.
        return TextUtils.equals(page.getScheme(), start.getScheme()) && TextUtils.equals(page.getAuthority(), start.getAuthority());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, including disk files, then detaches child views and destroys the
        // WebView.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_order;
    }
}
