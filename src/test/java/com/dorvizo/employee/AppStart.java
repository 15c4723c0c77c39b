/*
 * Starts ApiServer, launches SplashActivity under Robolectric and records the first screen as a
 * text file of its visible labels and a PNG. If the terms dialog is up, that dialog is recorded
 * and then accepted. The test waits until the splash either starts another activity or finishes.
 * Robolectric does not launch the started activity, so this class builds it from the recorded
 * intent and records it as the second screen. Files are named by step, 1-splash and
 * 2-<ActivityName>, under the output folder.
 */
package com.dorvizo.employee;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvizo.employee.main.ui.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity with the server stand-in and writes what the screen shows
 * (visible texts and a PNG) under target/start/. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The folder comes from the start.out system property and falls back to target/start; a
     * relative path is resolved against the working directory.
     */
    private final File out = new File(System.getProperty("start.out", "target/start"));

    @Test
    public void start() throws IOException {
        ApiServer.start();
        out.mkdirs();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window drawn above the activity, so while it is showing, its decor
        // view is captured instead of the splash window.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView();
        write("1-splash", screen);
        if (dialog != null && dialog.isShowing()) {
            // the user agrees to the terms: the app goes on as it does on a device
            dialog.findViewById(R.id.dialog_yes).performClick();
        }
        // The wait ends once the splash has started a screen or is finishing; peek leaves the
        // intent in place for the next line to take.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        // Null means the splash finished without starting anything, so only the first screen is
        // written.
        if (next != null) {
            // The screen is built from the same intent, so any extras the splash put on it reach
            // the new activity.
            Activity shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
            TestSupport.waitFor(() -> true);
            write("2-" + shown.getClass().getSimpleName(), shown.getWindow().getDecorView());
        }
        System.out.println("start: screens written to " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(android.content.Intent intent) {
        try {
            // Resolves the class named by the intent's explicit component. ClassNotFoundException
            // is wrapped as IllegalStateException, so start need not declare it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String name, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("--- " + name + "\n" + texts);
        // A view that was never laid out reports a width and height of 0, and createBitmap rejects
        // a size of 0, so 1080×1920 is used. A root laid out at 720×1280 keeps its own size.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream os = new FileOutputStream(new File(out, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (RuntimeException | LinkageError e) {
            System.out.println("no picture of " + name + ": " + e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view ends the walk at that point, so none of its children are written
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint. An empty field whose hint is 手机号 is written as [手机号], which
            // keeps placeholders apart from entered text.
            if (text != null && text.length() > 0) {
                texts.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                texts.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
