/*
 * Shows a canteen-card payment code as a bar code and a QR code, and watches it until a payment
 * goes through. While the screen is resumed, a refresh Timer posts MSG_REFRESH at once and then
 * every 60 s, which fetches a new consume code. Receiving a code starts a check Timer that polls
 * the server every 2 s through MSG_CHECK. canRequest blocks new code requests while a fetch is in
 * flight or while a check response holds it. The check responses decide whether to fetch a new
 * code, keep polling, or open PaySuccessActivity. onPause and onDestroy cancel both timers.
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
import com.dorvizo.employee.utils.AppForegroundUtils;
import com.dorvizo.employee.utils.BrightnessUtils;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CanteenApi;
import unnamed.CodeGenerator;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;

public class PaymentCodeCanteenActivity extends BaseActivity {

  /**
   * Message what values for ActivityHandler. TimerTask runs on the Timer's own thread, so both
   * timers post through handler to reach the main thread.
   */
  private static final int MSG_REFRESH = 0, MSG_CHECK = 1;
  /**
   * Period of the refresh timer. The tips text shows it as 60 seconds.
   */
  private static final int REFRESH_INTERVAL_MS = 60 * 1000;
  private static final int CHECK_INTERVAL_MS = 2 * 1000;
  /**
   * Minimum gap after a fetched code before refreshCode proceeds, and also the retry delay after
   * error 41.
   */
  private static final int COOLDOWN_MS = 2 * 1000;
  private RelativeLayout titleBar;
  private ImageView icon, closeButton, barCodeImage, qrCodeImage;
  private TextView tipsText, codeText, balanceText;
  private ActivityHandler handler;
  private Timer refreshTimer, checkTimer;
  /**
   * The latest code from the server. showConsumeCode draws nothing while it is empty, but
   * checkConsumeCode still sends it.
   */
  private String consumeCode = "";
  //是否强制刷新
  private boolean forceRefresh = false;
  //标记是否可以进行网络请求
  private boolean canRequest = true;
  /**
   * Set in onPause and cleared in onResume. While it is set, both timer starters cancel the timers
   * instead of scheduling them.
   */
  private boolean paused = false;
  /**
   * Set when a code fetch succeeds; canRefreshNow measures the cooldown from it.
   */
  private long lastScanTime = 0;
  /**
   * Null skips code fetches and checks, and makes the balance show 0.
   */
  private CardInfoBean cardInfo = null;

  /**
   * The enter animation is applied only when the context is an Activity.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, PaymentCodeCanteenActivity.class));
    if (context instanceof Activity) {
      ((Activity) context).overridePendingTransition(R.anim.dialog_enter, 0);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_payment_code_employee;
  }

  @Override protected void initViews() {
    titleBar = findViewById(R.id.rl_title);
    icon = findViewById(R.id.iv_icon);
    closeButton = findViewById(R.id.iv_close);
    barCodeImage = findViewById(R.id.iv_bar_code);
    qrCodeImage = findViewById(R.id.iv_qr_code);
    tipsText = findViewById(R.id.tv_tips);
    codeText = findViewById(R.id.tv_code);
    balanceText = findViewById(R.id.tv_balance);
  }

  /**
   * The handler is created here, before onResume starts the timer, because the timer tasks post
   * only when handler is non-null. forceRefresh makes the first fetch a forced one.
   */
  @Override protected void initData() {
    icon.setImageResource(R.drawable.icon_fanka_white);
    titleBar.setBackgroundColor(getResources().getColor(R.color.yellow5));
    updateBalance();
    SessionHelper.refreshSecondCardInfo(getActivityInstance(), null);
    forceRefresh = true;
    handler = new ActivityHandler(this);
    // REFRESH_INTERVAL_MS / 1000 gives 60.
    tipsText.setText(String.format("条形码每%s秒自动更新", REFRESH_INTERVAL_MS / 1000));
  }

  @Override protected void initListeners() {
    closeButton.setOnClickListener(this);
  }

  @Override public void onSingleClick(View v) {
    switch (v.getId()) {
      case R.id.iv_close:
        onBackPressed();
        break;
    }
  }

  /**
   * Called on the main thread by ActivityHandler.
   */
  public void dispatchMessage(Message msg) {
    switch (msg.what) {
      case MSG_REFRESH:
        requestConsumeCode();
        break;
      case MSG_CHECK:
        checkConsumeCode();
        break;
    }
  }

  /**
   * Sets full window brightness. Restarting the refresh timer fetches a code at once each time the
   * screen returns to the foreground.
   */
  @Override protected void onResume() {
    super.onResume();
    BrightnessUtils.setWindowBrightness(this, 255);
    AppForegroundUtils.setAppForeground(getActivityInstance(), true);
    paused = false;
    startRefreshTimer();
  }

  private void updateBalance() {
    cardInfo = SessionHelper.getSecondCardInfo(getActivityInstance());
    SpanUtils.with(balanceText)
        .append(getString(R.string.balance_canteen_card))
        .append("：")
        .append(String.format("¥%s", cardInfo == null ? 0 : DistanceUtils.formatMoney(cardInfo.getTotalmoney().doubleValue())))
        .setTypeface(Typeface.MONOSPACE)
        .create();
  }

  /**
   * Draws the code text, a 171x48 dp bar code and a 177 dp square QR code. If bar code encoding
   * fails, the old bar code image stays and the QR code is still drawn.
   */
  private void showConsumeCode() {
    if (TextUtils.isEmpty(consumeCode)) {
      return;
    }
    codeText.setText(DistanceUtils.formatCardCode(consumeCode, 4));
    try {
      Bitmap bitmap = CodeGenerator.generateBarCode(this, consumeCode, DisplayUtils.dpToPx(171.0F), DisplayUtils.dpToPx(48.0F), false);
      barCodeImage.setImageBitmap(bitmap);
    } catch (WriterException e) {
      e.printStackTrace();
    }
    Bitmap bitmap = CodeGenerator.generateQrCode(consumeCode, DisplayUtils.dpToPx(177.0F), DisplayUtils.dpToPx(177.0F));
    if (bitmap != null) {
      qrCodeImage.setImageBitmap(bitmap);
    }
  }

  /**
   * Refused within COOLDOWN_MS of the last fetched code, or while canRequest is false; otherwise
   * the timer restart fetches at once with the given force flag. For example, 1.5 s after a code
   * arrives, canRefreshNow is false and a toast is shown.
   */
  private void refreshCode(boolean force) {
    if (!canRefreshNow()) {
      ToastUtils.showToast(getActivityInstance(), "刷新太频繁，请稍后再尝试刷新");
      resetRefreshing();
      return;
    }
    if (canRequest) {
      forceRefresh = force;
      startRefreshTimer();
    } else {
      ToastUtils.showToast(getActivityInstance(), "消费码正在刷新或使用中，请稍后再尝试刷新");
      resetRefreshing();
    }
  }

  private void resetRefreshing() {
    forceRefresh = false;
  }

  /**
   * Exactly 2000 ms still counts as too soon; the gap must be strictly greater.
   */
  private boolean canRefreshNow() {
    return System.currentTimeMillis() - lastScanTime > COOLDOWN_MS;
  }

  /**
   * Cancels both timers, so a new fetch also stops polling the old code, then posts the first
   * MSG_REFRESH with no delay. Nothing is scheduled while the activity is finishing or paused.
   */
  private void startRefreshTimer() {
    if (isFinishing()) {
      return;
    }
    if (paused) {
      cancelRefreshTimer();
      cancelCheckTimer();
      return;
    }
    cancelRefreshTimer();
    cancelCheckTimer();
    refreshTimer = new Timer();
    refreshTimer.schedule(new TimerTask() {
      @Override public void run() {
        if (handler != null) {
          handler.sendEmptyMessage(MSG_REFRESH);
        }
      }
    }, 0, REFRESH_INTERVAL_MS);
  }

  private void startCheckTimer() {
    if (isFinishing()) {
      return;
    }
    if (paused) {
      cancelRefreshTimer();
      cancelCheckTimer();
      return;
    }
    // Unlike the refresh timer, an existing poll is kept, so repeated calls from check responses
    // do not stack timers.
    if (checkTimer != null) {
      return;
    }
    checkTimer = new Timer();
    checkTimer.schedule(new TimerTask() {
      @Override public void run() {
        if (handler != null) {
          handler.sendEmptyMessage(MSG_CHECK);
        }
      }
    }, 0, CHECK_INTERVAL_MS);
  }

  /**
   * Timer.cancel stops future runs, but messages already queued to handler can still arrive.
   */
  private void cancelRefreshTimer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  private void cancelCheckTimer() {
    if (checkTimer != null) {
      checkTimer.cancel();
      checkTimer = null;
    }
  }

  private void requestConsumeCode() {
    // Also skipped while a fetch is in flight or after check code 309; canRequest stays false
    // until a callback resets it.
    if (cardInfo == null || !canRequest) {
      resetRefreshing();
      return;
    }

    canRequest = false;
    // forceRefresh is sent as it stands; resetRefreshing in onError and onFinish sets it back to
    // false after the call.
    CanteenApi.getInstance().getConsumeCode(getActivityInstance(), cardInfo.getCardno(), forceRefresh, new SimpleApiCallback<ConsumeCodeBean>() {
      @Override public void onSuccess(ConsumeCodeBean consumeCodeBean) {
        canRequest = true;
        // Starts the cooldown that canRefreshNow checks.
        lastScanTime = System.currentTimeMillis();
        onConsumeCodeReceived(consumeCodeBean);
      }

      @Override public void onError(int code, String errorMessage) {
        canRequest = true;
        resetRefreshing();
        ToastUtils.showErrorToast(getActivityInstance(), code, errorMessage);
        //错误码41时，2秒后自动重新获取消费码
        if (code == 41) {
          // Retries through a main-looper Handler after COOLDOWN_MS. The retry goes through
          // startRefreshTimer, which fetches at once unless the screen is paused or finishing.
          new Handler(getMainLooper()).postDelayed(this::retryRefresh, COOLDOWN_MS);
        }
      }

      @Override public void onFinish() {
        super.onFinish();
        canRequest = true;
        resetRefreshing();
      }

      /**
       * 2秒后可以尝试重新扫码
       */
      private void retryRefresh() {
        startRefreshTimer();
      }
    });
  }

  /**
   * Polls whether the current code has been used. It is skipped without a card, and it still runs
   * when consumeCode is empty.
   */
  private void checkConsumeCode() {
    if (cardInfo == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("cardno", cardInfo.getCardno());
    params.put("consumecode", consumeCode);
    CanteenApi.getInstance().checkConsumeCode(getActivityInstance(), params, new SimpleApiCallback<CheckConsumeCodeBean>() {
      @Override public void onSuccess(CheckConsumeCodeBean responseBean) {
        canRequest = true;
        // Has no effect while the check timer is running; polling continues on the existing timer.
        startCheckTimer();
      }

      @Override public void onFailure(int code, String errorMessage, CheckConsumeCodeBean responseBean) {
        super.onFailure(code, errorMessage, responseBean);
        switch (code) {
          // These codes fetch a new code. When the response names a code, the fetch happens only
          // if that code matches the one on screen, so a reply about an older code is ignored.
          case 300:
          case 302:
          case 303:
            canRequest = true;
            if (responseBean == null) {
              startRefreshTimer();
            } else {
              if (TextUtils.equals(consumeCode, responseBean.getConsumecode())) {
                startRefreshTimer();
              }
            }
            break;
          case 301:
            canRequest = true;
            // Reloads the cached card info, then opens the success screen.
            SessionHelper.refreshSecondCardInfo(getActivityInstance(), null);
            onCheckResult(responseBean);
            break;
          case 309:
            // Blocks new code fetches while polling goes on; only a later check response sets
            // canRequest back to true.
            canRequest = false;
            startCheckTimer();
            break;
          default:
            canRequest = true;
            startCheckTimer();
            break;
        }
      }

      // Errors leave canRequest and the timers unchanged, so the periodic check keeps polling.
      @Override public void onError(int code, String errorMessage) {

      }
    });
  }

  private void onConsumeCodeReceived(ConsumeCodeBean consumeCodeBean) {
    // A null bean leaves the current code on screen and starts no polling.
    if (consumeCodeBean == null) {
      return;
    }
    consumeCode = consumeCodeBean.getConsumecode();
    showConsumeCode();
    startCheckTimer();
  }

  private void onCheckResult(CheckConsumeCodeBean responseBean) {
    cancelRefreshTimer();
    cancelCheckTimer();
    // Both timers stop first, so nothing fires from this screen after it opens the success screen.
    // An empty response passes -1 as the amount.
    SessionHelper.startPaySuccess(getActivityInstance(), PaySuccessActivity.WAY_PAY, responseBean == null ? -1.0 : responseBean.getMoney().doubleValue());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetCardEvent(WrapperCardInfoEvent event) {
    // Only canteen card events update the balance.
    if (event.getCardType() == WrapperCardInfoEvent.TYPE_CANTEEN) {
      updateBalance();
    }
  }

  /**
   * Once paused is set, a pending error-41 retry cannot reschedule the timers.
   */
  @Override protected void onPause() {
    AppForegroundUtils.setAppForeground(getActivityInstance(), false);
    paused = true;
    cancelRefreshTimer();
    cancelCheckTimer();
    super.onPause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The null checks make these calls do nothing when onPause already cancelled the timers.
    cancelRefreshTimer();
    cancelCheckTimer();
  }

  @Override public void onBackPressed() {
    // selectedFragment comes from BaseActivity. When no fragment consumes back and the back stack
    // has at most one entry, the activity finishes with the exit animation; otherwise the top
    // entry is popped.
    if (!(this.selectedFragment != null && this.selectedFragment.handleBackPressed())) {
      if (this.getSupportFragmentManager().getBackStackEntryCount() <= 1) {
        ActivityCompat.finishAfterTransition(this);
        overridePendingTransition(0, R.anim.dialog_exit);
      } else {
        this.getSupportFragmentManager().popBackStack();
      }
    }
  }

  @Override protected int getEventBusMode() {
    return RegisterConstants.ON_CREATE;
  }

  @Override protected int getStatusBarColor() {
    return R.color.transparent;
  }

  /**
   * Static, with a weak reference, so queued messages do not hold the activity. Once the activity
   * has been collected, queued refresh and check messages are dropped.
   */
  static class ActivityHandler extends Handler {
    private WeakReference<PaymentCodeCanteenActivity> activityRef;

    ActivityHandler(PaymentCodeCanteenActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (activityRef.get() != null) {
        activityRef.get().dispatchMessage(msg);
      } else {
        removeMessages(MSG_REFRESH);
        removeMessages(MSG_CHECK);
      }
    }
  }
}
