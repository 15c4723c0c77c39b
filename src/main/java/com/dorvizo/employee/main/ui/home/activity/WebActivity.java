/*
 * Shows web content for several entry types: two fixed agreement pages, or a news item fetched by
 * its id. initViews finds and configures the WebView, initData reads type, id and title from the
 * extras and sets the title, and loadContent runs in onCreate after super.onCreate, relying on
 * those values already being read. Fixed types load a set page. Other types with an id fetch the
 * item's details, take its title, and show either its HTML description (TYPE_RICH_TEXT) or the
 * page built from the id.
 */
package com.dorvizo.employee.main.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.home.BannerDetailBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.HtmlUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;

import unnamed.SimpleApiCallback;
import unnamed.StaffApi2;

public class WebActivity extends BaseActivity {

    /**
     * Values of the "from" extra; TYPE_UNKNOWN is the default when the extra is absent.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ANNOUNCEMENT = 0;
    public static final int TYPE_STORE_PREFERENCE = 1;
    public static final int TYPE_USER_AGREEMENT = 2;
    public static final int TYPE_PRIVACY_POLICY = 3;
    public static final int TYPE_RICH_TEXT = 4;

    private ImageButton backButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    private int type = TYPE_UNKNOWN;
    /**
     * -1 means no item id, and loadContent then fetches nothing.
     */
    private int bannerId = -1;

    private String title = "";
    private String url = "";

    public static void start(Context context, int type, int id) {
        start(context, type, id, null);
    }

    public static void start(Context context, int type, int id, String title) {
        Bundle arguments = new Bundle();
        arguments.putInt("from", type);
        arguments.putInt("id", id);
        // The title extra is left out when it is empty, so the field keeps its empty default.
        if (!TextUtils.isEmpty(title)) arguments.putString("title", title);

        NavigationUtils.startActivity(context, WebActivity.class, arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses type and bannerId, so these must already have been read from the extras.
        loadContent();
    }

    @Override
    protected void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

        // Configures the WebView here, once it has been found.
        setupWebView();
    }

    /**
     * 初始化 WebView
     *
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null address lets the WebView handle the load itself.
                if (url == null) return false;
                try {
                    // Non-http(s) schemes go to whichever app handles ACTION_VIEW; if starting
                    // that app throws, the exception is swallowed and the link is dropped.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // http and https links load in this same view, so the back key can walk back
                // through them.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100; below that it shows the bar with the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle arguments = getIntent().getExtras();

        if (arguments != null) {
            if (arguments.containsKey("id")) {
                bannerId = arguments.getInt("id", -1);
            }
            if (arguments.containsKey("from")) {
                type = arguments.getInt("from", TYPE_UNKNOWN);
            }
            if (arguments.containsKey("title")) {
                title = arguments.getString("title", "");
            }
        }

        // The four fixed types use set titles; others use the passed title only if one was given,
        // and showBanner may later replace it with the fetched title.
        switch (type) {
            case TYPE_ANNOUNCEMENT:
                titleView.setText("活动公告");
                break;
            case TYPE_STORE_PREFERENCE:
                titleView.setText("门店专享");
                break;
            case TYPE_USER_AGREEMENT:
                titleView.setText("用户协议");
                break;
            case TYPE_PRIVACY_POLICY:
                titleView.setText("隐私政策");
                break;
            default:
                if(!TextUtils.isEmpty(title)) titleView.setText(title);
                break;
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 加载内容.
     */
    private void loadContent() {
        // The agreement and privacy types load a fixed page and skip the fetch even when an id was
        // passed.
        if(type == TYPE_USER_AGREEMENT){
            webView.loadUrl("https://api.bakery.example/happyland_service_agreement.html");
            return;
        }

        if(type == TYPE_PRIVACY_POLICY){
            webView.loadUrl("https://api.bakery.example/universal_privacy_agreement.html");
            return;
        }
        // Without an id there is nothing to fetch, and the view stays blank.
        if (bannerId == -1)
            return;

        StaffApi2.getInstance().getNewsDetail(getActivityInstance(),
                bannerId, new SimpleApiCallback<BannerDetailBean>() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed fetch only shows a toast, and the page stays empty.
                        ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(BannerDetailBean bannerDetailBean) {
                        showBanner(bannerDetailBean);
                    }
                });
    }

    /**
     * 显示数据
     * @param data 详情数据
     */
    private void showBanner(BannerDetailBean data) {
        // A null detail keeps the title set in initData.
        if(data != null){
            titleView.setText(data.getTitle());
        }
        // Rich text renders the description HTML inline with a null base URL, and a null detail
        // shows nothing; every other type ignores the description and loads the page built from
        // the id.
        if(type == TYPE_RICH_TEXT){
            if(data != null){
                webView.loadDataWithBaseURL(null, HtmlUtils.formatHtml(data.getDescription()), "text/html", "utf-8", null);
            }
        }else{
            loadUrl();
        }
    }

    /**
     * 设置图文详情 url
     *
     */
    private void loadUrl() {
        // The built address is also kept in the url field.
        url = HtmlUtils.getImageTextUrl(bannerId);
        webView.loadUrl(url);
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
        // Back walks the WebView history first and leaves the screen only when there is no page to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }
}
