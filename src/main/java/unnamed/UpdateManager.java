/*
 * Checks the server for a newer app version and offers to download and install it. checkForUpdate
 * asks SystemApi for the version info, shown behind a loading dialog unless silent is set. The
 * result is stored in updateInfo and routed as a message through handler, which compares version
 * names and shows the update prompt. Download progress appears in a ProgressDialog, and the
 * finished file goes back through handler, where it is installed only if its package name and
 * signatures match the running app. The silent flag hides the loading dialog, the check-error
 * toast and the up-to-date toast.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.main.UpdateInfo;
import com.dorvizo.employee.utils.ActivityUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpdateManager {
    private static final String tag = "UpdateManager";
    /**
     * Message codes that handler switches on.
     */
    private static final int MSG_CHECK_VERSION = 10;
    private static final int MSG_RESERVED_11 =  11;
    private static final int MSG_RESERVED_12 =  12;
    private static final int MSG_RESERVED_13 =  13;
    private static final int MSG_RESERVED_14 =  14;
    private static final int MSG_PARSE_ERROR =  15;
    private static final int MSG_DOWNLOAD_DONE = 16;
    private static final int MSG_DOWNLOAD_ERROR = 17;
    
    private Context context;
    /**
     * Set by handleUpdateInfo before MSG_CHECK_VERSION is sent. handler, showUpdateDialog and
     * startDownload all read it, so they rely on a successful check having run first.
     */
    private UpdateInfo updateInfo;
    /**
     * Built in showUpdateDialog, shown once the download starts, and set to null after the
     * download succeeds or fails while the context is valid.
     */
    private ProgressDialog progressDialog;
    private boolean silent;
    /**
     * The loading dialog shown during the version check.
     */
    private Dialog dialog;
    
    public UpdateManager(Context context, boolean silent){
        this.context = context;
        this.silent = silent;
    }
    
    public void checkForUpdate() {
        if (!silent) {
            dialog = ToastUtils.createLoadingDialog(context, new String[]{"正在检查更新..."});
            if(dialog != null) {
                dialog.show();
            }
        }
        // onError and onFinish both dismiss and clear the loading dialog, so whichever runs second
        // finds it null and does nothing.
        SystemApi.getInstance().getAppVersion(context, 5, new SimpleApiCallback<UpdateInfo>() {
            @Override
            public void onError(int code, String message) {
                if(!silent) {
                    ToastUtils.showErrorToast(context, code, message);
                }

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
            
            @Override
            public void onSuccess(UpdateInfo data) {
                handleUpdateInfo(data);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
    
    /**
     * Null data becomes MSG_PARSE_ERROR. Either way the result is handled on handler's thread
     * rather than the network callback's thread.
     */
    private void handleUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            this.updateInfo = updateInfo;
            Message message = Message.obtain();
            message.what = MSG_CHECK_VERSION;
            handler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = MSG_PARSE_ERROR;
            handler.sendMessage(message);
        }
    }
    
    /**
     * The no-argument constructor binds this to the Looper of the thread that constructs the
     * UpdateManager, so that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_VERSION: {
                        String serverversion = updateInfo.getVersion();  //服务器版本
                        String currentversion = getCurrentVersionName();  //当前版本
                        LogUtils.info(tag, "serverversion=" + serverversion + ",currentversion=" + currentversion);
                        // Example: current "1.2" against server "1.2.1" compares to -1, so the
                        // prompt is shown; equal names go to the up-to-date branch.
                        if (isNewerVersion(currentversion, serverversion)) {
                            showUpdateDialog();
                        } else {
                            if(!silent){
                                ToastUtils.showToast(context, "当前版本已经是最新版");
                            }
                        }
                    }
                    break;

                case MSG_PARSE_ERROR:
                    ToastUtils.showToast(context, "数据解析异常");
                    releaseResources();
                    break;
                case MSG_DOWNLOAD_DONE:
                    File apkFile = (File) msg.obj;
                    // Installs only when the downloaded archive declares this app's package and
                    // carries the same signatures.
                    if (isSignedLikeCurrentApp(apkFile)) {
                        installApk(apkFile);
                    } else {
                        ToastUtils.showToast(context, "下载数据异常");
                        releaseResources();
                    }
                    break;
                case MSG_DOWNLOAD_ERROR:
                    ToastUtils.showToast(context, "下载数据异常");
                    releaseResources();
                    break;
            }
        }
    };
    
    /**
     * Installation runs only from onGranted, after the storage permission request; nothing here
     * reacts to any other outcome.
     */
    protected void installApk(final File apkFile) {
        if (ActivityUtils.isValidContext(context)) {
            PermissionHelper.requestStoragePermissions(context,
                    new PermissionHelper.PermissionListener() {
                        @Override
                        public void onGranted(List<String> grantedPermissions) {
                            PermissionHelper.installApkFile(context, apkFile);
                        }
                    });
        }
    }
    
    /**
     * Prepares a fresh progress dialog each time but does not show it; startDownload does that
     * after the permission is granted.
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new IphoneDialogBuilder(context);
        builder.setTitle("发现新版本");
        // The pipe is escaped because it means alternation in a regex. "Fixes|Faster" is shown on
        // two lines.
        String msg = updateInfo.getDescription().replaceAll("\\|","\n");
        builder.setMessage(msg);

        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("下载文件");
        progressDialog.setMessage("正在下载...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        builder.setPositiveButton("更新", (dialog, which) -> {
            if (ActivityUtils.isValidContext(context)) {
                PermissionHelper.requestStoragePermissions(context,
                        new PermissionHelper.PermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                startDownload();
                            }
                        });
            }
        });
        
        builder.setNegativeButton("暂不升级", (dialog, which) ->
                        dialog.dismiss()
        );
        
        // Back cannot cancel the prompt, and it is shown only if the context is still valid.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        if (ActivityUtils.isValidContext(context)) {
            dialog.show();
        }
    }
    
    
    /**
     * If external storage is not mounted, only a long toast appears. Otherwise the download
     * request gets a folder under external storage and a file name taken from the URL.
     */
    private void startDownload() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (ActivityUtils.isValidContext(context)) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            final String appName = getFileNameFromUrl(updateInfo.getAppUrl());
            String path =  Environment.getExternalStorageDirectory().getPath() + "/ExampleCo/download";
            com.zhouyou.http.b.f(updateInfo.getAppUrl()).a(path)
                    .b(appName).a(300000L)
                    .a(new DownloadCallback<String>() {
                        @Override
                        public void onProgress(long currentSize, long totalSize, boolean done) {
                            if (ActivityUtils.isValidContext(context)) {
                                if (progressDialog != null) {
                                    // The maximum is reset on every update because the total size
                                    // arrives only with each progress callback.
                                    progressDialog.setMax((int) totalSize);
                                    progressDialog.setProgress((int) currentSize);
                                    if(done){
                                       progressDialog.setMessage("下载完成");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            if (ActivityUtils.isValidContext(context)) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                            // The string passed to onSuccess is used as the saved file's path and
                            // handed to handler with MSG_DOWNLOAD_DONE.
                            File file = new File(s);
                            Message message = Message.obtain();
                            message.what = MSG_DOWNLOAD_DONE;
                            message.obj = file;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onStart() {
                            if (ActivityUtils.isValidContext(context)) {
                                if (progressDialog != null && !progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onError(ApiException e) {
                            if (ActivityUtils.isValidContext(context)) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                            // The exception message is shown first, then MSG_DOWNLOAD_ERROR adds a
                            // generic toast.
                            ToastUtils.showToast(context, e.getMessage());
                            Message message = Message.obtain();
                            message.what = MSG_DOWNLOAD_ERROR;
                            handler.sendMessage(message);
                        }
                    });
        } else {
            Toast.makeText(context, "sd卡不可用", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Returns "" if the package lookup throws.
     */
    private String getCurrentVersionName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    private void releaseResources() {
    }
    
    /**
     * Returns false when the archive cannot be read, names another package, has no signatures, or
     * when anything throws. Arrays.equals requires the same signatures in the same order.
     */
    private boolean isSignedLikeCurrentApp(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, current.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Returns the text after the last '/', so "a/b/app.apk" gives "app.apk". With no '/',
     * lastIndexOf is -1 and the whole string comes back; a query string stays attached.
     */
    public static String getFileNameFromUrl(String url) {
        int start = url.lastIndexOf("/");
        int end = url.length();
        return url.substring(start + 1, end);
    }
    
    /**
     * True only when newVersion is strictly greater than currentVersion.
     */
    public static boolean isNewerVersion(String currentVersion, String newVersion) {
        boolean isNewer = compareVersions(currentVersion, newVersion) < 0;
        LogUtils.debug(tag, String.format("当前版本：%s, 最新版本：%s, 是否有新版本：%s", currentVersion, newVersion, isNewer));
        return isNewer;
    }
    
    /**
     * Compares dot-separated numeric segments from the left, and the first differing pair decides.
     * "1.2.9" against "1.10" gives 2 - 10 = -8, hence -1. Integer.parseInt is not guarded, so a
     * non-numeric segment such as "2-beta" throws NumberFormatException to the caller.
     */
    private static int compareVersions(String currentVersion, String newVersion) {
        if (currentVersion.equals(newVersion)) {
            return 0;
        }
        String[] version1Array = currentVersion.split("\\.");
        String[] version2Array = newVersion.split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // 循环判断每位的大小
        for (; index < minLen
                && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0; index++) {
        }
        // diff is still 0 only when every shared segment matched, and index then points past them.
        // The longer side wins only if one of its extra segments is above 0, so "1.2" and "1.2.0"
        // compare equal.
        if (diff == 0) {
            // 如果位数不一致，比较多余位数
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Reduces the first non-zero difference to 1 or -1.
            return diff > 0 ? 1 : -1;
        }
    }
}
