/*
 * Shows the stored card's consume code as a barcode, a QR image and grouped digits, and keeps that
 * code current. Two Timers post messages to a MessageHandler. The refresh timer fires at once and
 * then every 60 seconds to request a new code. Once a code arrives, the poll timer asks every 2
 * seconds whether it was used. The ready flag stops overlapping code requests, and poll replies
 * choose between restarting the refresh cycle, polling on, or showing the paid dialog. onResume
 * starts the cycle, onPause stops both timers, and a CardInfoEvent redraws the balance.
 */
package com.dorvizo.employee.main.ui.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.WriterException;
import com.dorvizo.employee.R;
import android.app.AlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.CheckConsumeCodeBean;
import com.dorvizo.employee.main.modle.bean.my.ConsumeCodeBean;
import com.dorvizo.employee.main.modle.event.CardInfoEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.BrightnessUtils;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CardApi;
import unnamed.CardInfoStore;
import unnamed.CodeGenerator;
import unnamed.HttpCallback;
import unnamed.SessionHelper;

/**
 * 付款码
 */
public class PaymentCodeActivity extends BaseActivity {

    /**
     * Period of the refresh timer; initData also shows it in the tip as 60000 / 1000 = 60 seconds.
     */
    private static final int REFRESH_PERIOD_MS = 60 * 1000;
    /**
     * Period of the poll timer that sends MSG_CHECK_STATUS while a code is on screen.
     */
    private static final int POLL_PERIOD_MS = 2 * 1000;
    /**
     * Used by canRefresh: a manual refresh is refused unless more than this many milliseconds have
     * passed since the last successful code request.
     */
    private static final int MIN_REFRESH_GAP_MS = 2 * 1000;
    /**
     * Message kinds sent from the timer threads to MessageHandler and routed by dispatchMessage.
     */
    private static final int MSG_REFRESH_CODE = 0;
    private static final int MSG_CHECK_STATUS = 1;

    private ImageView closeView;
    private ImageView barCodeView;
    private ImageView qrCodeView;
    private TextView tipsView;
    private TextView codeView;
    private TextView balanceView;

    /**
     * Both timers are replaced rather than reused, since a cancelled Timer cannot schedule again;
     * null means the timer is not running.
     */
    private Timer refreshTimer;
    private Timer pollTimer;
    private MessageHandler messageHandler;

    private AlertDialog dialog;

    /**
     * Last code received; it stays empty until a request succeeds with a non-null code, and
     * showPaymentCode draws nothing while it is empty.
     */
    private String consumeCode = "";
    /**
     * Passed to getConsumeCode as its flag; initData and refreshCode set it, and it is cleared
     * whenever a request ends or is skipped.
     */
    private boolean refreshing = false;
    /**
     * 当前是否可以请求刷新消费码
     */
    private boolean ready = true;
    /**
     * Set in onPause and cleared in onResume. While it is set, both start methods stop the timers
     * instead, so a callback that lands after onPause cannot restart them.
     */
    private boolean paused = false;
    /**
     * Time of the last successful code request, in milliseconds; the starting value 0 lets the
     * first manual refresh pass canRefresh.
     */
    private long lastRefreshTime = 0;
    private CardInfoBean cardInfo = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_code;
    }

    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    protected int getStatusBarStyle() {
        return 1;
    }

    @Override
    protected void initViews() {
        closeView = findViewById(R.id.iv_close);
        barCodeView = findViewById(R.id.iv_bar_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
        tipsView = findViewById(R.id.tv_tips);
        codeView = findViewById(R.id.tv_code);
        balanceView = findViewById(R.id.tv_balance);
    }

    @Override
    protected void initData() {
        updateBalance();

        // The stored card info is shown at once and fetched again; requests and polls read it.
        SessionHelper.refreshFirstCardInfo(getContext(), null);
        refreshing = true;

        messageHandler = new MessageHandler(this);
        tipsView.setText(String.format("条形码每%s秒自动更新", REFRESH_PERIOD_MS / 1000));
    }

    @Override
    protected void initListeners() {
        closeView.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        if (v.getId() == R.id.iv_close) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes 255 to BrightnessUtils for this window, then clears paused before
        // startCodeRefresh, which would otherwise just stop the timers and return.
        BrightnessUtils.setWindowBrightness(this, 255);
        paused = false;
        startCodeRefresh();
    }

    private void updateBalance() {
        // Caches the stored card and shows its total money; with no stored card the balance reads
        // ¥ 0.
        cardInfo = CardInfoStore.getCardInfo(getContext());
        if (cardInfo != null) {
            balanceView.setText(String.format("¥ %s", DistanceUtils.formatMoney(cardInfo.getTotalmoney().doubleValue())));
        } else {
            balanceView.setText("¥ 0");
        }
    }

    private void showPaymentCode() {
        // With no code yet, the previous text and images stay as they are.
        if (TextUtils.isEmpty(consumeCode)) {
            return;
        }

        codeView.setText(DistanceUtils.formatCardCode(consumeCode, 4));

        // The bar code is drawn at 171 x 48 dp; on WriterException the error is only printed and
        // the old bar image stays.
        try {
            Bitmap barBitmap = CodeGenerator.generateBarCode(this, consumeCode, DisplayUtils.dpToPx(171), DisplayUtils.dpToPx(48), false);
            barCodeView.setImageBitmap(barBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The QR image is 177 x 177 dp; a null bitmap also leaves the old image in place.
        Bitmap qrBitmap = CodeGenerator.generateQrCode(consumeCode, DisplayUtils.dpToPx(177), DisplayUtils.dpToPx(177));
        if (qrBitmap != null) {
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    private void refreshCode(boolean refreshing) {
        // Example: a last success at 10000 ms and a call at 11500 ms gives 1500, which is not
        // above 2000, so the toast shows and nothing is requested.
        if (!canRefresh()) {
            ToastUtils.showToast(this, "刷新太频繁，请稍后再尝试刷新");
            clearRefreshing();
            return;
        }

        // ready is false while a code request is in flight or after a 309 poll reply, so the
        // refresh is refused then.
        if (ready) {
            this.refreshing = refreshing;
            startCodeRefresh();
        } else {
            ToastUtils.showToast(this, "消费码正在刷新或使用中，请稍后再尝试刷新");
            clearRefreshing();
        }
    }

    private void clearRefreshing() {
        refreshing = false;
    }

    /**
     * 是否可以刷新
     */
    private boolean canRefresh() {
        return System.currentTimeMillis() - lastRefreshTime > MIN_REFRESH_GAP_MS;
    }

    /**
     * Stops both timers before starting a fresh refresh timer, so polling halts until the next
     * code arrives and restarts it. With delay 0 the first request goes out at once.
     */
    private void startCodeRefresh() {
        if (isFinishing()) {
            return;
        }

        if (paused) {
            stopCodeRefresh();
            stopStatusPolling();
            return;
        }

        stopCodeRefresh();
        stopStatusPolling();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_REFRESH_CODE);
                }
            }
        }, 0, REFRESH_PERIOD_MS);
    }

    private void startStatusPolling() {
        if (isFinishing()) {
            return;
        }

        if (paused) {
            stopCodeRefresh();
            stopStatusPolling();
            return;
        }

        // An existing poll timer is kept, so the repeated calls from every poll reply add no
        // second timer.
        if (pollTimer != null) {
            return;
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MSG_CHECK_STATUS);
                }
            }
        }, 0, POLL_PERIOD_MS);
    }

    private void stopCodeRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void stopStatusPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void requestConsumeCode() {
        CardInfoBean bean = CardInfoStore.getCardInfo(getContext());
        // Skips when no card is stored or ready is false. Otherwise ready stays false until one of
        // the callbacks below sets it back, which blocks overlapping requests from the refresh
        // timer.
        if (bean == null || !ready) {
            clearRefreshing();
            return;
        }
        ready = false;

        Map<String, Object> params = new HashMap<>();
        params.put("cardno", bean.getCardno());
        CardApi.getInstance().getConsumeCode(getContext(), params, refreshing, new HttpCallback<ConsumeCodeBean>() {
            @Override
            public void onError(int code, String msg) {
                ready = true;
                clearRefreshing();
                ToastUtils.showErrorToast(getContext(), code, msg);

                // On error code 41, startCodeRefresh runs again 2 seconds later on the main
                // looper, restarting the cycle with an immediate request.
                if (code == 41) {
                    new Handler(getMainLooper()).postDelayed(() -> retryCodeRefresh(), 2 * 1000);
                }
            }

            private void retryCodeRefresh() {
                startCodeRefresh();
            }

            @Override
            public void onSuccess(ConsumeCodeBean data) {
                ready = true;
                // canRefresh measures its 2 second gap from the time recorded here.
                lastRefreshTime = System.currentTimeMillis();
                onConsumeCodeReceived(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ready = true;
                clearRefreshing();
            }
        });
    }

    private void checkConsumeStatus() {
        CardInfoBean bean = CardInfoStore.getCardInfo(getContext());
        if (bean == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cardno", bean.getCardno());
        // The code on screen is sent with the card number; it can still be empty if the last
        // successful reply carried no code.
        params.put("consumecode", consumeCode);
        /*
         * 轮询消费状态
         *
         * 1、300、302、303 => 根据消费码判断是否需要刷新(消费状态)
         * 2、301 => 支付成功
         * 3、309 => 暂停刷新消费码，继续轮询
         * 4、其他 => 继续轮询
         */
        CardApi.getInstance().checkConsumeCode(getContext(), params, new HttpCallback<CheckConsumeCodeBean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(CheckConsumeCodeBean data) {
                // Sets ready and keeps polling; a second startStatusPolling call from onResponse
                // adds no timer, since an existing poll timer is kept.
                ready = true;
                startStatusPolling();
            }

            @Override
            public void onResponse(int code, String msg, CheckConsumeCodeBean data) {
                super.onResponse(code, msg, data);
                if (code == 0) {
                    ready = true;
                    startStatusPolling();
                } else if (code == 300 || code == 302 || code == 303) {
                    ready = true;
                    if (data == null) {
                        startCodeRefresh();
                    } else if (TextUtils.equals(consumeCode, data.getConsumecode())) {
                        startCodeRefresh();
                    }
                } else if (code == 301) {
                    ready = true;
                    // Clears the stored card info before the paid dialog stops both timers, so
                    // later requests and polls return early until card info is stored again.
                    CardInfoStore.saveCardInfo(getContext(), null);
                    showPaidDialog();
                } else if (code == 309) {
                    // With ready false, each refresh-timer tick returns early in
                    // requestConsumeCode, so the code is kept while polling goes on; a later reply
                    // of another kind sets ready again.
                    ready = false;
                    startStatusPolling();
                } else {
                    ready = true;
                    startStatusPolling();
                }
            }
        });
    }

    private void onConsumeCodeReceived(ConsumeCodeBean data) {
        if (data == null) {
            return;
        }

        // A null code keeps the previous one, which is then drawn again.
        if (data.getConsumecode() != null) {
            consumeCode = data.getConsumecode();
        }

        showPaymentCode();

        // Polling starts only after a code reply has been handled here.
        startStatusPolling();
    }

    private void showPaidDialog() {
        // Stops both timers first so no more polls or requests follow the paid state.
        stopCodeRefresh();
        stopStatusPolling();

        // Built once and reused. It cannot be cancelled by touch or back, so only its button
        // closes it, and that button also leaves the screen.
        if (dialog == null) {
            dialog = new IphoneDialogBuilder(getContext())
                    .setTitle("提示")
                    .setMessage("您已经付款成功")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        onBackPressed();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Runs on the main thread, so the balance view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCardEvent(CardInfoEvent event) {
        updateBalance();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // paused is set before stopping, so any callback that arrives later finds it and keeps the
        // timers off.
        paused = true;
        stopCodeRefresh();
        stopStatusPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timers here ends their threads so they post no more messages to the
        // handler.
        stopCodeRefresh();
        stopStatusPolling();
    }

    @Override
    public void onBackPressed() {
        // A selected fragment that handles back consumes it. Otherwise, with at most one
        // back-stack entry the screen finishes with the dialog_exit animation, and with more the
        // top entry is popped.
        if (selectedFragment != null && selectedFragment.handleBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            ActivityCompat.finishAfterTransition(this);
            overridePendingTransition(0, R.anim.dialog_exit);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    static class MessageHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued; once
         * it is gone, queued messages of both kinds are dropped.
         */
        private WeakReference<PaymentCodeActivity> activityRef;

        MessageHandler(PaymentCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null) {
                removeMessages(MSG_REFRESH_CODE);
                removeMessages(MSG_CHECK_STATUS);
                return;
            }

            // Hands the message to the activity, which runs the request or poll on the handler's
            // thread.
            activityRef.get().dispatchMessage(msg);
        }
    }

    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_CODE:
                requestConsumeCode();
                break;
            case MSG_CHECK_STATUS:
                checkConsumeStatus();
                break;
            default:
                break;
        }
    }

    private Context getContext() {
        return this;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PaymentCodeActivity.class));
        // The dialog_enter animation applies only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.dialog_enter, 0);
        }
    }
}
