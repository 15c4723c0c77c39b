/*
 * Lists customers page by page with keyword search; tapping a row opens that customer's visit
 * record screen, and the phone and navigation icons on a row open popups for dialing or showing
 * the address on a map. Every reload path, whether pull-to-refresh, load-more, search or the
 * customer-change event, passes through onRefresh or onLoadMore into an empty DataLoadTask, whose
 * main-thread callback calls requestCustomers. That request sends pageIndex, PAGE_SIZE and the
 * keyword, and onCustomersLoaded replaces or appends rows according to refreshMode. The loading,
 * refreshMode, pageIndex and dataLoaded fields carry state between these steps.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.PopupBeanList;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.MapPointBean;
import com.dorvizo.employee.main.modle.event.AddOrModifyCustomerEvent;
import com.dorvizo.employee.main.popup.CustomListPopupWindow;
import com.dorvizo.employee.main.popup.MapPopupWindow;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.SelectCustomerAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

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

public class SelectCustomerVisitActivity extends BaseActivity {

    /**
     * Popup entry ids; callByType handles 1–2 and openMapByType handles 3–4, so the values must
     * stay distinct and match the type arrays.
     */
    private static final int TYPE_MOBILE_CALL = 1;
    private static final int TYPE_TELEPHONE_CALL = 2;
    private static final int TYPE_CONTACT_ADDRESS = 3;
    private static final int TYPE_COMPANY_ADDRESS = 4;

    /**
     * Label i is paired with type i when the phone entries are built, so the two arrays must keep
     * the same length and order.
     */
    private static final String[] PHONE_LABELS = { "移动电话", "固定电话" };
    private static final int[] PHONE_LABEL_TYPES = { TYPE_MOBILE_CALL, TYPE_TELEPHONE_CALL };

    /**
     * Index 0 becomes the contact-address entry and index 1 the company-address entry in the
     * navigation popup.
     */
    private static final String[] ADDRESS_LABELS = { "联系人地址", "公司地址" };
    private static final int[] ADDRESS_LABEL_TYPES = { TYPE_CONTACT_ADDRESS, TYPE_COMPANY_ADDRESS };

    /**
     * Sent as pageSize; a short page still advances pageIndex, and only an empty page ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private EditText searchEdit;
    private LinearLayout addLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private SelectCustomerAdapter adapter;

    private CustomListPopupWindow phonePopup;
    private List<PopupBeanList> phoneItems;

    private CustomListPopupWindow navigationPopup;
    private List<PopupBeanList> addressItems;

    private MapPopupWindow mapPopup;

    /**
     * True once any request has finished; the customer-change event sets it false when this screen
     * is not on top, which makes onResume reload.
     */
    private boolean dataLoaded;
    /**
     * Set when a DataLoadTask is started and cleared by finishLoading; refresh and load-more are
     * ignored while it is true.
     */
    private boolean loading;
    /**
     * Page number for the next request. Example: refresh resets it to 1, a non-empty page 1 moves
     * it to 2, and load-more then asks for page 2.
     */
    private int pageIndex = 1;
    private int firstPage = 1;
    /**
     * Chosen when a load starts and read later by DataLoadTask and onCustomersLoaded to decide
     * whether rows are replaced or appended.
     */
    private boolean refreshMode = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_customer_visit;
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
        searchEdit = findViewById(R.id.et_search);
        addLayout = findViewById(R.id.ll_add);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        adapter = new SelectCustomerAdapter();
        // Inflated with the list as parent but not attached; its refresh button is hidden.
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        // Leaving the search box triggers a refresh with the current keyword.
        searchEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                autoRefresh();
            }
        });
        searchEdit.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                ToastUtils.hideKeyboard(getActivityInstance());
                if (view.isFocused()) {
                    // moving the focus away lets the focus listener start the refresh
                    try {
                        ViewGroup group = (ViewGroup) view.getParent();
                        if (group != null) {
                            group.setFocusable(true);
                            group.setFocusableInTouchMode(true);
                            group.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    autoRefresh();
                }
                // Consuming the search action stops default handling; other actions return false.
                return true;
            }
            return false;
        });
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped customer comes from the activity's adapter field, not the listener
                // argument, and is passed to the visit record screen.
                openVisitRecord(SelectCustomerVisitActivity.this.adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // ignore
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Icon taps inside a row open a popup anchored to the tapped icon; rows with no
                // item are skipped.
                CRMBean bean = SelectCustomerVisitActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_phone:
                        if (bean != null) {
                            showPhonePopup(view, bean);
                        }
                        break;

                    case R.id.iv_navigation:
                        if (bean != null) {
                            showNavigationPopup(view, bean);
                        }
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // ignore
            }
        });
        // Both gestures are filtered by the loading guard; autoRefresh also arrives at onRefresh
        // through this listener.
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
    }

    /**
     * Begins a first-page load if none is running. The flag is set after execute, yet
     * onPostExecute runs later on the main thread, so the guard is already set when the request
     * starts.
     */
    private void onRefresh(RefreshLayout layout) {
        if (!loading) {
            refreshMode = true;
            new DataLoadTask().execute();
            loading = true;
        }
    }

    /**
     * Same as onRefresh but keeps pageIndex so the following page is appended.
     */
    private void onLoadMore(RefreshLayout layout) {
        if (!loading) {
            refreshMode = false;
            new DataLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.ll_add:
                // Opens the customer info screen with no customer bean.
                openCustomerInfo(null);
                break;
        }
    }

    /**
     * Entries and popup are created once and reused; each opening matches the popup width to the
     * anchor icon and swaps the click listener so it captures this row's customer.
     */
    private void showPhonePopup(View view, CRMBean customer) {
        if (phoneItems == null) {
            phoneItems = new ArrayList<>();
            for (int i = 0; i < PHONE_LABELS.length; i++) {
                phoneItems.add(new PopupBeanList(PHONE_LABELS[i], PHONE_LABEL_TYPES[i]));
            }
        }
        if (phonePopup == null) {
            phonePopup = new CustomListPopupWindow(getActivityInstance());
            phonePopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            phonePopup.setData(phoneItems);
            phonePopup.setOutSideTouchable(true);
        }
        // If the popup is already visible nothing changes, so its listener still targets the
        // customer it was opened for.
        if (!phonePopup.isShowing()) {
            phonePopup.setWidth(view.getWidth());
            phonePopup.setOnItemClickListener((itemView, position, item) -> onPhonePopupItem(customer, itemView, position, item));
            phonePopup.showPopupWindow(view);
        }
    }

    private void onPhonePopupItem(CRMBean customer, View view, int position, PopupBeanList item) {
        // Dismissing first keeps the popup from remaining on screen during dialing.
        phonePopup.dismiss();
        callByType(item, customer);
    }

    /**
     * Picks the mobile or landline number by entry id; other ids are ignored.
     */
    private void callByType(PopupBeanList item, CRMBean customer) {
        if (item == null || customer == null) {
            return;
        }

        switch (item.getId()) {
            case TYPE_MOBILE_CALL:
                dialPhone(customer.getMobile());
                break;

            case TYPE_TELEPHONE_CALL:
                dialPhone(customer.getTelephone());
                break;
        }
    }

    /**
     * Mirrors the phone popup's lazy setup and per-show listener swap, returning early for a null
     * anchor or customer.
     */
    private void showNavigationPopup(View view, CRMBean customer) {
        if (view == null || customer == null) {
            return;
        }
        if (addressItems == null) {
            addressItems = new ArrayList<>();
            for (int i = 0; i < ADDRESS_LABELS.length; i++) {
                addressItems.add(new PopupBeanList(ADDRESS_LABELS[i], ADDRESS_LABEL_TYPES[i]));
            }
        }
        if (navigationPopup == null) {
            navigationPopup = new CustomListPopupWindow(getActivityInstance());
            navigationPopup.setPopupGravity(Gravity.START | Gravity.BOTTOM);
            navigationPopup.setOutSideTouchable(true);
            navigationPopup.setData(addressItems);
        }
        if (!navigationPopup.isShowing()) {
            navigationPopup.setWidth(view.getWidth());
            navigationPopup.setOnItemClickListener((itemView, position, item) -> onNavigationPopupItem(customer, itemView, position, item));
            navigationPopup.showPopupWindow(view);
        }
    }

    private void onNavigationPopupItem(CRMBean customer, View view, int position, PopupBeanList item) {
        navigationPopup.dismiss();
        openMapByType(item, customer);

    }

    /**
     * The map point comes from the chosen address: contact address concatenates address and
     * address detail with the customer coordinates, company address uses the company name and
     * company coordinates. An existing popup's point is reused and updated in place, so for an id
     * matching neither case it keeps its earlier values.
     */
    private void openMapByType(PopupBeanList item, CRMBean customer) {
        if (item == null || customer == null) {
            return;
        }
        MapPointBean mapPointBean = null;
        if (mapPopup != null && mapPopup.getPoint() != null) {
            mapPointBean = mapPopup.getPoint();
        } else {
            mapPointBean = new MapPointBean();
        }
        switch (item.getId()) {
            case TYPE_CONTACT_ADDRESS:
                mapPointBean.setName(customer.getAddress() + customer.getAddressDetail());
                mapPointBean.setLatLng(new LatLng(customer.getCusLatitude(), customer.getCusLongitude()));
                break;

            case TYPE_COMPANY_ADDRESS:
                mapPointBean.setName(customer.getCompanyName());
                mapPointBean.setLatLng(new LatLng(customer.getCompanyLatitude(), customer.getCompanyLongitude()));
                break;
        }

        // Creates the popup with the point on first use; the point is then set through setPoint on
        // every call before showing.
        if (mapPopup == null) {
            mapPopup = new MapPopupWindow(getActivityInstance(), mapPointBean);
        }
        mapPopup.setPoint(mapPointBean);
        if (!mapPopup.isShowing()) {
            mapPopup.showPopupWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads when first shown and after a customer change that arrived while another screen was
        // on top.
        if (!dataLoaded) {
            autoRefresh();
        }
    }

    private void openCustomerInfo(CRMBean bean) {
        CustomerInfoActivity.start(getActivityInstance(), bean);
    }

    private void openVisitRecord(CRMBean bean) {
        VisitRecordActivity.start(getActivityInstance(), bean);
    }

    /**
     * A blank or null number produces a toast and no call; otherwise PermissionHelper handles the
     * dial.
     */
    private void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivityInstance(), "暂无客户电话");
            return;
        }
        PermissionHelper.callPhone(getActivityInstance(), phone);
    }

    /**
     * Fires the refresh layout's refresh, which calls onRefresh via its listener; the null check
     * guards calls made before initViews.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Puts the screen back to page 1 in refresh mode and requests, so the loaded rows replace the
     * current list.
     */
    public void reloadFirstPage() {
        pageIndex = firstPage = 1;
        refreshMode = true;
        requestCustomers();
    }

    /**
     * Releases the loading guard, records that data has loaded and stops both refresh and
     * load-more indicators.
     */
    private void finishLoading() {
        loading = false;
        dataLoaded = true;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void requestCustomers() {
        // Search text is trimmed; an empty box sends an empty keyword.
        String keyWord = searchEdit.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", PAGE_SIZE);
        map.put("keyWord", keyWord);
        CustomerApi.getInstance().getCustomerList(getActivityInstance(), map, new SimpleApiCallback<List<CRMBean>>() {

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(List<CRMBean> customers) {
                onCustomersLoaded(customers);
            }

            // finishLoading is called from this finish callback too, so clearing the guard does
            // not depend only on onSuccess.
            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    /**
     * With rows, refresh mode replaces the list and load-more appends, then pageIndex grows by
     * one. With an empty or null result, refresh mode replaces the list and load-more is marked
     * finished. Example: load-more on page 4 gets 0 rows, pageIndex stays 4 and no further pages
     * are offered.
     */
    private void onCustomersLoaded(List<CRMBean> customers) {
        finishLoading();
        if (customers != null && customers.size() > 0) {
            if (refreshMode) {
                adapter.setNewData(customers);
            } else {
                adapter.addData(customers);
            }
            pageIndex++;
        } else {
            if (refreshMode) {
                adapter.setNewData(customers);
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    // empty background step; the request itself starts in onPostExecute
    private class DataLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return prepareData(voids);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onLoadFinished(strings);
        }

        protected String[] prepareData(Void... voids) {
            return null;
        }

        /**
         * Runs on the main thread and reads refreshMode as it is now, choosing a first-page reload
         * or the next page.
         */
        protected void onLoadFinished(String[] strings) {
            if (refreshMode) {
                reloadFirstPage();
            } else {
                requestCustomers();
            }
            super.onPostExecute(strings);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddOrModifyCustomerEvent(AddOrModifyCustomerEvent event) {
        // When this screen is on top it refreshes right away; otherwise it flags the data as stale
        // for onResume.
        if (ActivityStack.getInstance().isActivityOnTop(getActivityInstance())) {
            autoRefresh();
        } else {
            dataLoaded = false;
        }
    }

}
