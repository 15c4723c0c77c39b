/*
 * Opens the booking web page screen with a URL extra and drives its WebView callbacks by hand,
 * since no page JavaScript runs here. It feeds progress reports, the bridge's queue signal, and
 * queued handler messages built by queue. It checks that the login token handlers work for the
 * starting page but ignore a page from another site, and that the back handler closes the screen.
 */
package com.dorvizo.employee;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.ui.home.activity.ProjectOrderActivity;
import com.dorvizo.employee.utils.PrefsUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project-order web page (issue 7, job 7) and its bridge handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProjectOrderTest {
    /**
     * The page must be loaded unchanged; the token handlers answer only while it is the current
     * site, as the later steps check.
     */
    private static final String URL = "https://app.example/bookingApp/index.html#/";

    @Before
    public void setUp() {
        ApiServer.start().reset();
    }

    @Test
    public void loadsTheBookingPageAndAnswersItsHandlers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ProjectOrderActivity.class).putExtra(ProjectOrderActivity.EXTRA_URL, URL);
        ActivityController<ProjectOrderActivity> screen = Robolectric.buildActivity(ProjectOrderActivity.class, intent).setup();
        ProjectOrderActivity activity = screen.get();
        BridgeWebView web = activity.findViewById(R.id.mWebView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The user agent carries the app's marker and DOM storage is on, both set on the screen's
        // WebView settings.
        assertTrue(web.getSettings().getUserAgentString().contains("BakeryApp"));
        assertTrue(web.getSettings().getDomStorageEnabled());

        ProgressBar progress = activity.findViewById(R.id.mProgressBar);
        // The progress bar shows partial progress and hides once progress reaches 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The page signals queued messages; the view asks for them.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the view handled this URL itself instead of navigating to it.
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastLoadedUrl());

        // The page saves the store login token, then reads it back.
        client.shouldOverrideUrlLoading(web, queue("[{\"handlerName\":\"WebCallAppSaveLoginToken\",\"data\":\"store-token-1\"}]"));
        assertEquals("store-token-1", PrefsUtils.getInstance(context).getLoginToken());
        // The callbackId cb_1 comes back as responseId, paired with the token saved just before.
        client.shouldOverrideUrlLoading(web, queue("[{\"handlerName\":\"WebCallAppGetLoginToken\",\"data\":\"\",\"callbackId\":\"cb_1\"}]"));
        assertEquals("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + "\"{\\\"responseId\\\":\\\"cb_1\\\",\\\"responseData\\\":\\\"store-token-1\\\"}\");",
                shadowOf(web).getLastLoadedUrl());

        // A link leads to another site: its page can neither read nor overwrite the token.
        client.onPageStarted(web, "https://other.example/page", null);
        // This is the last URL loaded before the request; if it is unchanged afterwards, no answer
        // was sent to the other site.
        String answered = shadowOf(web).getLastLoadedUrl();
        client.shouldOverrideUrlLoading(web, queue("[{\"handlerName\":\"WebCallAppGetLoginToken\",\"data\":\"\",\"callbackId\":\"cb_2\"}]"));
        assertEquals(answered, shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, queue("[{\"handlerName\":\"WebCallAppSaveLoginToken\",\"data\":\"other-token\"}]"));
        assertEquals("store-token-1", PrefsUtils.getInstance(context).getLoginToken());

        // The page's back button closes the screen.
        client.shouldOverrideUrlLoading(web, queue("[{\"handlerName\":\"WebCallAppBack\",\"data\":null}]"));
        assertTrue(activity.isFinishing());
    }

    private static String queue(String messages) throws Exception {
        // Builds the URL through which the bridge returns its fetched queue; URLEncoder writes
        // spaces as +, so those are turned into %20.
        return "yy://return/_fetchQueue/" + URLEncoder.encode(messages, StandardCharsets.UTF_8.name()).replace("+", "%20");
    }
}
