/*
 * Builds the My tab: a greeting, a horizontal list of card views, an option list with a policy
 * footer, and a logout button. reloadAll asks SessionHelper to refresh member info and both cards
 * without callbacks and shows the swipe spinner, and the two EventBus subscribers stop the spinner
 * and redraw from SessionHelper's getters. Option rows come from three parallel arrays, and
 * updateEmployeeCard adds or removes a physical-card switch row depending on whether a first card
 * exists. Card buttons and option rows branch on card type or option type to open payment codes,
 * card application, withdrawal and other screens.
 */
package com.dorvizo.employee.main.ui.main.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.modle.bean.my.MyOptionBean;
import com.dorvizo.employee.main.modle.event.UpdateMyInfoEvent;
import com.dorvizo.employee.main.modle.event.WrapperCardInfoEvent;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeCanteenActivity;
import com.dorvizo.employee.main.ui.home.activity.PaymentCodeEmployeeActivity;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.main.ui.main.adapter.CardAdapter;
import com.dorvizo.employee.main.ui.main.adapter.MyOptionAdapter;
import com.dorvizo.employee.main.ui.my.activity.BindStaffCardActivity;
import com.dorvizo.employee.main.ui.my.activity.ConsumeRecordActivity;
import com.dorvizo.employee.main.ui.my.activity.CouponActivity;
import com.dorvizo.employee.main.ui.my.activity.ModifyPasswordActivity;
import com.dorvizo.employee.main.ui.my.activity.PayOfflineCanteenActivity;
import com.dorvizo.employee.main.ui.my.activity.WithDrawCanteenActivity;
import com.dorvizo.employee.recycler_decoration.CustomDecoration;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.AppUtils;
import com.dorvizo.employee.utils.ButtonUtils;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CanteenApi;
import unnamed.SessionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StaffApi;
import unnamed.StaffApi2;
import unnamed.UpdateManager;

/**
 * 我的---菜单
 */
public class MyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Option type codes stored in MyOptionBean and switched on in handleOption and onOptionSwitch;
     * the values only need to be distinct.
     */
    private static final int TYPE_COUPON = 0;       // 礼品券
    private static final int TYPE_CONSUME = 1;      // 消费记录
    private static final int TYPE_PASSWORD = 2;     // 密码修改
    private static final int TYPE_OFFLINE_PAY = 3;  // 饭卡离线支付
    /**
     * Not present in optionTypes; a row with this type is only ever created by updateEmployeeCard.
     */
    private static final int TYPE_SWITCH = 4;       // 实体卡开关
    private static final int TYPE_UPDATE = 5;       // 检查更新

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView userInfo;
    private RecyclerView cardRecyclerView;
    private RecyclerView optionRecyclerView;
    private Button logoutButton;

    private TextView policyView;
    private CardAdapter cardAdapter;
    private MyOptionAdapter optionAdapter;
    private ArrayList<MyOptionBean> options;
    /**
     * optionTitles, optionIcons and optionTypes are parallel arrays: initData reads all three at
     * the same index up to optionTitles.length, so an entry added to one must be added to all
     * three, and the last entry is treated as the version row.
     */
    private String[] optionTitles = {"礼品券", "消费记录", "密码修改", "饭卡离线支付", "检查更新"};
    @DrawableRes
    private int[] optionIcons = {R.drawable.icon_my_lpq, R.drawable.icon_my_xfjl, R.drawable.icon_my_mmxg, R.drawable.icon_fk, R.drawable.icon_jcgx};
    private int[] optionTypes = {TYPE_COUPON, TYPE_CONSUME, TYPE_PASSWORD, TYPE_OFFLINE_PAY, TYPE_UPDATE};

    private boolean refreshed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    @Override
    protected void initView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.id_swipe_ly);
        cardRecyclerView = rootView.findViewById(R.id.mRecycleViewCard);
        userInfo = rootView.findViewById(R.id.tv_user_info);
        optionRecyclerView = rootView.findViewById(R.id.mRecycleView_Option);
        logoutButton = rootView.findViewById(R.id.btn_logout);

        // Cards scroll horizontally, and nested scrolling is turned off on both lists.
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        cardRecyclerView.setNestedScrollingEnabled(false);
        optionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionRecyclerView.setNestedScrollingEnabled(false);
        // The decorations need a Context, so they are skipped when the fragment has no activity.
        if (getActivity() != null) {
            cardRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(13.0F), RecyclerView.HORIZONTAL));
            optionRecyclerView.addItemDecoration(new CustomDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.item_divider, DisplayUtils.dpToPx(19.0F), DisplayUtils.dpToPx(18.0F)));
        }
    }

    @Override
    protected void initData() {
        options = new ArrayList<>();
        MyOptionBean item;
        // Each row starts with empty content and a more-arrow. The last row instead shows V plus
        // the app version name (version 1.2.0 gives V1.2.0) and hides the arrow.
        for (int i = 0; i < optionTitles.length; i++) {
            item = new MyOptionBean();
            item.setTitle(optionTitles[i]);
            item.setTitleColor(R.color.gray_888);
            item.setIcon(optionIcons[i]);
            item.setContent("");
            item.setShowMore(true);
            if (i == optionTitles.length - 1) {
                if (getActivity() != null) {
                    item.setContent("V" + AppUtils.getVersionName(getActivity()));
                }
                item.setShowMore(false);
            }
            item.setType(optionTypes[i]);
            options.add(item);
        }

        // bindToRecyclerView ties each adapter to its list; initListeners sets listeners on these
        // adapters, so initData must run first.
        cardAdapter = new CardAdapter();
        optionAdapter = new MyOptionAdapter(options);
        cardAdapter.bindToRecyclerView(cardRecyclerView);
        optionAdapter.bindToRecyclerView(optionRecyclerView);

        // The footer is inflated against the option list without being attached, then added below
        // the option rows. Its policy text gets two clickable blue spans, user agreement and
        // privacy policy, joined by a dark 和, all at size 12.
        View footView = getLayoutInflater().inflate(R.layout.item_footer_my, optionRecyclerView, false);
        optionAdapter.addFooterView(footView);
        if (footView != null) {
            policyView = footView.findViewById(R.id.tv_policy);
        }
        SpanUtils.with(policyView)
                .append(getResources().getString(R.string.service_agreement))
                .setClickSpan(getResources().getColor(R.color.blue), false,
                        clicked -> openUserAgreement(clicked))
                .setFontSize(12, true)
                .append("和").setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(12, true)
                .append(getResources().getString(R.string.privacy_policy))
                .setClickSpan(getResources().getColor(R.color.blue), false,
                        clicked -> openPrivacyPolicy(clicked))
                .setFontSize(12, true)
                .create();
    }

    private void openUserAgreement(View clicked) {
        WebActivity.start(getActivity(), WebActivity.TYPE_USER_AGREEMENT, -1);
    }

    private void openPrivacyPolicy(View clicked) {
        WebActivity.start(getActivity(), WebActivity.TYPE_PRIVACY_POLICY, -1);
    }

    @Override
    protected void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        logoutButton.setOnClickListener(this);

        // Row taps go to onOptionClick and switch toggles go to onOptionSwitch, so toggling the
        // switch never passes through handleOption.
        cardAdapter.setOnItemChildClickListener((adapter, view, position) -> onCardChildClick(adapter, view, position));
        optionAdapter.setOnItemClickListener((adapter, view, position) -> onOptionClick(adapter, view, position));
        optionAdapter.setOnOptionCheckedListener((position, view, isChecked) -> onOptionSwitch(position, view, isChecked));
    }

    /**
     * Ignores positions with no item and rapid repeat taps on the same view id. The pay button
     * opens the payment code for the card's type. The apply link opens binding for an employee
     * card or a confirmation dialog for a canteen card. The withdraw link opens withdrawal
     * whatever the card type.
     */
    private void onCardChildClick(BaseQuickAdapter adapter, View view, int position) {
        WrapperCardInfoEvent item = cardAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_pay) {
            switch (item.getCardType()) {
                case WrapperCardInfoEvent.TYPE_EMPLOYEE:// 员工卡，打开支付码
                    openEmployeeCode();
                    break;
                case WrapperCardInfoEvent.TYPE_CANTEEN:// 饭卡，打开支付码
                    openCanteenCode();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_apply_card) {
            switch (item.getCardType()) {
                case WrapperCardInfoEvent.TYPE_EMPLOYEE:// 员工卡，打开申请/绑定卡
                    openBindStaffCard();
                    break;
                case WrapperCardInfoEvent.TYPE_CANTEEN:// 饭卡，打开申请饭卡
                    confirmApplyCard();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.tv_withdraw) { // 饭卡，打开取现界面
            openWithdraw();
        }
    }

    private void onOptionClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item from a position with no data is handled inside handleOption.
        MyOptionBean item = optionAdapter.getItem(position);
        handleOption(item);
    }

    private void onOptionSwitch(int position, SwitchButton view, boolean isChecked) {
        MyOptionBean item = optionAdapter.getItem(position);
        if (item == null) {
            optionAdapter.notifyDataSetChanged(); // 恢复数据状态
            return;
        }
        // Only the TYPE_SWITCH row reacts; isChecked is the switch's new state and goes to
        // setCardEnabled.
        int type = item.getType();
        if (type == TYPE_SWITCH) {
            setCardEnabled(isChecked);
        }
    }

    private void openWithdraw() {
        NavigationUtils.startActivity(getActivity(), WithDrawCanteenActivity.class);
    }

    private void handleOption(MyOptionBean item) {
        if (item == null) {
            return;
        }
        int type = item.getType();
        // TYPE_SWITCH has no case here, so tapping the switch row's body does nothing.
        switch (type) {
            case TYPE_COUPON:
                openCoupon();
                break;
            case TYPE_CONSUME:
                openConsumeRecord();
                break;
            case TYPE_PASSWORD:
                openModifyPassword();
                break;
            case TYPE_OFFLINE_PAY:
                openOfflinePayCanteen();
                break;
            case TYPE_UPDATE:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * Works on the cached first card and sends nothing when no card is cached or the requested
     * state already equals isEnable(), so a toggle to the current state makes no request.
     */
    private void setCardEnabled(boolean enable) {
        CardInfoBean card = SessionHelper.getFirstCardInfo(getActivity());
        if (card == null) {
            return;
        }
        if (enable == card.isEnable()) {
            return;
        }
        // Request body: card number, state 1 to enable or 0 to disable, and fixed phoneno and
        // timestamp values passed as they stand.
        Map<String, Object> map = new HashMap<>();
        map.put("cardno", card.getCardno());
        map.put("state", enable ? 1 : 0);
        map.put("phoneno", "1");
        map.put("timestamp", "187161");
        StaffApi.getInstance().adjustIcCard(getActivity(), map, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast(getActivity(), enable ? "实体卡已启用" : "实体卡已禁用");
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showErrorToast(getActivity(), errorCode, message);
            }

            // Runs after success and error alike and asks SessionHelper, with no callback, to
            // refresh the first card info.
            @Override
            public void onFinish() {
                super.onFinish();
                SessionHelper.refreshFirstCardInfo(getActivity(), null);
            }
        });
    }

    private void openCoupon() {
        // Uses only the cached first card with no network call; without it the user is prompted to
        // apply for or bind an employee card.
        CardInfoBean card = SessionHelper.getFirstCardInfo(getActivity());
        if (card == null) {
            ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡");
        } else {
            NavigationUtils.startActivity(getActivity(), CouponActivity.class);
        }
    }

    private void openConsumeRecord() {
        CardInfoBean employeeCard = SessionHelper.getFirstCardInfo(getActivity());
        CardInfoBean canteenCard = SessionHelper.getSecondCardInfo(getActivity());
        // Consume records open when at least one of the two cached cards exists.
        if (employeeCard == null && canteenCard == null) {
            ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡/饭卡");
        } else {
            NavigationUtils.startActivity(getActivity(), ConsumeRecordActivity.class);
        }
    }

    private void openModifyPassword() {
        NavigationUtils.startActivity(getActivity(), ModifyPasswordActivity.class);
    }

    private void openOfflinePayCanteen() {
        // Refreshes the second card first and redraws the card list on every success, even a null
        // one; a null result or an error shows the prompt to apply for a meal card.
        SessionHelper.refreshSecondCardInfo(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean result) {
                updateCanteenCard();
                if (result != null) {
                    NavigationUtils.startActivity(getActivity(), PayOfflineCanteenActivity.class);
                } else {
                    ToastUtils.showToast(getActivity(), "请先申请饭卡");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToast(getActivity(), "请先申请饭卡");
            }
        });
    }

    private void checkUpdate() {
        new UpdateManager(getActivity(), false).checkForUpdate();
    }

    /**
     * 点击控件
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    private void openBindStaffCard() {
        NavigationUtils.startActivity(getActivity(), BindStaffCardActivity.class);
    }

    /**
     * 申请饭卡确认
     */
    private void confirmApplyCard() {
        // Both buttons dismiss the dialog; only the positive one goes on to applyCanteenCard.
        new IphoneDialogBuilder(getActivity())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要申请饭卡吗？")
                .setPositiveText("确定", (dialog, id) -> onApplyConfirm(dialog, id))
                .setNegativeText("取消", (dialog, id) -> onApplyCancel(dialog, id))
                .create()
                .show();
    }

    private void onApplyConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        applyCanteenCard();
    }

    private static void onApplyCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void applyCanteenCard() {
        // The success toast is shown first. A null card triggers a callback-less refresh of the
        // second card info, while a returned card is serialized with Gson into the second-card
        // preference and the card list is then redrawn from SessionHelper.
        CanteenApi.getInstance().createMealCard(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(final CardInfoBean result) {
                ToastUtils.showToast(getActivity(), "申请饭卡成功");
                if (result == null) {
                    SessionHelper.refreshSecondCardInfo(getContext(), null);
                } else {
                    PrefsUtils.getInstance(getActivity()).setSecondCardInfo(new Gson().toJson(result));
                    updateCanteenCard();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                ToastUtils.showErrorToast(getActivity(), errorCode, error);
            }
        });
    }

    private void openEmployeeCode() {
        // Refreshes the first card and redraws the card view and switch row through
        // updateEmployeeCard even when the result is null; only a non-null card opens the employee
        // payment code.
        SessionHelper.refreshFirstCardInfo(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean result) {
                updateEmployeeCard();
                if (result != null) {
                    PaymentCodeEmployeeActivity.start(getActivity());
                } else {
                    ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToast(getActivity(), "请先申请或绑定员工卡");
            }
        });
    }

    private void openCanteenCode() {
        // Refreshes the second card, redraws the card list, then opens the canteen payment code
        // only for a non-null card.
        SessionHelper.refreshSecondCardInfo(getActivity(), new SimpleApiCallback<CardInfoBean>() {
            @Override
            public void onSuccess(CardInfoBean result) {
                updateCanteenCard();
                if (result != null) {
                    PaymentCodeCanteenActivity.start(getActivity());
                } else {
                    ToastUtils.showToast(getActivity(), "请先申请饭卡");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToast(getActivity(), "请先申请饭卡");
            }
        });
    }

    /**
     * 退出登录二次确认
     */
    private void confirmLogout() {
        // Logout runs only from the positive button; both buttons dismiss the dialog.
        new IphoneDialogBuilder(getActivity())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要退出登录吗？")
                .setPositiveText("确定", (dialog, id) -> onLogoutConfirm(dialog, id))
                .setNegativeText("取消", (dialog, id) -> onLogoutCancel(dialog, id))
                .create()
                .show();
    }

    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        logout();
    }

    private static void onLogoutCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void logout() {
        // Both callbacks open the login screen with the same flag, so the user leaves the tab
        // whether or not the server call succeeds.
        StaffApi2.getInstance().logout(getActivity(), new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SessionHelper.startLoginActivity(getActivity(), true);
            }

            @Override
            public void onError(int errorCode, String message) {
                SessionHelper.startLoginActivity(getActivity(), true);
            }
        });
    }

    private void reloadAll() {
        SessionHelper.refreshMemberInfo(getActivity(), null);
        SessionHelper.refreshFirstCardInfo(getActivity(), null);
        SessionHelper.refreshSecondCardInfo(getActivity(), null);
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void loadData() {
        // Unlike a one-time load, this reloads every time it is called while the fragment is
        // initialized and visible.
        if (initialized && visible) {
            refreshed = true;
            reloadAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMyInfoEvent(UpdateMyInfoEvent event) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCardInfoEvent(WrapperCardInfoEvent event) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (event.getCardType()) {
            case WrapperCardInfoEvent.TYPE_EMPLOYEE:
                updateEmployeeCard();
                break;
            case WrapperCardInfoEvent.TYPE_CANTEEN:
                updateCanteenCard();
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {
        MemberInfoBean bean = SessionHelper.getMemberInfo(getActivity());
        if (bean != null) {
            String mobile = bean.getMobile();
            // Masks the middle of numbers longer than six characters: 13812345678 becomes
            // 138****5678 and 1234567 becomes 123****4567. The length check keeps both substring
            // bounds valid, and shorter or empty values pass through unchanged.
            if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
            }
            showUserGreeting(bean.getName(), mobile);
        } else {
            // Without member info the view falls back to a plain Hello.
            userInfo.setText("Hello");
        }
    }

    /**
     * Redraws the card list from the cached first card, then keeps the option list in step. With a
     * card, the switch row is created or updated to match isEnable(); without one, any switch row
     * is removed. The search loops keep the last matching row if several exist.
     */
    private void updateEmployeeCard() {
        CardInfoBean bean = SessionHelper.getFirstCardInfo(getActivity());
        bindCards(bean);
        MyOptionBean item;
        if (bean != null) {
            if (options != null) {
                item = null;
                for (MyOptionBean option : options) {
                    if (option.getType() == TYPE_SWITCH) {
                        item = option;
                    }
                }
                if (item == null) {
                    item = new MyOptionBean();
                    item.setTitle("员工实体卡");
                    item.setTitleColor(R.color.gray_888);
                    item.setIcon(R.drawable.icon_yfk);
                    item.setType(TYPE_SWITCH);
                    item.setShowButton(true);
                    item.setButtonOpen(bean.isEnable());
                    // Inserts before the last row so the version row stays at the bottom: with the
                    // five initial rows the switch lands at index 4, and on an empty list max
                    // keeps the index at 0.
                    options.add(Math.max(options.size() - 1, 0), item);
                } else {
                    item.setButtonOpen(bean.isEnable());
                }
                optionAdapter.notifyDataSetChanged();
            }
        } else {
            if (options != null) {
                item = null;
                for (MyOptionBean option : options) {
                    if (option.getType() == TYPE_SWITCH) {
                        item = option;
                    }
                }
                if (item != null) {
                    options.remove(item);
                }
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateCanteenCard() {
        bindCards(SessionHelper.getSecondCardInfo(getActivity()));
    }

    private void showUserGreeting(String name, String mobile) {
        // Draws Hello, at size 21, then a 5 dp space, then the name at size 15.
        SpanUtils.with(userInfo)
                .append("Hello,").setFontSize(21, true)
                .appendSpace(DisplayUtils.dpToPx(5.0F))
                .append(name).setFontSize(15, true)
                .create();
    }

    private void bindCards(CardInfoBean bean) {
        // Both card types go through this single adapter call.
        cardAdapter.updateCardInfo(bean);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same reloadAll path as loadData.
        reloadAll();
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
