/*
 * Static helpers around the signed-in session, all sharing the app preferences held by PrefsUtils.
 * Member info, two card snapshots and store info are kept there as JSON strings, and tokens as
 * plain strings. The refresh methods fetch each snapshot from the network, store it or blank it,
 * then either forward the result to the caller's callback or post an EventBus event so screens
 * re-read the getters. Logout and cache clearing blank these keys, and logout notifies the server
 * first. Two static dialog fields make sure that at most one login prompt and one lock prompt are
 * kept at a time.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorvizo.employee.MyApplication;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.errand.StoreBean;
import com.dorvizo.employee.main.modle.bean.main.UTokenBean;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.modle.event.ErrandStoreInfoEvent;
import com.dorvizo.employee.main.modle.event.UpdateMyInfoEvent;
import com.dorvizo.employee.main.modle.event.WrapperCardInfoEvent;
import com.dorvizo.employee.main.ui.errand.activity.ErrandLoginActivity;
import com.dorvizo.employee.main.ui.home.activity.PaySuccessActivity;
import com.dorvizo.employee.main.ui.main.activity.LoginActivity;
import com.dorvizo.employee.main.ui.main.activity.ScreenLockActivity;
import com.dorvizo.employee.net.net_modle.OpenTokenBean;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.ActivityUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class SessionHelper {
    
    /**
     * Simple name of the runtime class; it is an instance field, so the static methods here cannot
     * use it.
     */
    protected String tag = this.getClass().getSimpleName();
    
    /**
     * Any exception is only logged, including a failed cast when the context is not an Activity.
     * The isFinishOther flag reaches the login screen as a Bundle extra.
     */
    public static void startLoginActivity(Context context, boolean isFinishOther) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFinishOther", isFinishOther);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void startErrandLogin(Context context) {
        try {
            NavigationUtils.startActivity(context, ErrandLoginActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults needFinish to true.
     */
    public static void startPaySuccess(Context context, @PaySuccessActivity.SuccessWay int successWay, double payPrice) {
        startPaySuccess(context, successWay, payPrice, true);
    }
    
    /**
     * The keys successWay and payPrice are the extras the success screen receives; needFinish is
     * passed to NavigationUtils unchanged.
     */
    public static void startPaySuccess(Context context, @PaySuccessActivity.SuccessWay int successWay, double payPrice, boolean needFinish) {
        Bundle bundle = new Bundle();
        bundle.putInt("successWay", successWay);
        bundle.putDouble("payPrice", payPrice);
        NavigationUtils.startActivity(context, PaySuccessActivity.class, bundle, needFinish);
    }
    
    /**
     * A missing or empty stored string gives null rather than an empty bean; otherwise Gson
     * rebuilds the JSON saved by refreshMemberInfo.
     */
    public static MemberInfoBean getMemberInfo(Context context) {
        String memberInfo = PrefsUtils.getInstance(context).getMemberInfo();
        if (TextUtils.isEmpty(memberInfo)) {
            return null;
        }
        return new Gson().fromJson(memberInfo, MemberInfoBean.class);
    }
    
    /**
     * Reads what refreshFirstCardInfo saved, where an empty card is stored as "", so that case
     * comes back as null.
     */
    public static CardInfoBean getFirstCardInfo(Context context) {
        String cardInfo = PrefsUtils.getInstance(context).getFirstCardInfo();
        if (TextUtils.isEmpty(cardInfo)) {
            return null;
        }
        return new Gson().fromJson(cardInfo, CardInfoBean.class);
    }
    
    /**
     * Same as getFirstCardInfo, but for the separate key written by refreshSecondCardInfo.
     */
    public static CardInfoBean getSecondCardInfo(Context context) {
        String cardInfo = PrefsUtils.getInstance(context).getSecondCardInfo();
        if (TextUtils.isEmpty(cardInfo)) {
            return null;
        }
        return new Gson().fromJson(cardInfo, CardInfoBean.class);
    }
    
    /**
     * Blanks the user token, member info, first card and extra info, then calls logout to blank
     * the login token and store info. The second card snapshot is not touched here.
     */
    public static void clearUserCache(Context context) {
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        prefsUtils.setUToken("");
        prefsUtils.setMemberInfo("");
        prefsUtils.setFirstCardInfo("");
        prefsUtils.setUserExtraInfo("");
        logout(context);
    }
    
    public static void logout(Context context) {
        // Must run before the login token is blanked: notifyRemoteLogout returns early when no
        // login token is stored, so swapping these steps would skip the server call.
        notifyRemoteLogout(context);
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        prefsUtils.setLoginToken("");
        prefsUtils.setStoreInfo("");
    }
    
    /**
     * Sends the server logout only while a login token is still stored.
     */
    private static void notifyRemoteLogout(Context context) {
        if (!hasLoginToken(context)) {
            return;
        }
        //账号退出登录
        AccountApi.getInstance().loginOut(context, false, null);
    }
    
    /**
     * True only when a non-empty user token string is stored and it parses to a non-null bean.
     */
    public static boolean hasUserToken(Context context) {
        return getUToken(context) != null;
    }
    
    /**
     * A null context falls back to the application instance, so this works from code that has no
     * Context at hand.
     */
    public static OpenTokenBean getOpenToken(Context context) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        String openTokenStr = prefsUtils.getOpenToken();
        if (TextUtils.isEmpty(openTokenStr)) {
            return null;
        }
        
        return new Gson().fromJson(openTokenStr, OpenTokenBean.class);
    }
    
    public static UTokenBean getUToken(Context context) {
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        String uTokenStr = prefsUtils.getUToken();
        if (TextUtils.isEmpty(uTokenStr)) {
            return null;
        }
        
        return new Gson().fromJson(uTokenStr, UTokenBean.class);
    }
    
    /**
     * Checks the plain login token, which is separate from the JSON user token checked by
     * hasUserToken; logout blanks only this one.
     */
    public static boolean hasLoginToken(Context context) {
        return !TextUtils.isEmpty(getStoredToken(context));
    }
    
    public static String getStoredToken(Context context) {
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        return prefsUtils.getLoginToken();
    }
    
    public static StoreBean getStoreInfo(Context context) {
        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        String storeInfo = prefsUtils.getStoreInfo();
        if (TextUtils.isEmpty(storeInfo)) {
            return null;
        }
        return new Gson().fromJson(storeInfo, StoreBean.class);
    }
    
    /**
     * Fetches the store with an empty parameter map. On success the JSON is saved; on failure an
     * error toast is shown and the snapshot is blanked. Either result goes to the callback when
     * one is given; otherwise an ErrandStoreInfoEvent is posted so listeners can re-read
     * getStoreInfo. onStart and onFinish are forwarded after the base handling.
     */
    public static void refreshStoreInfo(Context context, boolean needLoading, CodeMessageCallback callback) {
        AccountApi.getInstance().getStore(context, new HashMap(), needLoading, new SimpleCodeMessageCallback<StoreBean>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
            
            // Left empty and does not call the base method, so the caller's callback hears nothing
            // from this path.
            @Override
            public void onError(String code, String error) {
                //nothing to do
            }
            
            @Override
            public void onFailure(String code, String error, StoreBean content) {
                super.onFailure(code, error, content);
                ToastUtils.showErrorToast(context, code, error);
                PrefsUtils.getInstance(context).setStoreInfo("");
                if (callback != null) {
                    callback.onFailure(code, error, content);
                } else {
                    EventBus.getDefault().post(new ErrandStoreInfoEvent());
                }
            }
            
            @Override
            public void onSuccess(StoreBean content) {
                PrefsUtils.getInstance(context).setStoreInfo(new Gson().toJson(content));
                if (callback != null) {
                    // The callback gets the JSON string, not the bean.
                    callback.onSuccess(new Gson().toJson(content));
                } else {
                    EventBus.getDefault().post(new ErrandStoreInfoEvent());
                }
            }
        });
    }
    
    /**
     * Same pattern as refreshStoreInfo, but for member info: the JSON is saved on success and
     * blanked on failure. Without a callback, an UpdateMyInfoEvent is posted.
     */
    public static void refreshMemberInfo(Context context, ApiCallback callback) {
        StaffApi2.getInstance().getMyInfo(context, new SimpleApiCallback<MemberInfoBean>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
            
            @Override
            public void onError(int code, String message) {
                //nothing to do
            }
            
            @Override
            public void onFailure(int code, String message, MemberInfoBean data) {
                super.onFailure(code, message, data);
                ToastUtils.showErrorToast(context, code, message);
                PrefsUtils.getInstance(context).setMemberInfo("");
                if (callback != null) {
                    callback.onFailure(code, message, data);
                } else {
                    // The false argument marks a failed refresh; success posts the no-argument
                    // form.
                    EventBus.getDefault().post(new UpdateMyInfoEvent(false));
                }
            }
            
            @Override
            public void onSuccess(MemberInfoBean data) {
                PrefsUtils.getInstance(context).setMemberInfo(new Gson().toJson(data));
                if (callback != null) {
                    callback.onSuccess(new Gson().toJson(data));
                } else {
                    EventBus.getDefault().post(new UpdateMyInfoEvent());
                }
            }
        });
    }
    
    /**
     * Differs from the two refreshers above. Without a callback, onFinish posts
     * WrapperCardInfoEvent(0, null) and success posts a second event carrying the re-read card.
     * The failure toast is shown only when no callback is given, and base onFailure runs after the
     * local handling.
     */
    public static void refreshFirstCardInfo(Context context, ApiCallback<CardInfoBean> callback) {
        StaffApi.getInstance().getMyCard(context, new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                } else {
                    // Index 0 marks the first card in the event; refreshSecondCardInfo uses 1.
                    EventBus.getDefault().post(new WrapperCardInfoEvent(0, null));
                }
            }
            
            @Override
            public void onError(int code, String message) {
                //nothing to do
            }
            
            @Override
            public void onFailure(int code, String message, CardInfoBean data) {
                PrefsUtils.getInstance(context).setFirstCardInfo("");
                if (callback != null) {
                    callback.onFailure(code, message, data);
                } else {
                    ToastUtils.showErrorToast(context, code, message);
                }
                super.onFailure(code, message, data);
            }
            
            @Override
            public void onSuccess(CardInfoBean data) {
                // A null card, or one for which isEmptyCard is true, is stored as "".
                // getFirstCardInfo then returns null, and that null is what the callback or event
                // receives.
                PrefsUtils.getInstance(context).setFirstCardInfo(data != null && !data.isEmptyCard() ? new Gson().toJson(data) : "");
                if (callback != null) {
                    // Reads back from preferences, so the caller gets exactly what later reads
                    // will see, not the raw response bean.
                    callback.onSuccess(getFirstCardInfo(context));
                } else {
                    EventBus.getDefault().post(new WrapperCardInfoEvent(0, getFirstCardInfo(context)));
                }
            }
        });
    }
    
    /**
     * Mirrors refreshFirstCardInfo using CanteenApi, the second-card key and event index 1.
     */
    public static void refreshSecondCardInfo(Context context, ApiCallback<CardInfoBean> callback) {
        CanteenApi.getInstance().getMyCard(context, new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                } else {
                    EventBus.getDefault().post(new WrapperCardInfoEvent(1, null));
                }
            }
            
            @Override
            public void onError(int code, String message) {
                //nothing to do
            }
            
            @Override
            public void onFailure(int code, String message, CardInfoBean data) {
                PrefsUtils.getInstance(context).setSecondCardInfo("");
                if (callback != null) {
                    callback.onFailure(code, message, data);
                } else {
                    ToastUtils.showErrorToast(context, code, message);
                }
                super.onFailure(code, message, data);
            }
            
            @Override
            public void onSuccess(CardInfoBean data) {
                PrefsUtils.getInstance(context).setSecondCardInfo(data != null && !data.isEmptyCard() ? new Gson().toJson(data) : "");
                if (callback != null) {
                    callback.onSuccess(getSecondCardInfo(context));
                } else {
                    EventBus.getDefault().post(new WrapperCardInfoEvent(1, getSecondCardInfo(context)));
                }
            }
        });
    }
    
    /**
     * Shared by both login prompts, so opening either one dismisses whichever is open. It keeps
     * the Activity that built it referenced until replaced.
     */
    private static IphoneAlertDialog loginDialog;
    
    /**
     * Only an Activity that passes isValidContext gets a dialog; any other context is ignored.
     * Both buttons dismiss and open the login screen with isFinishOther true, and back or outside
     * taps cannot cancel it.
     */
    public static void showLoginRequiredDialog(Context context) {
        try {
            if (context instanceof Activity && ActivityUtils.isValidContext(context)) {
                dismissDialogSafely(loginDialog);
                loginDialog = new IphoneDialogBuilder(context)
                        .setTitleText("提示")
                        .setMessageText("您还没有登录，请先登录！")
                        .setPositiveText("确定", (dialog, which) -> {
                            dialog.dismiss();
                            startLoginActivity(context, true);
                        })
                        .setNegativeText("取消", (dialog, which) -> {
                            dialog.dismiss();
                            startLoginActivity(context, true);
                        })
                        .getDialog();
                loginDialog.setCancelable(false);
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shares loginDialog with showLoginRequiredDialog. Here the cancel button only dismisses, and
     * confirm opens the store login screen.
     */
    public static void showStoreLoginRequiredDialog(Context context) {
        try {
            if (context instanceof Activity && ActivityUtils.isValidContext(context)) {
                dismissDialogSafely(loginDialog);
                loginDialog = new IphoneDialogBuilder(context)
                        .setTitleText("提示")
                        .setMessageText("您还没有登录门店账号，请先登录！")
                        .setPositiveText("确定", (dialog, which) -> {
                            dialog.dismiss();
                            startErrandLogin(context);
                        })
                        .setNegativeText("取消", (dialog, which) -> dialog.dismiss())
                        .getDialog();
                loginDialog.setCancelable(false);
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Kept apart from loginDialog so a lock prompt and a login prompt do not replace each other.
     */
    private static IphoneAlertDialog lockDialog;
    
    /**
     * Returns early if a lock dialog is already showing for this same Activity, so repeated calls
     * do not rebuild it. The dialog's context is unwrapped one level when it is a ContextWrapper
     * before comparing.
     */
    public static void showLockScreenDialog(Context context) {
        try {
            if (context instanceof Activity && ActivityUtils.isValidContext(context)) {
                if (lockDialog != null && lockDialog.isShowing()) {
                    Context tmpContext = lockDialog.getContext();
                    if (tmpContext instanceof ContextWrapper) {
                        if (context == ((ContextWrapper) tmpContext).getBaseContext())
                            return;
                    } else {
                        if (context == tmpContext)
                            return;
                    }
                }
                dismissDialogSafely(lockDialog);
                // When this Activity is not on top, the old dialog has already been dismissed and
                // no new one is shown.
                if (ActivityStack.getInstance().isActivityOnTop((Activity) context)) {
                    lockDialog = new IphoneDialogBuilder(context)
                            .setTitleText("提示")
                            .setMessageText("因您长时间未操作，请验证登录密码！")
                            .setPositiveText("确定", (dialog, which) -> {
                                dialog.dismiss();
                                ScreenLockActivity.start(context);
                            })
                            .getDialog();
                    lockDialog.setCancelable(false);
                    lockDialog.setCanceledOnTouchOutside(false);
                    lockDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Null is ignored. The dialog's context is unwrapped one ContextWrapper level, and the dialog
     * is dismissed only if that Activity still passes isValidContext; any exception is only
     * logged.
     */
    private static void dismissDialogSafely(IphoneAlertDialog dialog) {
        try {
            if (dialog != null) {
                Context dialogContext = dialog.getContext();
                if (dialogContext instanceof ContextWrapper) {
                    dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
                }
                if (ActivityUtils.isValidContext(dialogContext)) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds nothing now; each time the returned factory is invoked, buildLoadingDialog runs again
     * for this context.
     */
    public static LoadingDialogFactory createLoadingDialog(Context context) {
        return () -> buildLoadingDialog(context);
    }
    
    private static Dialog buildLoadingDialog(Context context) {
        return ToastUtils.createLoadingDialog(context, new String[]{"请稍候..."});
    }
}
