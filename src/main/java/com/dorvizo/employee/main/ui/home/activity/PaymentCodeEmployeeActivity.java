/*
 * Shows the employee-card payment code as digits, a barcode and a QR code, gets a new code on a
 * fixed period, and polls the server to learn whether the code has been used. Two java.util.Timer
 * objects only post messages to a weakly held Handler, and dispatchMessage turns those messages
 * into the API calls. The refresh timer fires at once and then every 60 s to call
 * requestConsumeCode. A received code is drawn and starts the check timer, which polls every 2 s
 * until a result code says to get a new code, show the pay result or keep waiting. The requestIdle
 * and paused flags are shared by both paths: they keep requests from overlapping and stop all
 * timers while the screen is paused.
 */
package com.dorvizo.employee.main.ui.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.WriterException;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.CheckConsumeCodeBean;
import com.dorvizo.employee.main.modle.bean.my.ConsumeCodeBean;
import com.dorvizo.employee.main.modle.event.WrapperCardInfoEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.BrightnessUtils;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.AppForegroundUtils;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi;
import unnamed.CodeGenerator;

/**
 * 员工卡付款码
 */
public class PaymentCodeEmployeeActivity extends BaseActivity {

    /** 刷新条码时间间隔(ms) */
    private static final int CODE_REFRESH_MS = 60 * 1000;

    /** 刷新失败重试时间间隔(ms) */
    private static final int RETRY_INTERVAL_MS = 2 * 1000;
    /** 支付结果轮询时间间隔(ms) */
    private static final int CHECK_INTERVAL_MS = 2 * 1000;

    /**
     * Message codes for the handler: each timer posts one of them, and dispatchMessage routes it
     * to the matching request.
     */
    private static final int MSG_REFRESH_CODE = 0;
    private static final int MSG_CHECK_CODE = 1;

    private RelativeLayout titleLayout;
    private ImageView logoView;
    private ImageView closeView;
    private ImageView barCodeView;
    private ImageView qrCodeView;
    private TextView tipsView;
    private TextView codeView;
    private TextView balanceView;

    /**
     * Each timer is created anew on every start and set to null on every stop, so null means not
     * running; startCheckTimer depends on this to avoid a second polling timer.
     */
    private Timer refreshTimer;
    private Timer checkTimer;
    /**
     * Created in initData; the timer tasks skip posting while this is still null.
     */
    private ActivityHandler handler;

    /**
     * Last code received from the server, both drawn on screen and sent when polling; it stays
     * empty until the first successful request, and refreshCode draws nothing while it is empty.
     */
    private String consumeCode = "";
    /**
     * Passed to getConsumeCode as its force argument; initData sets it true for the first request,
     * and resetRequesting clears it after each request ends.
     */
    private boolean forceRefresh = false;
    /**
     * False while a code request is in flight or while polling returns 309; requestConsumeCode
     * returns early when it is false, so only one code request runs at a time.
     */
    private boolean requestIdle = true;
    /**
     * Set in onPause and cleared in onResume; while it is true, both start methods cancel the
     * timers instead of scheduling them.
     */
    private boolean paused = false;

    /**
     * Time of the last successful code request, which canRefresh uses to rate-limit manual
     * refreshes.
     */
    private long lastConsumeTime = 0L;

    private CardInfoBean cardInfo = null;

    /**
     * Holds the activity weakly so that queued messages do not keep a closed screen alive; once
     * the activity is gone, pending refresh and check messages are dropped.
     */
    static class ActivityHandler extends Handler {

        private WeakReference<PaymentCodeEmployeeActivity> activityRef;

        ActivityHandler(PaymentCodeEmployeeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                removeMessages(MSG_REFRESH_CODE);
                removeMessages(MSG_CHECK_CODE);
                return;
            } else
                activityRef.get().dispatchMessage(msg);
        }
    }

    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_CODE: // 定时刷新消费码
                requestConsumeCode();
                break;
            case MSG_CHECK_CODE: // 检查支付结果
                checkConsumeCode();
                break;
            default:
                break;
        }
    }

    /**
     * Start activity.
     *
     * @param context the context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PaymentCodeEmployeeActivity.class);
        context.startActivity(intent);
        // Only an Activity can override its transition; from any other context the screen opens
        // with the default animation.
        if (context instanceof Activity) {
            //custom enter animation, no exit animation
            ((Activity) context).overridePendingTransition(R.anim.dialog_enter, 0);
        }
    }

    @Override
    protected void initViews() {
        titleLayout = findViewById(R.id.rl_title);
        logoView = findViewById(R.id.iv_icon);
        closeView = findViewById(R.id.iv_close);
        barCodeView = findViewById(R.id.iv_bar_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
        tipsView = findViewById(R.id.tv_tips);
        codeView = findViewById(R.id.tv_code);
        balanceView = findViewById(R.id.tv_balance);
    }

    @Override
    protected void initData() {
        logoView.setImageResource(R.drawable.icon_ygk_white);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.black_222));

        // Shows the cached balance at once; onGetCardEvent redraws it each time an employee-card
        // event arrives.
        refreshBalance();
        SessionHelper.refreshFirstCardInfo(getActivityInstance(), null);
        // Makes the first request, which onResume triggers, ask the server for a new code.
        forceRefresh = true;
        handler = new ActivityHandler(this);
        // CODE_REFRESH_MS / 1000 gives 60, so the tip reads that the code updates every 60
        // seconds.
        tipsView.setText(String.format("条形码每%s秒自动更新", CODE_REFRESH_MS / 1000));
    }

    @Override
    protected void initListeners() {
        closeView.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the window brightness to the maximum value, 255, while this screen is in front.
        BrightnessUtils.setWindowBrightness(this, 255);
        AppForegroundUtils.setAppForeground(getActivityInstance(), true);
        paused = false;
        // Starts both paths from scratch: the refresh timer fires at once, so returning to the
        // screen always fetches a new code.
        startRefreshTimer();
    }

    /**
     * 刷新账户余额
     */
    private void refreshBalance() {
        // Null when no card is cached; the balance line then shows ¥0.
        cardInfo = SessionHelper.getFirstCardInfo(getActivityInstance());

        SpanUtils.with(balanceView)
                .append(getString(R.string.balance_employee_card)).append("：")
                .append(String.format("¥%s", cardInfo == null ? 0 : DistanceUtils.formatMoney(cardInfo.getTotalmoney().doubleValue())))
                .setTypeface(Typeface.MONOSPACE)
                .create();
    }

    /**
     * 刷新消费码
     */
    private void refreshCode() {
        // Before the first code arrives there is nothing to draw, and the views keep their layout
        // defaults.
        if (TextUtils.isEmpty(consumeCode)) return;
        codeView.setText(DistanceUtils.formatCardCode(consumeCode, 4));
        // If barcode encoding fails, the previous barcode image stays in place while the text and
        // the QR code still update.
        try {
            Bitmap barBitmap = CodeGenerator.generateBarCode(this, consumeCode, DisplayUtils.dpToPx(171), DisplayUtils.dpToPx(48),false);
            barCodeView.setImageBitmap(barBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        Bitmap qrBitmap = CodeGenerator.generateQrCode(consumeCode, DisplayUtils.dpToPx(177), DisplayUtils.dpToPx(177));
        // A null QR bitmap likewise leaves the old image showing.
        if (null != qrBitmap) qrCodeView.setImageBitmap(qrBitmap);

    }

    /**
     * 请求消费码
     * @param force 是否强制刷新
     */
    private void requestCode(boolean force) {
        // Rejects a refresh within 2 s of the last successful code; for example, a tap 1500 ms
        // later gives 1500 > 2000, which is false, so only the toast is shown.
        if (!canRefresh()) {
            ToastUtils.showToast(this, "刷新太频繁，请稍后再尝试刷新");
            resetRequesting();
            return;
        }

        // Only when no request is in flight does it store the force flag and restart the refresh
        // timer; that timer fires at once and stops polling of the old code.
        if (requestIdle) {
            forceRefresh = force;
            startRefreshTimer();
        } else {
            ToastUtils.showToast(this, "消费码正在刷新或使用中，请稍后再尝试刷新");
            resetRequesting();
        }
    }

    /**
     * 重置请求消费码接口时的状态
     */
    private void resetRequesting() {
        forceRefresh = false;
    }

    /**
     * 是否可以进行刷新，请求消费码接口前判断是否可以刷新（以防用户点击过于频繁的情况）
     *
     * @return boolean boolean
     */
    private boolean canRefresh() {
        long currentTime = System.currentTimeMillis();
        // Strictly greater than: a request exactly 2000 ms after the last success is still
        // refused.
        return currentTime - lastConsumeTime > CHECK_INTERVAL_MS;
    }

    private void startRefreshTimer() {
        // No timers are started once the activity is finishing.
        if (isFinishing()) return;
        // A start that arrives after onPause, for example from a late network callback, cancels
        // both timers instead of starting one.
        if (paused) {
            stopRefreshTimer();
            stopCheckTimer();
            return;
        }
        // Cancels both timers first, so only one refresh timer exists and polling of the old code
        // stops until a new code arrives.
        stopRefreshTimer();
        stopCheckTimer();
        refreshTimer = new Timer();
        // A delay of 0 and then a period of CODE_REFRESH_MS gives one request now and one each
        // minute after.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so they only post to the handler and
                // leave the work to dispatchMessage.
                if (null != handler) handler.sendEmptyMessage(MSG_REFRESH_CODE);
            }
        }, 0, CODE_REFRESH_MS);
    }

    private void startCheckTimer() {

        if (isFinishing()) return;
        if (paused) {
            stopRefreshTimer();
            stopCheckTimer();
            return;
        }
        // Polling is already running; the callbacks call this after every check, so this return
        // keeps a single 2 s timer instead of adding another.
        if (checkTimer != null) return;
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != handler) handler.sendEmptyMessage(MSG_CHECK_CODE);
            }
        }, 0, CHECK_INTERVAL_MS);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * 请求消费码
     */
    private void requestConsumeCode() {
        // Reads the cached card on every tick; with no card, or with a request already in flight,
        // it skips this tick and clears the force flag.
        CardInfoBean cardInfoBean = SessionHelper.getFirstCardInfo(getActivityInstance());
        if (cardInfoBean == null || !requestIdle) {
            resetRequesting();
            return;
        }

        // Marks a request as in flight until one of the callbacks sets the flag back.
        requestIdle = false;
        Map<String, Object> map = new HashMap<>();
        map.put("cardno", cardInfoBean.getCardno());

        // forceRefresh is read here, when the request is sent, so a flag set earlier by
        // requestCode or initData applies to this request.
        StaffApi.getInstance().getConsumeCode(getActivityInstance(), map, forceRefresh, new SimpleApiCallback<ConsumeCodeBean>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                requestIdle = true;
                resetRequesting();
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMessage);
                // Only error code 41 schedules a retry, 2 s later on the main looper, by
                // restarting the refresh timer; after any other error the code waits for the next
                // minute tick.
                if (errorCode == 41) {
                    new Handler(getMainLooper()).postDelayed(() -> scheduleRefresh(), RETRY_INTERVAL_MS);
                }
            }

            private void scheduleRefresh() {
                startRefreshTimer();
            }

            @Override
            public void onSuccess(ConsumeCodeBean consumeCodeBean) {
                requestIdle = true;
                // Starts the 2 s window that canRefresh measures.
                lastConsumeTime = System.currentTimeMillis();
                onCodeReceived(consumeCodeBean);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Also clears the in-flight flag and the force flag here, so neither outlives the
                // request.
                requestIdle = true;
                resetRequesting();
            }
        });
    }

    /**
     * 轮询获取消费码结果<br/>
     * 消费成功则显示支付成功界面<br/>
     * 其它错误情况，则根据错误码情况进行相应处理
     */
    private void checkConsumeCode() {
        // With no cached card the poll is skipped, but the timer keeps ticking.
        CardInfoBean cardInfoBean = SessionHelper.getFirstCardInfo(getActivityInstance());
        if (cardInfoBean == null) return;

        Map<String, Object> map = new HashMap<>();
        map.put("cardno", cardInfoBean.getCardno());
        // Checks the code that is currently on screen.
        map.put("consumecode", consumeCode);

        StaffApi.getInstance().checkConsumeCode(getActivityInstance(), map, new SimpleApiCallback<CheckConsumeCodeBean>() {
            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(CheckConsumeCodeBean consumeCodeBean) {
                requestIdle = true;
                // startCheckTimer returns at once because the check timer is still set, so polling
                // simply goes on at 2 s.
                startCheckTimer(); // 继续轮询直到返回其他 Code
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, CheckConsumeCodeBean data) {
                super.onFailure(errorCode, errorMessage, data);
                // For 300, 302 and 303 a new code is fetched, unless the response names a
                // different code than the one shown; in that case nothing changes and polling
                // continues.
                switch (errorCode) {
                    case 300:
                    case 302:
                    case 303:
                        requestIdle = true;
                        if (data == null) { // 更新消费码
                            // Restarting the refresh timer cancels polling and fetches a code at
                            // once.
                            startRefreshTimer();
                        } else if (TextUtils.equals(consumeCode, data.getConsumecode())) { // Code 相同，更新消费码
                            startRefreshTimer();
                        }
                        break;
                    case 301:
                    case 305:
                        requestIdle = true;
                        // 301 and 305 end the flow: the card is reloaded for the new balance and
                        // the result screen opens, with 301 mapped to WAY_PAY and 305 to
                        // WAY_RECHARGE.
                        SessionHelper.refreshFirstCardInfo(getActivityInstance(), null);
                        showPayResult(errorCode != 301 ? PaySuccessActivity.WAY_RECHARGE : PaySuccessActivity.WAY_PAY, data);
                        break;
                    case 309: // 继续轮询，期间不允许刷新消费码
                        // While 309 comes back, requestIdle stays false, so each refresh tick
                        // returns early and the code shown is kept.
                        requestIdle = false;
                        startCheckTimer();
                        break;
                    // 任何未处理的错误码，都继续轮询
                    default:
                        // Any other code keeps polling, and code refreshes are allowed again.
                        requestIdle = true;
                        startCheckTimer();
                        break;
                }
            }
        });
    }

    /**
     * 获取消费码时回调
     *
     * @param consumeCodeBean the consume code bean
     */
    private void onCodeReceived(ConsumeCodeBean consumeCodeBean) {
        // A null body leaves the old code and the timers as they are.
        if (consumeCodeBean == null) return;

        // A null code keeps the previous one, which is then redrawn and polled again.
        if (consumeCodeBean.getConsumecode() != null) consumeCode = consumeCodeBean.getConsumecode();
        refreshCode();
        // Starts polling the new code, while the refresh timer keeps running alongside it.
        startCheckTimer();
    }

    /**
     * 显示支付结果
     *
     * @param successWay      支付成功渠道
     * @param checkResultBean 支付结果
     */
    private void showPayResult(@PaySuccessActivity.SuccessWay int successWay, CheckConsumeCodeBean checkResultBean) {
        // Stops both timers, so no further request or poll runs behind the result screen.
        stopRefreshTimer();
        stopCheckTimer();

        // When the result carries no data, -1 is passed as the amount.
        SessionHelper.startPaySuccess(getActivityInstance(), successWay, checkResultBean == null ? -1 : checkResultBean.getMoney().doubleValue());
    }

    /**
     * 卡信息事件回调
     *
     * @param event the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCardEvent(WrapperCardInfoEvent event) {
        // Only employee-card events change this balance.
        if (event.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE) {
            refreshBalance();
        }
    }

    @Override
    protected void onPause() {
        AppForegroundUtils.setAppForeground(getActivityInstance(), false);
        // paused is set before the timers stop, so any callback that later calls a start method
        // cancels the timers instead of scheduling them.
        paused = true;
        stopRefreshTimer();
        stopCheckTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timers here as well; messages already queued are dropped by the handler once
        // its weak reference clears.
        stopRefreshTimer();
        stopCheckTimer();
    }

    @Override
    public void onBackPressed() {
        // selectedFragment gets the first chance to handle back; otherwise the activity finishes
        // with an exit animation when at most one back-stack entry remains, or pops one entry.
        if (selectedFragment == null || !selectedFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                ActivityCompat.finishAfterTransition(this);
                // dialog_exit pairs with the dialog_enter animation that start sets.
                overridePendingTransition(0, R.anim.dialog_exit);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_code_employee;
    }

    @Override
    protected int getEventBusMode() {
        // Chooses the base class's ON_CREATE event-bus mode, which onGetCardEvent depends on.
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }
}
