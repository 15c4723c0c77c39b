/*
 * Shows a searchable, paged customer list with pull-to-refresh and load-more, plus popup menus
 * that open other customer screens or dial a number. A refresh or load-more gesture goes to
 * onRefresh or onLoadMore, which set refreshing and loading. They then start CustomerLoadTask,
 * whose onPostExecute calls reload for page 1 or requestCustomerList for the next page. The
 * CustomerApi callback passes results to showCustomerList, which replaces or appends rows and
 * advances pageIndex, and onFinish clears loading through onLoadComplete. dataLoaded links
 * onResume and AddOrModifyCustomerEvent, so a change made on another screen refreshes the list now
 * or on return.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.PopupBeanList;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.event.AddOrModifyCustomerEvent;
import com.dorvizo.employee.main.popup.CustomListPopupWindow;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.CRMListAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerApi;
import unnamed.PermissionHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class CustomerManageActivity extends BaseActivity {

    /**
     * Sent as pageSize on every request; the end of the list is detected only when a page comes
     * back empty, not when a page is shorter than this.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Ids 1 to 8 are distinct across all three menus because handleActionMenuItem handles action
     * and phone items in one switch; if two ids were equal, a phone choice would run an action
     * case.
     */
    private static final int ADD_MENU_NEW_CUSTOMER = 1;
    private static final int ADD_MENU_VISIT_SELECT = 2;
    private static final int ADD_MENU_SELECT_CUSTOMER = 3;

    private static final int ACTION_MENU_ORDER = 4;
    private static final int ACTION_MENU_VISIT_RECORD = 5;
    private static final int ACTION_MENU_FORECAST = 6;

    private static final int PHONE_MENU_MOBILE = 7;
    private static final int PHONE_MENU_TELEPHONE = 8;

    /**
     * Titles, icons and ids are parallel arrays: entry i of each builds the i-th menu item, and
     * the loop is bounded by the titles length, so the other arrays must be at least as long and
     * in the same order.
     */
    private static final String[] ADD_MENU_TITLES = {"添加客户", "客户拜访", "订单预估"};
    @DrawableRes
    private static final int[] ADD_MENU_ICONS = {R.drawable.icon_tjkh, R.drawable.icon_bf, R.drawable.icon_ddyg_pop};
    private static final int[] ADD_MENU_IDS = {ADD_MENU_NEW_CUSTOMER, ADD_MENU_VISIT_SELECT, ADD_MENU_SELECT_CUSTOMER};

    private static final String[] ACTION_MENU_TITLES = {"下单", "拜访", "订单预估"};
    @DrawableRes
    private static final int[] ACTION_MENU_ICONS = {R.drawable.icon_xd, R.drawable.icon_bf, R.drawable.icon_ddyg_pop};
    private static final int[] ACTION_MENU_IDS = {ACTION_MENU_ORDER, ACTION_MENU_VISIT_RECORD, ACTION_MENU_FORECAST};

    private static final String[] PHONE_MENU_TITLES = {"移动电话", "固定电话"};
    /**
     * Phone items have no icons and are built with the two-argument PopupBeanList constructor.
     */
    private static final int[] PHONE_MENU_IDS = {PHONE_MENU_MOBILE, PHONE_MENU_TELEPHONE};

    private CRMListAdapter customerAdapter;
    private CustomListPopupWindow addMenuPopup;
    private CustomListPopupWindow actionMenuPopup;
    private CustomListPopupWindow phoneMenuPopup;
    private List<PopupBeanList> addMenuItems;
    private List<PopupBeanList> actionMenuItems;
    private List<PopupBeanList> phoneMenuItems;
    /**
     * False until a list request finishes; onResume refreshes while it is false, and the event
     * handler sets it false again when this screen is not on top.
     */
    private boolean dataLoaded;

    private ImageButton backButton;
    private ImageButton addButton;
    private EditText searchEdit;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * One-based page number of the next request; reload resets it to 1 and it grows only after a
     * non-empty page.
     */
    private int pageIndex = 1;
    private int startPage = 1;
    /**
     * True makes the next result replace the adapter data, false makes it append; it starts true
     * so the first load replaces the list.
     */
    private boolean refreshing = true;
    /**
     * Blocks a second request while one is in flight; it is set when the task starts and cleared
     * only in onLoadComplete.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_manage;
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
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        addButton = findViewById(R.id.ib_add);
        searchEdit = findViewById(R.id.et_search);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        // Adds 10dp of vertical space between rows, converted to pixels for the current display
        // density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), RecyclerView.VERTICAL));
    }

    @Override
    protected void initData() {
        customerAdapter = new CRMListAdapter();
        // Inflated against the list for layout params but not attached; the adapter shows it when
        // there are no rows, and its refresh text is hidden.
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        customerAdapter.setEmptyView(emptyView);
        // Sets this adapter on the list, so the positions in the click callbacks below index into
        // its data.
        customerAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // One touch listener handles taps on whole rows and on the phone and detail icons inside a
        // row, by adapter position.
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CRMBean crmBean = customerAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_phone:
                        // A child click on a row with no bean opens no menu.
                        if (crmBean != null) {
                            showPhoneMenu(view, crmBean);
                        }
                        break;
                    case R.id.iv_detail:
                        if (crmBean != null) {
                            showActionMenu(view, crmBean);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CRMBean crmBean = customerAdapter.getItem(position);
                // Opens the info screen for the tapped customer; the add menu opens the same
                // screen with null for a new customer.
                openCustomerInfo(crmBean);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Both gestures go through the loading guard in onRefresh and onLoadMore, so a refresh and
        // a load-more never run requests at the same time.
        refreshLayout.setOnRefreshListener(layout -> {
            onRefresh(layout);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            onLoadMore(layout);
        });
    }

    /**
     * Losing focus in the search box is what runs autoRefresh. A search submitted from the
     * keyboard reaches this point once focus moves away.
     */
    private void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            autoRefresh();
        }
    }

    /**
     * For the search key, this hides the keyboard. If the box is still focused, it moves focus to
     * the parent so that onFocusChange refreshes; otherwise it refreshes directly. Returning true
     * consumes the search action, and any other action returns false so default handling runs.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ToastUtils.hideKeyboard(getActivityInstance());
            if (textView.isFocused()) {
                try {
                    // getParent returns a ViewParent, so the cast sits inside the try and a parent
                    // that is not a ViewGroup is only logged.
                    ViewGroup parentGroup = (ViewGroup) textView.getParent();
                    if (parentGroup != null) {
                        // The parent must be focusable in touch mode to take focus, and taking it
                        // is what fires the search box's lost-focus callback.
                        parentGroup.setFocusable(true);
                        parentGroup.setFocusableInTouchMode(true);
                        parentGroup.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                autoRefresh();
            }
            return true;
        }
        return false;
    }

    /**
     * If a load is already running, the gesture starts nothing; its spinner still stops because
     * onLoadComplete finishes both refresh and load-more.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!loading) {
            refreshing = true;
            // loading is set after execute without a race, because onPostExecute is posted to the
            // main thread and cannot run before this method returns.
            new CustomerLoadTask().execute();
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (!loading) {
            // False makes CustomerLoadTask call requestCustomerList with the current pageIndex and
            // append the result.
            refreshing = false;
            new CustomerLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_add:
                showAddMenu();
                break;
            default:
                break;
        }
    }

    /**
     * The items and the popup are built on the first tap and reused after that. The popup width is
     * the add button's width minus its end padding, measured once at that first show.
     */
    private void showAddMenu() {
        if (addMenuItems == null) {
            addMenuItems = new ArrayList<>();
            for (int index = 0; index < ADD_MENU_TITLES.length; index++) {
                PopupBeanList menuItem = new PopupBeanList(ADD_MENU_TITLES[index], ADD_MENU_ICONS[index], ADD_MENU_IDS[index]);
                addMenuItems.add(menuItem);
            }
        }
        if (addMenuPopup == null) {
            addMenuPopup = new CustomListPopupWindow(getActivityInstance());
            addMenuPopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            addMenuPopup.setWidth(addButton.getWidth() - addButton.getPaddingEnd());
            addMenuPopup.setOutSideTouchable(true);
            addMenuPopup.setData(addMenuItems);
            addMenuPopup.setOnItemClickListener((view, position, menuItem) -> onAddMenuItemSelected(view, position, menuItem));
        }
        // A tap while the popup is open does not show it a second time.
        if (!addMenuPopup.isShowing()) {
            addMenuPopup.showPopupWindow(addButton);
        }
    }

    private void onAddMenuItemSelected(View view, int position, PopupBeanList menuItem) {
        addMenuPopup.dismiss();
        handleAddMenuItem(menuItem);
    }

    private void handleAddMenuItem(PopupBeanList menuItem) {
        switch (menuItem.getId()) {
            case ADD_MENU_NEW_CUSTOMER:
                openCustomerInfo(null);
                break;
            case ADD_MENU_VISIT_SELECT:
                openVisitSelect();
                break;
            case ADD_MENU_SELECT_CUSTOMER:
                openCustomerSelect();
                break;
            default:
                break;
        }
    }

    /**
     * One popup is shared by all rows, so each show resets its width to the tapped icon and
     * replaces the click listener to capture this row's customer.
     */
    private void showActionMenu(View view, CRMBean crmBean) {
        if (view == null || crmBean == null) {
            return;
        }
        if (actionMenuItems == null) {
            actionMenuItems = new ArrayList<>();
            for (int index = 0; index < ACTION_MENU_TITLES.length; index++) {
                PopupBeanList menuItem = new PopupBeanList(ACTION_MENU_TITLES[index], ACTION_MENU_ICONS[index], ACTION_MENU_IDS[index]);
                actionMenuItems.add(menuItem);
            }
        }
        if (actionMenuPopup == null) {
            actionMenuPopup = new CustomListPopupWindow(getActivityInstance());
            actionMenuPopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            actionMenuPopup.setOutSideTouchable(true);
            actionMenuPopup.setData(actionMenuItems);
        }
        if (!actionMenuPopup.isShowing()) {
            actionMenuPopup.setWidth(view.getWidth());
            // This runs only while the popup is closed, so a tap on another row while it is open
            // keeps the earlier row's customer.
            actionMenuPopup.setOnItemClickListener((popupView, position, menuItem) -> onActionMenuItemSelected(crmBean, popupView, position, menuItem));
            actionMenuPopup.showPopupWindow(view);
        }
    }

    private void onActionMenuItemSelected(CRMBean crmBean, View view, int position, PopupBeanList menuItem) {
        actionMenuPopup.dismiss();
        handleActionMenuItem(menuItem, crmBean);
    }

    private void showPhoneMenu(View view, CRMBean crmBean) {
        if (view == null || crmBean == null) {
            return;
        }
        if (phoneMenuItems == null) {
            phoneMenuItems = new ArrayList<>();
            for (int index = 0; index < PHONE_MENU_TITLES.length; index++) {
                PopupBeanList menuItem = new PopupBeanList(PHONE_MENU_TITLES[index], PHONE_MENU_IDS[index]);
                phoneMenuItems.add(menuItem);
            }
        }
        if (phoneMenuPopup == null) {
            phoneMenuPopup = new CustomListPopupWindow(getActivityInstance());
            phoneMenuPopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            phoneMenuPopup.setOutSideTouchable(true);
            phoneMenuPopup.setData(phoneMenuItems);
        }
        if (!phoneMenuPopup.isShowing()) {
            phoneMenuPopup.setWidth(view.getWidth());
            phoneMenuPopup.setOnItemClickListener((popupView, position, menuItem) -> onPhoneMenuItemSelected(crmBean, popupView, position, menuItem));
            phoneMenuPopup.showPopupWindow(view);
        }
    }

    /**
     * Phone choices go through handleActionMenuItem too, which dials for ids 7 and 8.
     */
    private void onPhoneMenuItemSelected(CRMBean crmBean, View view, int position, PopupBeanList menuItem) {
        phoneMenuPopup.dismiss();
        handleActionMenuItem(menuItem, crmBean);
    }

    /**
     * The first resume refreshes because dataLoaded starts false; later resumes refresh only after
     * the event handler has cleared it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!dataLoaded) {
            autoRefresh();
        }
    }

    private void openCustomerInfo(CRMBean customer) {
        CustomerInfoActivity.start(getActivityInstance(), customer);
    }

    private void openVisitSelect() {
        NavigationUtils.startActivity(getActivityInstance(), SelectCustomerVisitActivity.class);
    }

    private void openCustomerSelect() {
        NavigationUtils.startActivity(getActivityInstance(), SelectCustomerActivity.class);
    }

    /**
     * A null or empty number shows a toast instead of dialing.
     */
    private void dialPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(getActivityInstance(), "暂无客户电话");
            return;
        }
        PermissionHelper.callPhone(getActivityInstance(), phoneNumber);
    }

    // Does no background work; only defers the list request to onPostExecute.
    private class CustomerLoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // Reads refreshing when the task completes on the main thread, not when it started.
            if (refreshing) {
                reload();
            } else {
                requestCustomerList();
            }
            super.onPostExecute(strings);
        }
    }

    /**
     * Starts the layout's refresh animation, which calls onRefresh, so this also passes the
     * loading guard; the null check covers calls made before initViews.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Resets paging to the first page and requests it, so showCustomerList replaces the list.
     */
    public void reload() {
        pageIndex = 1;
        startPage = 1;
        refreshing = true;
        requestCustomerList();
    }

    /**
     * Runs from onFinish and stops both indicators, whichever gesture started the load.
     */
    private void onLoadComplete() {
        loading = false;
        dataLoaded = true;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * The search text is read and trimmed on every request, so a load-more uses whatever the box
     * holds now, not the text of the last refresh.
     */
    private void requestCustomerList() {
        String searchKey = searchEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        params.put("keyWord", searchKey);
        CustomerApi.getInstance().getCustomerList(getActivityInstance(), params, new SimpleApiCallback<List<CRMBean>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(List<CRMBean> crmBeans) {
                showCustomerList(crmBeans);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoadComplete();
            }
        });
    }

    /**
     * Example: a refresh returns 20 customers, the list is replaced and pageIndex goes from 1 to
     * 2. A load-more then returns none, so nothing is appended, pageIndex stays 2 and the footer
     * shows no more data. An empty refresh clears the list to the empty view and also marks no
     * more data.
     */
    private void showCustomerList(List<CRMBean> crmBeans) {
        if (crmBeans != null && crmBeans.size() > 0) {
            if (refreshing) {
                customerAdapter.setNewData(crmBeans);
            } else {
                customerAdapter.addData(crmBeans);
            }
            pageIndex++;
        } else {
            if (refreshing) {
                customerAdapter.setNewData(crmBeans);
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Action ids open screens for the row's customer, and phone ids dial the customer's mobile or
     * fixed number.
     */
    private void handleActionMenuItem(PopupBeanList menuItem, CRMBean customer) {
        switch (menuItem.getId()) {
            case ACTION_MENU_ORDER:
                CustomerOrderForecastActivity.start(getActivityInstance(), customer);
                break;
            case ACTION_MENU_VISIT_RECORD:
                VisitRecordActivity.start(getActivityInstance(), customer);
                break;
            case ACTION_MENU_FORECAST:
                CustomerOrderForecastActivity.start(getActivityInstance(), customer);
                break;
            case PHONE_MENU_MOBILE:
                dialPhone(customer.getMobile());
                break;
            case PHONE_MENU_TELEPHONE:
                dialPhone(customer.getTelephone());
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread. If this screen is on top, the list refreshes now; otherwise
     * clearing dataLoaded makes onResume refresh when the user returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddOrModifyCustomerEvent(AddOrModifyCustomerEvent event) {
        ActivityStack activityStack = ActivityStack.getInstance();
        if (activityStack.isActivityOnTop(getActivityInstance())) {
            autoRefresh();
        } else {
            dataLoaded = false;
        }
    }

}
