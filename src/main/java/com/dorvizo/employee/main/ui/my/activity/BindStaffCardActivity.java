/*
 * Binds an employee card to the signed-in member after SMS verification. initData reads the
 * member's mobile number from the session and shows it partly masked; tapping the code view sends
 * an SMS code to that number and, on success, starts a countdown. The card number is typed in or
 * filled from a barcode or QR scan once camera and storage permission is granted. The confirm
 * button validates both fields, asks for confirmation in a dialog, then posts the card number and
 * code. A successful bind refreshes the cached card info in the session and closes the screen.
 */
package com.dorvizo.employee.main.ui.my.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.employee.MyApplication;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.CountDownTextView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.FirstCardApi;
import unnamed.MemberApi;
import unnamed.PermissionHelper;
import unnamed.SessionHelper;

/**
 * 绑定员工卡页面
 */
public class BindStaffCardActivity extends BaseActivity {
    /*用户手机号码*/
    private String mobile = "";
    /*请求码*/
    private static final int REQUEST_CODE_SCAN = 111;
    /*返回键*/
    private ImageButton backButton;
    /*申请新卡*/
    private TextView applyTv;
    /*会员卡号*/
    private EditText cardNumberEt;
    /*验证码*/
    private EditText codeEt;
    /*扫一扫*/
    private ImageView scanIv;
    /*获取验证码*/
    private CountDownTextView codeTv;
    /*验证码发送手机号显示*/
    private TextView sendPhoneTv;
    /*确定*/
    private Button confirmBtn;
    /*退出*/
    private TextView quitTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_staff_card;
    }

    @Override
    protected void initViews() {
        this.backButton = findViewById(R.id.ib_back);
        this.applyTv = findViewById(R.id.tv_apply);
        this.cardNumberEt = findViewById(R.id.et_card_number);
        this.codeEt = findViewById(R.id.et_code);
        this.scanIv = findViewById(R.id.iv_saosao);
        this.codeTv = findViewById(R.id.tv_code);
        this.sendPhoneTv = findViewById(R.id.tv_send_phone);
        this.confirmBtn = findViewById(R.id.btn_confirm);
        this.quitTv = findViewById(R.id.tv_quit);
    }

    @Override
    protected void initData() {
        // mobile keeps its empty default when there is no member info or no stored number, and
        // sendVerifyCode later rejects that.
        MemberInfoBean memberInfoBean = SessionHelper.getMemberInfo(this);
        if (memberInfoBean != null && !TextUtils.isEmpty(memberInfoBean.getMobile())) {
            this.mobile = memberInfoBean.getMobile();
        }
        String tempPhone = this.mobile;
        // Masks all but the first three and last four characters, so an 11-digit value such as
        // 12345678901 becomes 123****8901; values of six or fewer characters are shown as they
        // are.
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
            tempPhone = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        }
        sendPhoneTv.setText(String.format("验证码发送至手机号%s", tempPhone));

        final String content = "一键申请新卡";
        SpannableString spannableString = new SpannableString(content);
        // Colours and underlines the whole text, from index 0 to its length, so it reads as a
        // tappable link.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        applyTv.setText(spannableString);
    }

    @Override
    protected void initListeners() {
        // All six views share the activity as their listener, and onSingleClick routes by view id.
        backButton.setOnClickListener(this);
        scanIv.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        applyTv.setOnClickListener(this);
        quitTv.setOnClickListener(this);
    }


    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            // Back and quit both leave through onBackPressed.
            case R.id.ib_back:
            case R.id.tv_quit:
                onBackPressed();
                break;
            case R.id.iv_saosao:
                openScan();
                break;
            case R.id.btn_confirm:
                confirmBind();
                break;
            case R.id.tv_apply:
                applyNewCard();
                break;
            case R.id.tv_code:
                sendVerifyCode();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Checks the number taken from the session, not any input field, before calling the SMS
        // API.
        if (!ToastUtils.isMobileNumber(mobile)) {
            ToastUtils.showToast(getActivityInstance(), "手机号码不正确");
            return;
        }
        // The request body holds only the mobile number, under the key mobile.
        Map<String, Object> data = new HashMap<>();
        data.put("mobile", mobile);
        MemberApi.getInstance().getSmsCode(getActivityInstance(), data, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(String response) {
                ToastUtils.showToast(getActivityInstance(), "验证码发送成功");
                // The countdown starts only after the server accepts the request, so a failed send
                // does not start it.
                codeTv.startCountDown();
            }
        });
    }

    /**
     * 确定绑定
     */
    private void confirmBind() {
        // Validates before the dialog is shown; the code must pass ToastUtils.isValidCode, whereas
        // bindStaffCard later tests it only for emptiness.
        String cardNumberStr = cardNumberEt.getText().toString().trim();
        String codeStr = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumberStr)) {
            ToastUtils.showToast(getActivityInstance(), "请输入会员卡号");
            return;
        }
        if (!ToastUtils.isValidCode(codeStr)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的验证码");
            return;
        }
        // Nothing is sent until the user confirms: the positive button leads to bindStaffCard and
        // the negative one only closes the dialog.
        new IphoneDialogBuilder(getActivityInstance())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要绑定此员工卡吗？")
                .setPositiveText("确定", (dialog, which) -> onConfirmBind(dialog, which))
                .setNegativeText("取消", (dialog, which) -> onCancelBind(dialog, which))
                .getDialog().show();
    }

    /**
     * 弹框确定绑定
     *
     * @param dialog dialog
     * @param which  which
     */
    private void onConfirmBind(DialogInterface dialog, int which) {
        // Dismisses the dialog before the request starts.
        dialog.dismiss();
        bindStaffCard();
    }

    /**
     * 弹框取消绑定
     *
     * @param dialog dialog
     * @param which  which
     */
    private static void onCancelBind(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 绑定员工卡
     */
    private void bindStaffCard() {
        // Reads both fields again at send time instead of receiving the values checked in
        // confirmBind.
        String cardNumberStr = cardNumberEt.getText().toString().trim();
        String codeStr = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumberStr)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_text_input_card_num));
            return;
        }
        if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_text_verification_code));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        // The server receives the code as yzm and the card number as cardno.
        data.put("yzm", codeStr);
        data.put("cardno", cardNumberStr);
        FirstCardApi.getInstance().bindStaffCard(getActivityInstance(), data, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(String response) {
                ToastUtils.showToast(getActivityInstance(), "绑定员工卡成功");
                // Refreshes the session's card info through the application instance rather than
                // this activity, which closes on the next line.
                SessionHelper.refreshFirstCardInfo(MyApplication.getInstance(), null);
                // The screen closes only on success; an error shows a toast and keeps the entered
                // values.
                onBackPressed();
            }
        });
    }

    /**
     * 一键申请新卡
     */
    private void applyNewCard() {
        // Applying for a new card only shows a toast; no request is made.
        ToastUtils.showToast(getActivityInstance(), "暂时无法一键申请新卡");
    }

    /**
     * 扫一扫
     */
    private void openScan() {
        // Scanning starts only from onGranted, after both camera and external-storage permissions
        // are granted.
        PermissionHelper.requestPermissions(getActivityInstance(), new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                startScan();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        Intent intent = new Intent(getActivityInstance(), CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.yellow);//设置扫描框四个角的颜色
        config.setScanLineColor(R.color.yellow);//设置扫描线的颜色
        config.setFrameLineColor(R.color.white);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        // The scanner screen reads its settings from the zxingConfig extra.
        intent.putExtra("zxingConfig", config);
        // The request code lets onActivityResult pick out scan results from other results.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // A cancelled scan or a missing result intent leaves the card field unchanged.
            if (data != null) {
                // The scanner returns the decoded text in the codedContent extra.
                String content = data.getStringExtra("codedContent");
                LogUtils.debug(logTag, "扫描结果为：" + content);
                // Only content accepted by DistanceUtils.isValidContent replaces the card number;
                // anything else leaves the field as it was and shows an error toast.
                if (DistanceUtils.isValidContent(content)) {
                    cardNumberEt.setText(content);
                } else {
                    ToastUtils.showToast(getActivityInstance(), "扫描信息错误");
                }
            }
        }
    }
}
