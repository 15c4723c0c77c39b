/*
 * Gives the home and "my" screen tests their accounts, a logged-in app state and small screen
 * helpers. serverWithLogin resets the server once in-flight calls are done, logs in over HTTP with
 * the test's own client and stores the token in PrefsUtils. post adds a bearer token, fetched from
 * the open-token route, to every other call. cacheCards fills the app's two card caches through
 * SessionHelper before a card screen is opened. The other helpers open activities, read started
 * intents, toasts and dialogs, and lay out list rows; unlike ErrandSteps, nothing here tracks the
 * screens it opens.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.utils.ButtonUtils;
import com.dorvizo.employee.utils.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.StaffRoutes;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test side of the home / "my" screens: the seed accounts, logging in as the app stores the user
 * token, and reading or tapping what a screen shows.
 */
final class HomeMyFixtures {
    /** Has a staff card (128.50) and a canteen card (86.00). */
    static final String ZHANG = "13800138001";
    static final String ZHANG_PWD = "123456";
    /** Has no card yet. */
    static final String LI = "13900139002";
    static final String LI_PWD = "654321";
    static final String STAFF_CARD = "400100200301";
    static final String CANTEEN_CARD = "500100300401";
    /** A staff card nobody has bound. */
    static final String FREE_STAFF_CARD = "400100200302";

    /**
     * Only static helpers; never instantiated.
     */
    private HomeMyFixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in afresh and logs in (user token saved as LoginActivity does). */
    static ApiServer serverWithLogin(String mobile, String password) throws IOException {
        // Waits for calls still running from an earlier test, so none lands on the freshly reset
        // server.
        TestSupport.waitForNoCallsInFlight();
        ApiServer server = ApiServer.start().reset();
        // The token is read from the content field of the login reply.
        String token = post("api/v1/Staff/Login", "{\"mobile\":\"" + mobile + "\",\"passWord\":\"" + password + "\"}")
                .get("content").toString();
        // Setting both the token and the logged-in flag makes the app start as it would after a
        // real login.
        PrefsUtils.getInstance(app()).setUToken(token);
        PrefsUtils.getInstance(app()).setLoggedIn(true);
        return server;
    }

    /** A call of the test's own, with an open token of its own (the server wants one on all but the token call). */
    static JsonObject post(String path, String json) throws IOException {
        // The base URL is read from the system property named by ApiServer.PROPERTY.
        Request.Builder request = new Request.Builder().url(System.getProperty(ApiServer.PROPERTY) + "/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        // Every call other than the token call first makes a token call of its own, so one post
        // costs two requests; the recursion stops at the token path.
        if (!path.equals(StaffRoutes.OPEN_TOKEN_PATH)) {
            request.header("Authorization", "Bearer " + post(StaffRoutes.OPEN_TOKEN_PATH, "{}").get("access_token").getAsString());
        }
        // try-with-resources closes the response; the reply must be a JSON object, or
        // getAsJsonObject throws.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Waits while the screen's clock runs on (animations, delayed retries), 100 ms a step. */
    static void await(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll first advances the main looper's clock by 100 ms, so a wait can cover
            // delays the screen schedules.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Reads both cards into the app's caches, as the home and "my" tabs do before a card screen. */
    static void cacheCards() {
        // One flag per card, each set only in its onFinish; the success and error callbacks do
        // nothing.
        boolean[] done = new boolean[2];
        SessionHelper.refreshFirstCardInfo(app(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean data) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        SessionHelper.refreshSecondCardInfo(app(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean data) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFinish() {
                done[1] = true;
            }
        });
        TestSupport.waitFor(() -> done[0] && done[1]);
    }

    /** A user's tap: the app drops a second tap on the same id within a second, so none is pending. */
    static void tap(View view) {
        // Unlike ErrandSteps.tap, the looper is not idled afterwards; callers wait with await.
        ButtonUtils.isFastDoubleClick(View.NO_ID - 1);
        view.performClick();
    }

    static <T extends Activity> T open(Class<T> type) {
        // The controller is not kept, so screens opened here are never torn down by these
        // fixtures.
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen of the app that was started (and forgets it), or null; permission prompts are skipped. */
    static Intent started() {
        Intent intent;
        do {
            // Each call takes an intent off the queue; intents without a component are dropped
            // until one with a component, or null, comes.
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the app to start a screen and returns it. */
    static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, because
        // started has already taken it off the queue.
        await(() -> (next[0] = started()) != null);
        return next[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the window's decor view, so ids outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on top, then taps its confirm button. */
    static String confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the tap, since confirming may dismiss the dialog.
        String message = text(dialog.getWindow().getDecorView(), R.id.dialog_message);
        tap(dialog.findViewById(R.id.dialog_yes));
        TestSupport.waitFor(() -> true);
        return message;
    }

    /** The row view at adapter position, laying the list out first. */
    static View row(RecyclerView list, int position) {
        // Width is fixed at 1080 and height capped at 5000. A long list therefore gets holders
        // only for the rows that fit, and a position beyond them gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static int count(RecyclerView list) {
        // 0 when no adapter has been set yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
