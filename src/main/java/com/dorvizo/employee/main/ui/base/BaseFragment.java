package com.dorvizo.employee.main.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.dorvizo.employee.R;
import com.dorvizo.employee.utils.ButtonUtils;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base fragment. The host must implement BackHandledInterface. Views are set up by initView,
 * initData, initListeners in that order from onViewCreated.
 */
public abstract class BaseFragment extends ImmersionFragment implements View.OnClickListener {

    protected String tag = getClass().getSimpleName();
    protected Dialog loadingDialog;
    protected boolean visible;
    protected boolean initialized;
    protected BackHandledInterface backHandler;
    protected View fakeStatusBar = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails in onCreate, so onStart can use backHandler without a null check.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ON_CREATE mode here follows the view lifetime. The matching call is in onDestroyView,
        // not onDestroy.
        if (getEventBusMode() == RegisterConstants.ON_CREATE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        LogUtils.debug(tag, "--onCreateView");
        return view;
    }

    /**
     * 注意:避免在 {@link #initView(@NonNull View)} 方法被执行之前, 在 {@link #onViewCreated(View, Bundle)} 方法中使用 view
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed  from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A layout without fake_status_bar leaves fakeStatusBar null. initImmersionBar
            // passes this field to statusBarView.
            fakeStatusBar = view.findViewById(R.id.fake_status_bar);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        initView(view);
        initData();
        initListeners();
    }

    protected abstract void initView(View view);

    /**
     * view 点击事件回调方法
     *
     * @param v 被点击的控件
     */
    protected abstract void onSingleClick(View v);

    /**
     * @return Fragment 中 view 资源 ID
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListeners();

    @ColorRes
    protected int getStatusBarColor() {
        return R.color.status_bar_color;
    }

    @RegisterMode
    protected int getEventBusMode() {
        return RegisterConstants.NONE;
    }

    /**
     * 快速点击优化
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // Throttle keyed on the view id. A dropped click never reaches onSingleClick.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {//防止快速连续点击
            return;
        }
        onSingleClick(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so when several fragments share a host, the last one started
        // receives back presses.
        backHandler.setSelectedFragment(this);
    }

    @Override
    public void onLazyAfterView() {
        super.onLazyAfterView();
        // loadData is called from here and from onVisible. initialized and visible are set before
        // each call, so an override can check both to skip early calls.
        initialized = true;
        loadData();
    }

    @Override
    public void onVisible() {
        LogUtils.debug(tag, "--onVisible");
        // Only for ON_RESUME mode. onInvisible makes the matching call under the same check.
        if (getEventBusMode() == RegisterConstants.ON_RESUME && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        visible = true;
        loadData();
    }

    @Override
    public void onInvisible() {
        LogUtils.debug(tag, "--onInVisible");
        // Drops the dialog to null. It must be recreated before it is shown again.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        visible = false;
        if (getEventBusMode() == RegisterConstants.ON_RESUME && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ToastUtils.hideKeyboard(getActivity());
    }

    /**
     * 初始化数据
     */
    protected abstract void loadData();

    @Override
    public void initImmersionBar() {
        // fakeStatusBar is set only after onViewCreated. Before that, or without fake_status_bar
        // in the layout, null is passed.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(getStatusBarColor())
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .autoDarkModeEnable(true)
                .statusBarView(fakeStatusBar)
                .addTag(tag)
                .init();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super.onDestroyView so a showing dialog does not outlive the view.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroyView();

        // ON_CREATE pairing for the call in onCreateView.
        if (getEventBusMode() == RegisterConstants.ON_CREATE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.debug(tag, "--onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(tag, "--onDestroy");
    }

    /**
     * 当前 fragment 中拦截返回键事件回调
     *
     * @return 是否拦截返回键
     */
    public abstract boolean handleBackPressed();

}
