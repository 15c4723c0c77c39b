// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served): a WebView whose page calls native
// handlers by name. Same protocol as the library: after each page load the bridge script is injected;
// the page's WebViewJavascriptBridge.callHandler(name, data, callback) queues a message and loads
// "yy://__QUEUE_MESSAGE__/"; the view then fetches the queue, which comes back as
// "yy://return/_fetchQueue/<url-encoded JSON array of {handlerName, data, callbackId}>"; each message
// goes to its registered handler, whose answer returns through _handleMessageFromNative.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String QUEUE_HAS_MESSAGE = SCHEME + "__QUEUE_MESSAGE__/";
    static final String RETURN_FETCH_QUEUE = SCHEME + "return/_fetchQueue/";

    /** The page side of the bridge, injected when a page finishes loading. */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],callbacks={},uid=1,frame=document.createElement('iframe');"
            + "frame.style.display='none';document.documentElement.appendChild(frame);"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){var m={handlerName:name,data:data};"
            + "if(callback){var id='cb_'+(uid++)+'_'+Date.now();callbacks[id]=callback;m.callbackId=id;}"
            + "queue.push(m);frame.src='" + QUEUE_HAS_MESSAGE + "';},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
            + "frame.src='" + RETURN_FETCH_QUEUE + "'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s),cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Delivers one call to the handler registered under handlerName, as the page's
     * WebViewJavascriptBridge.callHandler(name, data, callback) does; the handler's answer goes to
     * responseCallback (null: the page passed no callback). Returns false when no handler has that name.
     */
    public boolean callHandlerFromPage(String handlerName, String data, CallBackFunction responseCallback) {
        BridgeHandler handler = messageHandlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, responseCallback);
        return true;
    }

    /** Asks the page for its queued messages. */
    void flushMessageQueue() {
        loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
    }

    /** Hands each message of a "yy://return/_fetchQueue/..." URL to its handler. */
    void handlerReturnData(String url) {
        try {
            String json = URLDecoder.decode(url.substring(RETURN_FETCH_QUEUE.length()), "UTF-8");
            if (json.isEmpty()) {
                return;
            }
            JSONArray messages = new JSONArray(json);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                // A message with no handlerName is looked up under the empty name here and
                // skipped, where the library hands it to its default handler.
                BridgeHandler handler = messageHandlers.get(m.optString("handlerName"));
                if (handler == null) {
                    continue;
                }
                final String callbackId = m.isNull("callbackId") ? null : m.optString("callbackId", null);
                String data = m.isNull("data") ? null : m.optString("data", null);
                // Without a callbackId the handler gets null here, where the library passes a
                // callback that does nothing.
                handler.handler(data, callbackId == null ? null : responseData -> respond(callbackId, responseData));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void respond(String callbackId, String responseData) {
        try {
            JSONObject response = new JSONObject();
            response.put("responseId", callbackId);
            response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
            loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                    + JSONObject.quote(response.toString()) + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Catches the bridge's own URLs; every other URL loads as usual. */
    boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        if (url.startsWith(RETURN_FETCH_QUEUE)) {
            handlerReturnData(url);
        } else if (url.startsWith(QUEUE_HAS_MESSAGE)) {
            flushMessageQueue();
        }
        return true;
    }
}
