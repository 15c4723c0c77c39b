/*
 * Drives SplashActivity through a first launch and a later one. On first launch a consent dialog
 * offers two links to WebActivity. Agreeing fetches the open token, stores it through
 * SessionHelper, starts LoginActivity and finishes the splash. Refusing finishes the splash with
 * no request. The second splash in the first test runs after consent was given, which is why it
 * skips the dialog.
 */
package com.dorvizo.employee;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dorvizo.employee.main.ui.main.activity.SplashActivity;
import com.dorvizo.employee.net.net_modle.OpenTokenBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import unnamed.SessionHelper;

import static com.dorvizo.employee.CoreScreens.nextStarted;
import static com.dorvizo.employee.CoreScreens.screen;
import static com.dorvizo.employee.CoreScreens.shownDialog;
import static com.dorvizo.employee.CoreScreens.tap;
import static com.dorvizo.employee.CoreScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 2: the start (privacy consent, open token, then Login). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // Lets HTTP calls of earlier tests finish before reset(). Otherwise they could land in
        // this test's request log, which firstLaunchRefuseClosesTheApp expects to be empty.
        TestSupport.waitForNoCallsInFlight();
        server = ApiServer.start().reset();
    }

    @Test
    public void firstLaunchAgreeFetchesTokenAndOpensLogin_laterLaunchGoesStraightToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = shownDialog();
        assertNotNull("consent dialog", dialog);
        assertEquals(splash.getString(R.string.service_agreement_and_privacy_policy), text(dialog, R.id.dialog_title));
        assertTrue(text(dialog, R.id.dialog_message).contains(splash.getString(R.string.privacy_policy)));
        // requests still in flight from an earlier test may arrive; none of them is the token call
        assertFalse(server.requests().contains("api/Open/GetOpenToken"));
        // the two links: agreement (2) and privacy (3) pages
        TextView message = dialog.findViewById(R.id.dialog_message);
        // Spans come back in text order: index 0 opens the agreement page (from 2) and index 1 the
        // privacy page (from 3), so each from equals i + 2.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            Intent web = nextStarted();
            assertEquals("WebActivity", screen(web));
            assertEquals(i + 2, web.getIntExtra("from", 0));
        }

        // Agreeing is what triggers the token request, so the log lacked it before this tap and
        // holds it after.
        tap(dialog.findViewById(R.id.dialog_yes));
        Intent next = nextStarted();
        assertEquals("LoginActivity", screen(next));
        assertTrue(server.requests().contains("api/Open/GetOpenToken"));
        OpenTokenBean token = SessionHelper.getOpenToken(splash);
        assertNotNull("open token stored", token);
        assertFalse(token.getAccess_token().isEmpty());
        // The splash closes itself once the login screen is started.
        assertTrue(splash.isFinishing());

        // later launch, nobody logged in: no dialog, straight to Login
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shownDialog());
        assertEquals("LoginActivity", screen(nextStarted()));
    }

    @Test
    public void firstLaunchRefuseClosesTheApp() {
        // Refusing consent must finish the splash before any network call.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(shownDialog().findViewById(R.id.dialog_cancel));
        assertTrue(splash.isFinishing());
        assertTrue(server.requests().isEmpty());
    }
}
