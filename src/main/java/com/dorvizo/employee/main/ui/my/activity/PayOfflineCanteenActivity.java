/*
 * Shows the user's offline canteen payment code as text, barcode and QR code, lets the user
 * replace it with a new one, and lets them save a rendered card image to the device. The code
 * string lives in qrCode: loadQrCode fills it from the cached second card, and when the card or
 * its code is missing it calls requestCardInfo or fetchConsumeCode, both of which call loadQrCode
 * again once their data arrives. The update dialog always goes through fetchConsumeCode, which
 * stores the new code in the field and in the saved card JSON. Saving passes through a dialog and
 * a storage-permission request into saveQrImage, which hands a captured bitmap to an ImageSaveTask
 * whose outcome comes back through onResult or onCancel.
 */
package com.dorvizo.employee.main.ui.my.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.modle.bean.my.StaticConsumeCodeBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.AppForegroundUtils;
import com.dorvizo.employee.utils.CallbackTask;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.ImageSaveTask;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.utils.ViewUtils;

import java.io.File;
import java.util.List;

import unnamed.SimpleApiCallback;
import unnamed.CanteenApi;
import unnamed.CodeGenerator;
import unnamed.PermissionHelper;
import unnamed.SessionHelper;

public class PayOfflineCanteenActivity extends BaseActivity implements CallbackTask.Callback<File> {
    private ImageButton backButton;
    private ImageView barCodeView;
    private ImageView qrCodeView;
    private TextView codeText;
    private TextView updateText;
    private Button saveButton;
    private IphoneAlertDialog saveDialog;
    private IphoneAlertDialog updateDialog;
    /**
     * The save in progress, if any; kept so that a new save or onDestroy can cancel it, and reset
     * to null in both task callbacks.
     */
    private ImageSaveTask imageSaveTask;
    /**
     * Empty means no code is known yet: loadQrCode looks one up in that case, and saveQrImage does
     * nothing while it is empty.
     */
    private String qrCode = "";

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        barCodeView = findViewById(R.id.iv_bar_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
        codeText = findViewById(R.id.tv_code);
        updateText = findViewById(R.id.tv_update);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 12dp
        // square first; without setBounds the icon would have no size.
        Drawable refreshDrawable = getResources().getDrawable(R.drawable.vector_icon_refresh);
        if (refreshDrawable != null) {
            refreshDrawable.setBounds(0, 0, DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F));
            updateText.setCompoundDrawables(refreshDrawable, null, null, null);
        }
        loadQrCode();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        updateText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_update:
                showUpdateDialog();
                break;
            case R.id.btn_save:
                showSaveDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked foreground after super.onResume and cleared before super.onPause, so the flag
        // covers just the time this screen is resumed.
        AppForegroundUtils.setAppForeground(getActivityInstance(), true);
    }

    @Override
    protected void onPause() {
        AppForegroundUtils.setAppForeground(getActivityInstance(), false);
        super.onPause();
    }

    private void showUpdateDialog() {
        // Built once and reused; the isShowing check keeps a repeated tap from showing it twice.
        if (updateDialog == null) {
            updateDialog = new IphoneDialogBuilder(getActivityInstance())
                    .setTitleText(getString(R.string.tips))
                    .setMessageText("更新后原离线支付码将失效，您确定要更新吗？")
                    .setPositiveText(getString(R.string.yes), (dialog, which) -> onUpdateConfirm(dialog, which))
                    .setNegativeText(getString(R.string.cancel), (dialog, which) -> onUpdateCancel(dialog, which))
                    .getDialog();
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    private void onUpdateConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Confirming always requests a fresh code from the server, even when one is already shown.
        fetchConsumeCode();
    }

    private static void onUpdateCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new IphoneDialogBuilder(getActivityInstance())
                    .setTitleText(getString(R.string.tips))
                    .setMessageText("您确定要保存到手机吗？")
                    .setPositiveText(getString(R.string.yes), (dialog, which) -> onSaveConfirm(dialog, which))
                    .setNegativeText(getString(R.string.cancel), (dialog, which) -> onSaveCancel(dialog, which))
                    .getDialog();
        }
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    private void onSaveConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The image is generated only after both storage permissions are granted; only onGranted
        // is overridden here, so a refusal leaves the screen as it is.
        PermissionHelper.requestPermissions(getActivityInstance(), new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                saveQrImage();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void onSaveCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Renders the offline payment layout off-screen and saves it as an image.
    private void saveQrImage() {
        // Without a code there is nothing to draw, so this returns before any loading dialog
        // appears.
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        // loadingDialog is not declared in this class, so it comes from the base class; it is
        // created on first use and otherwise reused with a new message.
        if (loadingDialog == null) {
            loadingDialog = ToastUtils.createLoadingDialog(getActivityInstance(), new String[]{getString(R.string.generating_image)});
        } else {
            ToastUtils.updateLoadingMessage(loadingDialog, getString(R.string.generating_image));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Inflated with no parent, so it is never shown on screen and serves only as the source of
        // the captured bitmap.
        View saveView = getLayoutInflater().inflate(R.layout.layout_pay_offline_canteen, null);
        TextView userNameText = saveView.findViewById(R.id.tv_user_name);
        ImageView barCode = saveView.findViewById(R.id.iv_bar_code);
        TextView code = saveView.findViewById(R.id.tv_code);
        ImageView qrCode = saveView.findViewById(R.id.iv_qr_code);
        MemberInfoBean memberInfoBean = SessionHelper.getMemberInfo(getActivityInstance());
        if (memberInfoBean != null) {
            userNameText.setText(memberInfoBean.getName());
        }
        // The field is written as this.qrCode because the local ImageView named qrCode shadows it
        // inside this method.
        code.setText(DistanceUtils.formatCardCode(this.qrCode, 4));
        try {
            // A failed barcode encoding is only logged, leaving that image view empty in the saved
            // picture while the text and QR code are still drawn.
            Bitmap barCodeBmp = CodeGenerator.generateBarCode(this, this.qrCode, DisplayUtils.dpToPx(250.0F), DisplayUtils.dpToPx(70.0F), false);
            barCode.setImageBitmap(barCodeBmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        Bitmap qrCodeBmp = CodeGenerator.generateQrCode(this.qrCode, DisplayUtils.dpToPx(177.0F), DisplayUtils.dpToPx(177.0F));
        if (qrCodeBmp != null) {
            qrCode.setImageBitmap(qrCodeBmp);
        }
        DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(getActivityInstance());
        // The capture is screen width by screen height minus the status, action and navigation bar
        // heights; e.g. a 1080x2340 screen with bars of 80, 0 and 130 pixels gives a 1080x2130
        // bitmap.
        Bitmap bitmap = ViewUtils.captureView(saveView, displayMetrics.widthPixels, displayMetrics.heightPixels - ImmersionBar.getStatusBarHeight(getActivityInstance()) - ImmersionBar.getActionBarHeight(getActivityInstance()) - ImmersionBar.getNavigationBarHeight(getActivityInstance()));
        // A save still running is cancelled before the field is overwritten with the new task.
        if (imageSaveTask != null) {
            imageSaveTask.cancelTask();
        }
        // The same loading dialog switches to the saving message while the file is written.
        if (loadingDialog == null) {
            loadingDialog = ToastUtils.createLoadingDialog(getActivityInstance(), new String[]{getString(R.string.save_local)});
        } else {
            ToastUtils.updateLoadingMessage(loadingDialog, getString(R.string.save_local));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // This activity is passed as the callback, so the task reports back through onResult or
        // onCancel.
        imageSaveTask = ViewUtils.createImageSaveTask(getActivityInstance(), bitmap, this);
    }

    @Override
    public void onResult(File result) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        imageSaveTask = null;
        if (result == null) {
            ToastUtils.showToast(getActivityInstance(), getString(R.string.save_img_failure));
        } else {
            File parent = result.getParentFile();
            ToastUtils.showToast(getActivityInstance(), getString(R.string.save_img_success_folder, parent == null ? result.getAbsolutePath() : parent.getAbsolutePath()));
        }
    }

    @Override
    public void onCancel() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        imageSaveTask = null;
    }

    private void loadQrCode() {
        // Once a code is held, the lookups are skipped and the code is simply drawn again.
        if (TextUtils.isEmpty(qrCode)) {
            CardInfoBean cardInfoBean = SessionHelper.getSecondCardInfo(getActivityInstance());
            // No cached card: fetch it and return; requestCardInfo calls this method again when a
            // card arrives.
            if (cardInfoBean == null) {
                requestCardInfo();
                return;
            }
            // A card without a code gets one created; fetchConsumeCode also re-enters this method
            // after storing the code.
            if (TextUtils.isEmpty(cardInfoBean.getQrCode())) {
                fetchConsumeCode();
                return;
            }
            qrCode = cardInfoBean.getQrCode();
        }
        codeText.setText(DistanceUtils.formatCardCode(qrCode, 4));
        try {
            Bitmap barCodeBitmap = CodeGenerator.generateBarCode(this, qrCode, DisplayUtils.dpToPx(250.0F), DisplayUtils.dpToPx(70.0F), false);
            barCodeView.setImageBitmap(barCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // A null QR bitmap leaves whatever image the view already had.
        Bitmap qrCodeBitmap = CodeGenerator.generateQrCode(qrCode, DisplayUtils.dpToPx(177.0F), DisplayUtils.dpToPx(177.0F));
        if (qrCodeBitmap != null) {
            qrCodeView.setImageBitmap(qrCodeBitmap);
        }
    }

    private void requestCardInfo() {
        SessionHelper.refreshSecondCardInfo(getActivityInstance(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean response) {
                // A null card from the server and a failed request both end with the same prompt
                // to apply for a meal card first.
                if (response == null) {
                    ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
                } else {
                    loadQrCode();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
            }
        });
    }

    private void fetchConsumeCode() {
        // A code can only be created for a cached card, which is identified to the server by its
        // card number.
        CardInfoBean cardInfo = SessionHelper.getSecondCardInfo(getActivityInstance());
        if (cardInfo == null) {
            ToastUtils.showToast(getActivityInstance(), "请先申请饭卡");
            return;
        }
        CanteenApi.getInstance().createStaticConsumeCode(getActivityInstance(), cardInfo.getCardno(), true, new SimpleApiCallback<StaticConsumeCodeBean>() {
            @Override
            public void onSuccess(StaticConsumeCodeBean response) {
                // The new code goes into the field first, so the following loadQrCode call skips
                // its lookups and draws this code; it is also copied into the cached card, which
                // is written back to preferences as JSON.
                qrCode = response.getConsumecode();
                CardInfoBean info = SessionHelper.getSecondCardInfo(getActivityInstance());
                if (info != null) {
                    info.setQrCode(qrCode);
                    PrefsUtils.getInstance(getActivityInstance()).setSecondCardInfo(new Gson().toJson(info));
                }
                loadQrCode();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a save that is still running before the activity is destroyed.
        if (imageSaveTask != null) {
            imageSaveTask.cancelTask();
            imageSaveTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_offline_canteen;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f8;
    }
}
