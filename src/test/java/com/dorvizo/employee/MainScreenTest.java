/*
 * Checks the main screen after a real login: the three pager tabs, the double back press to exit,
 * and the version check that runs at start. openMain logs in through the login screen and builds
 * MainActivity from the intent that login started. Every test therefore begins from the state the
 * app reaches itself. The update tests set storage permissions, mounted external storage and
 * package signatures before opening the main screen, because the check, the download and the
 * install hand-off all follow from the activity starting.
 */
package com.dorvizo.employee;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvizo.employee.main.ui.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;
import apiserver.StaffRoutes;

import static com.dorvizo.employee.CoreScreens.logIn;
import static com.dorvizo.employee.CoreScreens.nextStarted;
import static com.dorvizo.employee.CoreScreens.shownDialog;
import static com.dorvizo.employee.CoreScreens.tap;
import static com.dorvizo.employee.CoreScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 5 and 6: the main tabs and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // Starts each test from a freshly reset server, so the request log holds only this test's
        // calls.
        server = ApiServer.start().reset();
    }

    private MainActivity openMain() {
        // nextStarted reads the intent the login started, which the next line uses to build the
        // main screen.
        logIn("13800138001", "123456");
        return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void threeTabsSwitchPagesAndBackAsksToExit() {
        MainActivity main = openMain();
        // An always-true wait lets queued main-thread work run, so the pages are attached before
        // they are inspected.
        TestSupport.waitFor(() -> true);
        ViewPager pager = main.findViewById(R.id.view_pager);
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // instantiateItem hands back the fragment the adapter holds for that position. It must
            // be one of the manager's fragments and must already have its view.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(pages.contains(page));
            assertNotNull(page.getView());
        }
        int[] tabs = {R.id.mTab1, R.id.mTab2, R.id.mTab3};
        // Visits tabs 2, 3 and then 1, so every tap changes the page, and checks that exactly one
        // tab is selected each time.
        for (int i : new int[]{1, 2, 0}) {
            tap(main.findViewById(tabs[i]));
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the hint toast; the second one finishes
        // the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory().getPath() + "/ExampleCo/download/employee-update.apk");
        // The device reads the downloaded package as this app, signed with the same key.
        Signature key = new Signature("0a0b0c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        // Registers package info for the download path with the same name and signature as the
        // installed app, the case in which this test expects the install step to be reached.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{key};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        openMain();
        // Advances the main looper clock by one second, so work delayed at start can run before
        // the wait for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> shownDialog() != null && "发现新版本".equals(text(shownDialog(), R.id.dialog_title)));
        Dialog offer = shownDialog();
        assertEquals("修复已知问题\n优化使用体验", text(offer, R.id.dialog_message));
        tap(offer.findViewById(R.id.dialog_yes));

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package file must exist and be non-empty, and the server log must show the download.
        assertTrue(apk.length() > 0);
        assertTrue(server.requests().contains("download/employee-update.apk"));
    }

    @Test
    public void sameVersionSaysNothingWhenSilent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the server's version to the installed one, V1.0.0 as the options row in MyTabTest
        // shows, so no update should be offered.
        StaffRoutes.setVersion("1.0.0");
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> server.requests().contains("api/SystemVersion/GetAppVersion"));
        // Extra idle rounds give any dialog or toast time to appear, so the absence checks below
        // mean something.
        for (int i = 0; i < 10; i++) {
            TestSupport.waitFor(() -> true);
        }
        Dialog dialog = shownDialog();
        assertTrue(dialog == null || !"发现新版本".equals(text(dialog, R.id.dialog_title)));
        // A check at start must stay silent, unlike the manual check, which shows the up-to-date
        // toast.
        assertNotEquals("当前版本已经是最新版", ShadowToast.getTextOfLatestToast());
    }
}
