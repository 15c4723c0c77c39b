/*
 * Lets a logged-in store user call an errand delivery: they pick a carrier, a cargo type and a
 * declared value, set a receiver address, then confirm and submit. Login state is re-read in
 * initData and on every onResume; it switches between the login and switch-account links, enables
 * or disables the order controls, and clears the chosen carrier when logged out. Store, member and
 * address data arrive through EventBus handlers, which fill selectedStore, deliveryAddress and the
 * header and ship-from texts. The carrier menu is rebuilt from selectedStore each time it opens.
 * callDelivery validates the inputs before showing a confirm dialog whose positive button runs
 * submitDeliveryOrder.
 */
package com.dorvizo.employee.main.ui.errand.activity;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.errand.CargoBean;
import com.dorvizo.employee.main.modle.bean.errand.DeliveryAddressBean;
import com.dorvizo.employee.main.modle.bean.errand.ErrandServiceBean;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.modle.bean.errand.StoreBean;
import com.dorvizo.employee.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.employee.main.modle.event.DeliveryAddrEvent;
import com.dorvizo.employee.main.modle.event.ErrandStoreInfoEvent;
import com.dorvizo.employee.main.modle.event.UpdateMyInfoEvent;
import com.dorvizo.employee.main.popup.SelectErrandServicePopup;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.main.adapter.CargoFlowAdapter;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.flowlayout.FlowLayout;
import com.dorvizo.employee.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

import unnamed.AccountApi;
import io.reactivex.disposables.Disposable;
import unnamed.AppConfig;
import unnamed.DecimalInputFilter;
import unnamed.SessionHelper;
import unnamed.StoreApiCallback;

/**
 * 跑腿服务
 */

public class ErrandRunActivity extends BaseActivity
{
    private ImageView ivAccount;           // 头像
    private TextView tvAccount;            // 帐号
    private TextView tvLogin;              // 登录
    private TextView tvSwitchAccount;      // 切换帐号
    private ImageButton ibBack;            // 后退
    private TextView tvUseRecord;           // 使用记录
    private LinearLayout llSelectService;  // 选择服务提供商
    private TextView tvServiceName;        // 服务提供商名称
    private ImageView ivArrow;             // 箭头
    private TextView tvShipAddress;        // 商品地址
    private TextView tvReceiverAddress;    // 接收地址
    private TextView tvEditAddress;        // 编辑收货地址
    private TagFlowLayout flowLayout;
    private EditText etWorth;
    private Button btnCallDelivery;
    private IphoneAlertDialog confirmDialog;

    private SelectErrandServicePopup servicePopup;
    private List<ErrandServiceBean> serviceList;
    private List<CargoBean> cargoList;
    private CargoFlowAdapter cargoAdapter;
    /**
     * Holds the latest order request returned by callDelivery; submitDeliveryOrder passes the old
     * handle to com.zhouyou.http.b.a before storing the new one.
     */
    private Disposable submitCall;

    /**
     * Arrow rotations for opening and closing the carrier menu, built once by initArrowAnimations
     * and reused on every toggle.
     */
    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;

    /**
     * Receiver address, set only by onDeliveryAddrEvent; while it is null, ordering stops at the
     * address check.
     */
    private DeliveryAddressBean deliveryAddress;
    /**
     * Carrier picked from the popup; reset to null whenever refreshLoginState finds no login
     * token.
     */
    private ErrandServiceBean selectedService;
    /**
     * Store read from SessionHelper in onStoreEvent; its status getters decide which carriers
     * loadErrandServices offers.
     */
    private StoreBean selectedStore;

    /**
     * Parallel to cargoTypes: label i pairs with code cargoTypes[i], so both arrays must keep the
     * same length and order.
     */
    private final String[] cargoTypeNames = new String[]{"面包类", "蛋糕类", "文件类"};
    private final int[] cargoTypes = new int[]{1, 2, 3};

    @Override
    protected void initViews()
    {
        this.ivAccount = findViewById(R.id.iv_account);
        this.tvAccount = findViewById(R.id.tv_account);
        this.tvLogin = findViewById(R.id.tv_login);
        this.tvSwitchAccount = findViewById(R.id.tv_switch_account);
        this.ibBack = findViewById(R.id.ib_back);
        this.tvUseRecord = findViewById(R.id.tv_use_record);
        this.llSelectService = findViewById(R.id.ll_select_service);
        this.tvServiceName = findViewById(R.id.tv_service_name);
        this.ivArrow = findViewById(R.id.iv_arrow);
        this.tvShipAddress = findViewById(R.id.tv_ship_address);
        this.tvReceiverAddress = findViewById(R.id.tv_receiver_address);
        this.tvEditAddress = findViewById(R.id.tv_edit_address);
        this.flowLayout = findViewById(R.id.flowlayout);
        this.etWorth = findViewById(R.id.et_worth);
        this.btnCallDelivery = findViewById(R.id.btn_call_delivery);
    }

    @Override
    protected void initData()
    {
        if (this.cargoList == null)
        {
            this.cargoList = new ArrayList<>();
        }
        // Builds one CargoBean per label; for example, index 2 gives type 3 with the label 文件类.
        for (int i = 0; i < cargoTypeNames.length; i++)
        {
            CargoBean cargoBean = new CargoBean();
            cargoBean.setType(cargoTypes[i]);
            cargoBean.setTypeName(cargoTypeNames[i]);
            this.cargoList.add(cargoBean);
        }

        this.cargoAdapter = new CargoFlowAdapter(getActivityInstance(), this.cargoList);
        this.flowLayout.setAdapter(cargoAdapter);
        // At most one tag can be selected, so the cargo type is a single choice; position 1 (蛋糕类)
        // starts selected.
        this.flowLayout.setMaxSelectCount(1);
        this.cargoAdapter.setSelectedList(new int[]{1});
        // The listener makes the tapped tag the only selected item in the adapter and returns
        // true.
        this.flowLayout.setOnTagClickListener(this::onCargoTagSelected);

        // Two-line hint shown while the receiver text is empty: a dark 14sp question above a light
        // 12sp prompt.
        SpannableStringBuilder receiverTip = new SpanUtils()
                .appendLine("要送到哪里?")
                .setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(14, true)
                .append("点击填写收货信息")
                .setForegroundColor(getResources().getColor(R.color.gray_ccc)).setFontSize(12, true)
                .create();
        this.tvReceiverAddress.setHint(receiverTip);

        // 初始化箭头动画
        initArrowAnimations();
        // 刷新登录状态
        refreshLoginState();
    }

    private boolean onCargoTagSelected(View view, int position, FlowLayout parent)
    {
        cargoAdapter.setSelectedList(new int[]{position});
        return true;
    }

    /**
     * Rebuilds serviceList in place from selectedStore; with no store the list stays empty. Each
     * store status equal to 0 adds the carrier at the same index of AppConfig.deliveryCarrierNames
     * and deliveryCarrierIds, in a fixed order. For example, statuses 0, 1, 0, 1 yield the
     * carriers at indices 0 and 2, in that order.
     */
    private void loadErrandServices()
    {
        if (this.serviceList == null)
        {
            this.serviceList = new ArrayList<>();
        }
        // Cleared before the null check, so a missing store never leaves carriers from an earlier
        // store in the list.
        this.serviceList.clear();
        if (this.selectedStore == null)
        {
            return;
        }

        // 查看达达运力
        if (this.selectedStore.getDadaStatus() == 0)
        {
            this.serviceList.add(new ErrandServiceBean(AppConfig.deliveryCarrierNames[0], AppConfig.deliveryCarrierIds[0]));
        }
        // 查看顺丰运力
        if (this.selectedStore.getSfStatus() == 0)
        {
            this.serviceList.add(new ErrandServiceBean(AppConfig.deliveryCarrierNames[1], AppConfig.deliveryCarrierIds[1]));
        }
        // 查看美团运力
        if (this.selectedStore.getMeiTuanStatus() == 0)
        {
            this.serviceList.add(new ErrandServiceBean(AppConfig.deliveryCarrierNames[2], AppConfig.deliveryCarrierIds[2]));
        }
        // 查看即时配送运力
        if (this.selectedStore.getFtimelyDeliveryStatus() == 0)
        {
            this.serviceList.add(new ErrandServiceBean(AppConfig.deliveryCarrierNames[3], AppConfig.deliveryCarrierIds[3]));
        }
    }

    /**
     * Creates each rotation once. Both pivot on the arrow's centre, run for 300 ms, and keep their
     * end angle through setFillAfter, so the arrow stays turned after the animation ends instead
     * of snapping back.
     */
    private void initArrowAnimations()
    {
        if (this.expandAnimation == null)
        {
            this.expandAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.expandAnimation.setDuration(300);
            this.expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            this.expandAnimation.setFillAfter(true);
        }

        if (this.collapseAnimation == null)
        {
            this.collapseAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.collapseAnimation.setDuration(300);
            this.collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            this.collapseAnimation.setFillAfter(true);
        }
    }

    private void expandArrow()
    {
        if (this.ivArrow == null)
        {
            return;
        }
        // Clearing first drops any rotation still running, so a quick open followed by a close
        // starts the new rotation from its own start angle.
        this.ivArrow.clearAnimation();
        this.ivArrow.startAnimation(this.expandAnimation);
    }

    private void collapseArrow()
    {
        if (this.ivArrow == null)
        {
            return;
        }
        this.ivArrow.clearAnimation();
        this.ivArrow.startAnimation(this.collapseAnimation);
    }

    @Override
    protected int getEventBusMode()
    {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected void initListeners()
    {
        this.ibBack.setOnClickListener(this);
        this.tvLogin.setOnClickListener(this);
        this.tvSwitchAccount.setOnClickListener(this);
        this.llSelectService.setOnClickListener(this);
        this.tvEditAddress.setOnClickListener(this);
        this.tvUseRecord.setOnClickListener(this);
        this.btnCallDelivery.setOnClickListener(this);

        this.etWorth.setFilters(new InputFilter[]{new DecimalInputFilter()});
        this.etWorth.setOnFocusChangeListener(this::onPriceFocusChanged);
    }

    /**
     * When the field loses focus, a value ending in a dot loses that last character, e.g. "12."
     * becomes "12", and the cursor moves to the end. Values without a trailing dot are left
     * unchanged.
     */
    private void onPriceFocusChanged(View v, boolean hasFocus)
    {
        EditText editText = (EditText) v;
        if (!hasFocus)
        {
            if (editText.getText() != null && editText.getText().toString().endsWith("."))
            {
                this.etWorth.setText(editText.getText().subSequence(0, editText.getText().length() - 1));
                this.etWorth.setSelection(this.etWorth.getText().length());
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_errand_run;
    }

    @Override
    public void onSingleClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_call_delivery:
                callDelivery();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_use_record:
                openUseRecord();
                break;
            case R.id.tv_edit_address:
                editDeliveryAddress();
                break;
            case R.id.ll_select_service:
                showServiceMenu();
                break;
            // The login link and the switch-account link both open the same login screen.
            case R.id.tv_switch_account:
            case R.id.tv_login:
                openLogin();
                break;
        }
    }

    /**
     * Checks the carrier, address, cargo type and value in that order, showing a toast and
     * stopping at the first one that is missing. Only when all four are present does it show the
     * confirm dialog. The dialog is built once and reused, and the isShowing check prevents a
     * second show while it is open.
     */
    private void callDelivery()
    {
        if (this.selectedService == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请选择服务提供商");
            return;
        }
        if (deliveryAddress == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请完善收货地址");
            return;
        }
        CargoBean curCargoType = null;
        if (this.flowLayout.getSelectedList() == null || this.flowLayout.getSelectedList().isEmpty())
        {
            curCargoType = null;
        } else
        {
            // The loop keeps the item for the last index it visits; because only one selection is
            // allowed, that is the single chosen type.
            for (int index : this.flowLayout.getSelectedList())
            {
                curCargoType = this.cargoAdapter.getItem(index);
            }
        }
        if (curCargoType == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请选择物品类型");
            return;
        }
        // Only emptiness is checked here; the value is trimmed but never parsed as a number.
        String price = this.etWorth.getText().toString().trim();
        if (TextUtils.isEmpty(price))
        {
            ToastUtils.showToast(getActivityInstance(), "请填写物品价值");
            return;
        }
        if (this.confirmDialog == null)
        {
            this.confirmDialog = (IphoneAlertDialog) new IphoneDialogBuilder(getActivityInstance())
                    .setTitle(getResources().getString(R.string.tips))
                    .setMessage("您确定呼叫跑腿吗？")
                    .setPositiveButton("确定", (dialog, which) -> onConfirmCall(dialog, which))
                    .setNegativeButton("再想想看", (dialog, which) -> onCancelCall(dialog, which))
                    .create();
        }
        if (!this.confirmDialog.isShowing())
        {
            confirmDialog.show();
        }
    }

    private void onConfirmCall(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        submitDeliveryOrder();
    }

    private static void onCancelCall(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Repeats every check from callDelivery, because the address event can change state between
     * opening the dialog and confirming it. Once the checks pass, it builds the request map and
     * sends it through AccountApi.callDelivery.
     */
    private void submitDeliveryOrder()
    {
        if (this.selectedService == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请选择服务提供商");
            return;
        }
        if (deliveryAddress == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请完善收货地址");
            return;
        }
        CargoBean curCargoType = null;
        if (this.flowLayout.getSelectedList() == null || this.flowLayout.getSelectedList().isEmpty())
        {
            curCargoType = null;
        } else
        {
            for (int index : this.flowLayout.getSelectedList())
            {
                curCargoType = this.cargoAdapter.getItem(index);
            }
        }
        if (curCargoType == null)
        {
            ToastUtils.showToast(getActivityInstance(), "请选择物品类型");
            return;
        }
        String price = this.etWorth.getText().toString().trim();
        if (TextUtils.isEmpty(price))
        {
            ToastUtils.showToast(getActivityInstance(), "请填写物品价值");
            return;
        }

        // The previous request handle is passed here before the new request overwrites it.
        com.zhouyou.http.b.a(this.submitCall);
        Map<String, Object> params = new HashMap<>();
        // Coordinates come from the address's search result; buyer name, address and phone come
        // from the address's own fields.
        params.put("buyerLng", this.deliveryAddress.getSearchResult().getLatLng().getLongitude());
        params.put("buyerLat", this.deliveryAddress.getSearchResult().getLatLng().getLatitude());
        params.put("buyerFullName", this.deliveryAddress.getContactName());
        params.put("buyerFullAddress", this.deliveryAddress.getDetailAddr());
        params.put("buyerTelephone", this.deliveryAddress.getPhoneNum());
        // The carrier id is the AppConfig.deliveryCarrierIds entry that loadErrandServices
        // attached to the chosen service.
        params.put("expressType", this.selectedService.getId());

        // 目前暂选了一个
        params.put("cargo_type", curCargoType.getType());

        // The value is sent as the trimmed text, e.g. "12.5", not as a number.
        params.put("cargo_price", price);
        // Both callbacks only show a toast; the form fields are not reset after success.
        this.submitCall = AccountApi.getInstance().callDelivery(getActivityInstance(), params, new StoreApiCallback<String>()
        {
            @Override
            public void onError(String code, String msg)
            {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(String data)
            {
                ToastUtils.showToast(getActivityInstance(), "呼叫跑腿成功");
            }
        });
    }

    /**
     * The record screen needs a login token; without one, a login-required dialog appears instead.
     * This link is not among the controls setViewsEnabled disables, so the check lives here.
     */
    private void openUseRecord()
    {
        if (!SessionHelper.hasLoginToken(getActivityInstance()))
        {
            SessionHelper.showStoreLoginRequiredDialog(getActivityInstance());
            return;
        }
        NavigationUtils.startActivity(getActivityInstance(), ErrandUseRecordActivity.class);
    }

    private void editDeliveryAddress()
    {
        EditDeliveryAddressActivity.start(getActivityInstance(), this.deliveryAddress);
    }

    private void openLogin()
    {
        NavigationUtils.startActivity(getActivityInstance(), ErrandLoginActivity.class);
    }

    /**
     * Reloads the carriers from the current store on every open, so status changes appear without
     * recreating the popup. The popup itself is created only once; its X offset is twice the
     * arrow's width as measured at that first creation.
     */
    private void showServiceMenu()
    {
        loadErrandServices();
        if (this.serviceList == null || this.serviceList.isEmpty())
        {
            ToastUtils.showToast(getActivityInstance(), "暂无跑腿服务提供商");
            return;
        }
        if (this.servicePopup == null)
        {
            this.servicePopup = new SelectErrandServicePopup(getActivityInstance());
            this.servicePopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            this.servicePopup.setOffsetX(this.ivArrow.getWidth() * 2);
            this.servicePopup.setOffsetY(DisplayUtils.dpToPx(2));
            this.servicePopup.setAutoMirrorEnable(true);
            // Collapsing the arrow in onBeforeDismiss keeps it in step with whatever closes the
            // popup, including the dismiss call in onServiceSelected.
            this.servicePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener()
            {
                @Override
                public boolean onBeforeDismiss()
                {
                    ErrandRunActivity.this.collapseArrow();
                    return super.onBeforeDismiss();
                }

                @Override
                public void onDismiss()
                {

                }
            });

            this.servicePopup.setOnItemClickListener(this::onServiceSelected);
        }
        // Data is set on each show so the popup reflects the list that was just rebuilt.
        if (!this.servicePopup.isShowing())
        {
            expandArrow();
            this.servicePopup.setData(this.serviceList);
            this.servicePopup.showPopupWindow(this.ivArrow);
        }
    }

    private void onServiceSelected(View view, int position, ErrandServiceBean serviceBean)
    {
        this.servicePopup.dismiss();
        this.selectedService = serviceBean;
        refreshServiceName();
    }

    /**
     * Runs from initData and on every onResume, so returning from the login screen updates the
     * page. When logged out, it clears the carrier, account and ship-from texts; when logged in,
     * it asks SessionHelper to refresh the store info.
     */
    private void refreshLoginState()
    {
        boolean loginSuccess = SessionHelper.hasLoginToken(getActivityInstance());

        this.tvLogin.setVisibility(loginSuccess ? View.GONE : View.VISIBLE);
        this.tvSwitchAccount.setVisibility(loginSuccess ? View.VISIBLE : View.GONE);

        setViewsEnabled(loginSuccess);

        loadErrandServices();

        if (!loginSuccess)
        {
            this.selectedService = null;
            this.tvAccount.setText("");
            this.tvShipAddress.setText("");
            refreshServiceName();
        } else
        {
            SessionHelper.refreshStoreInfo(getActivityInstance(), true, null);
        }
    }

    private void refreshServiceName()
    {
        // Shows the select-provider prompt string when no carrier is chosen.
        this.tvServiceName.setText(this.selectedService == null ? getResources().getString(R.string.select_errand_server_provider) : this.selectedService.getName());
    }

    /**
     * Empties the text when there is no address. Otherwise it builds up to three lines: the search
     * result's title if present, the detail address, then contact name and phone separated by two
     * spaces.
     */
    private void refreshReceiverAddress()
    {
        if (this.tvReceiverAddress == null)
        {
            return;
        }
        if (this.deliveryAddress == null)
        {
            this.tvReceiverAddress.setText("");
        } else
        {
            SearchResultBean result = this.deliveryAddress.getSearchResult();
            SpanUtils spanUtils = SpanUtils.with(this.tvReceiverAddress);
            if (result != null)
            {
                spanUtils.appendLine(result.getTitle()).setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(14, true);
            }
            spanUtils.appendLine(deliveryAddress.getDetailAddr())
                    .setForegroundColor(getResources().getColor(R.color.gray_926c)).setFontSize(12, true)
                    .append(String.format("%s  %s", deliveryAddress.getContactName(), deliveryAddress.getPhoneNum()))
                    .setForegroundColor(getResources().getColor(R.color.gray_926c)).setFontSize(12, true)
                    .create();
        }
    }

    /**
     * Turns the account image, carrier picker, arrow, address editing and order button on or off
     * together, following the login state.
     */
    private void setViewsEnabled(boolean enabled)
    {
        this.ivAccount.setEnabled(enabled);
        this.llSelectService.setEnabled(enabled);
        this.ivArrow.setEnabled(enabled);
        this.tvEditAddress.setEnabled(enabled);
        this.btnCallDelivery.setEnabled(enabled);
    }

    /**
     * 重新获取了账号资料
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMyInfoEvent(UpdateMyInfoEvent event)
    {
        // Delegates to onStoreEvent with an empty event; this works because onStoreEvent reads
        // everything from SessionHelper and never uses its argument.
        this.onStoreEvent(new ErrandStoreInfoEvent());
    }

    /**
     * 配送地址更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeliveryAddrEvent(DeliveryAddrEvent addrEvent)
    {
        // Replaces the address with whatever the event carries, logs it as JSON, then redraws the
        // receiver text.
        this.deliveryAddress = addrEvent.getDeliveryAddress();
        LogUtils.debug(this.logTag, "接收到的选择地址:" + new Gson().toJson(this.deliveryAddress));

        refreshReceiverAddress();
    }

    /**
     * 店铺配置更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoreEvent(ErrandStoreInfoEvent event)
    {
        StoreBean storeBean = SessionHelper.getStoreInfo(getActivityInstance());
        MemberInfoBean memberInfoBean = SessionHelper.getMemberInfo(getActivityInstance());

        // Assigned before the null check, so a missing store also empties the carrier list the
        // next time it loads.
        this.selectedStore = storeBean;

        if (storeBean == null)
        {
            return;
        }

        // Without member info, the header shows only the store, as 示例烘焙(X) for sub-store X; the
        // ship-from block holds the store name and full address, and a member refresh is
        // requested. With member info, the header puts the member's name before the store, and the
        // ship-from block gains a third line with the name and mobile number.
        if (memberInfoBean == null)
        {
            SpanUtils.with(this.tvAccount).append(String.format("示例烘焙(%s)", storeBean.getSubStoreName()))
                    .setForegroundColor(getResources().getColor(R.color.white)).setFontSize(12, true)
                    .create();

            SpanUtils.with(this.tvShipAddress)
                    .appendLine(String.format("示例烘焙(%s)", storeBean.getSubStoreName()))
                    .setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(14, true)
                    .append(storeBean.getFullAddress())
                    .setForegroundColor(getResources().getColor(R.color.gray_926c)).setFontSize(12, true)
                    .create();
            SessionHelper.refreshMemberInfo(getActivityInstance(), null);
        } else
        {
            SpanUtils.with(this.tvAccount).append(String.format("%s 示例烘焙(%s)", memberInfoBean.getName(), storeBean.getSubStoreName()))
                    .setForegroundColor(getResources().getColor(R.color.white)).setFontSize(12, true)
                    .create();

            SpanUtils.with(this.tvShipAddress).appendLine(String.format("示例烘焙(%s)", storeBean.getSubStoreName()))
                    .setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(14, true)
                    .appendLine(storeBean.getFullAddress())
                    .setForegroundColor(getResources().getColor(R.color.gray_926c)).setFontSize(12, true)
                    .append(String.format("%s  %s", memberInfoBean.getName(), memberInfoBean.getMobile()))
                    .setForegroundColor(getResources().getColor(R.color.gray_926c)).setFontSize(12, true)
                    .create();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // 刷新登录状态
        refreshLoginState();
    }
}
