// Stand-in for JsBridge's BridgeWebViewClient (com.github.lzyzsd:jsbridge, not served): the client that a
// BridgeWebView sets on itself. It catches the bridge's own URLs and injects the bridge script when a page
// has loaded; a screen may extend it to follow the pages it shows.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webView.handleBridgeUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return webView.handleBridgeUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The library loads its bridge script from an asset file and then sends queued startup
        // messages; this stub injects BRIDGE_JS and has no startup queue.
        webView.loadUrl("javascript:" + BridgeWebView.BRIDGE_JS);
    }
}
