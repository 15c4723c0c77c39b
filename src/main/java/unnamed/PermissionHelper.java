/*
 * Checks each requested permission with ContextCompat and asks only for the missing ones: through
 * a one-off ActivityResultRegistry entry on a ComponentActivity, or through ActivityCompat on any
 * other activity, where the result never comes back here. The listener receives the full requested
 * list, not just the newly granted part. Entry points that take a Context first unwrap
 * ContextWrappers with findActivity, and callPhone and the storage request fall back to
 * non-activity behaviour when no activity is found.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Android runtime permissions: asks for what is missing and calls the listener with the granted
 * permissions once all asked-for permissions are granted (at once when they already are).
 * Also phone calls and APK installs, which need a permission or a content Uri.
 */
public class PermissionHelper {

    /**
     * Makes each registry key unique, so overlapping requests don't collide in the activity's
     * result registry.
     */
    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger();

    public interface PermissionListener {
        void onGranted(List<String> grantedPermissions);
    }

    /** Read + write external storage. Without an activity nothing can be asked: granted → listener. */
    public static void requestStoragePermissions(Context context, PermissionListener listener) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity activity = findActivity(context);
        if (activity != null) {
            requestPermissions(activity, listener, storage);
            return;
        }
        if (context == null) {
            return;
        }
        // A single missing permission returns without calling the listener.
        for (String permission : storage) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (listener != null) {
            listener.onGranted(new ArrayList<>(Arrays.asList(storage)));
        }
    }

    /**
     * Asks for the permissions not yet granted. The listener (may be null) is called only when all
     * of them end up granted; a refusal just leaves it uncalled.
     */
    public static void requestPermissions(Activity activity, PermissionListener listener, String... permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        // Kept so the listener gets every permission asked for, e.g. asking for CAMERA and
        // RECORD_AUDIO with CAMERA already granted still reports both.
        final List<String> all = Arrays.asList(permissions);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onGranted(new ArrayList<>(all));
            }
            return;
        }
        // Only the missing permissions go to the system dialog.
        String[] request = missing.toArray(new String[0]);
        if (activity instanceof ComponentActivity) {
            // The result comes back through the activity's result registry (which calls
            // ActivityCompat.requestPermissions); the one-off registration is dropped afterwards.
            final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            // Registered without a lifecycle owner, so the entry must be unregistered by hand, and
            // the callback does that first; the AtomicReference lets the lambda reach the launcher
            // that register returns.
            launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                    "PermissionHelper#" + REQUEST_SEQ.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        ActivityResultLauncher<String[]> self = launcher.get();
                        if (self != null) {
                            self.unregister();
                        }
                        // Only the permissions that were asked for are checked, and a missing
                        // entry in the result counts as refused.
                        for (String permission : missing) {
                            Boolean granted = result.get(permission);
                            if (granted == null || !granted) {
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onGranted(new ArrayList<>(all));
                        }
                    }));
            launcher.get().launch(request);
        } else {
            // A plain Activity receives the result itself; nothing comes back here.
            ActivityCompat.requestPermissions(activity, request, REQUEST_SEQ.incrementAndGet() & 0xff);
        }
    }

    /** Calls the number straight away (CALL_PHONE asked first); without an activity, opens the dialer. */
    public static void callPhone(Context context, final String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        final Activity activity = findActivity(context);
        if (activity == null) {
            // ACTION_DIAL needs no permission and only fills in the number; NEW_TASK is required
            // when starting an activity from a non-activity context.
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
            return;
        }
        // ACTION_CALL dials directly, which is why CALL_PHONE must be granted first.
        requestPermissions(activity, grantedPermissions -> {
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            activity.startActivity(call);
        }, Manifest.permission.CALL_PHONE);
    }

    /**
     * Opens the system installer for the APK. From Android 7 the file goes through the app's
     * FileProvider (authority "&lt;package&gt;.fileprovider", res/xml/file_paths.xml).
     */
    public static void installApkFile(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 the installer reads the file path directly.
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        // Walks the base-context chain, e.g. a ContextThemeWrapper around an activity, until it
        // finds an Activity; an application or service context ends as null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
