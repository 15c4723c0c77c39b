/*
 * Shows a customer's delivery addresses in a pull-to-refresh list, lets the user swipe a row to
 * delete it, and opens EditCustomerAddressActivity to add or edit an address. Loads start from the
 * refresh layout: autoRefresh triggers onRefresh, which runs an AddressLoadTask. That task does no
 * background work and hands back to the main thread, where reload resets paging and loadAddresses
 * requests a page. The flags loading and loaded, with pageIndex and isRefresh, are shared by these
 * steps, and loading blocks a second request until finishLoading clears it. Address edits come
 * back as an EditEvent, which either refreshes at once or clears loaded so that onResume refreshes
 * later.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerAddressBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.DeliveryAddressManageAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerApi;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class DeliveryAddressManageActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView addText;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private DeliveryAddressManageAdapter adapter;

    /**
     * loading is true from the start of a request until finishLoading, and while true it stops
     * onRefresh and onLoadMore from starting another request. loaded becomes true after a finished
     * load, and while true it stops onResume from refreshing.
     */
    private boolean loading, loaded;
    /**
     * The next page sent to the server. reload resets it to 1 and each non-empty page raises it by
     * one, so after page 1 arrives with up to 20 addresses it holds 2.
     */
    private int pageIndex = 1;
    private int page = 1;
    private static final int pageSize = 20;
    /**
     * Chooses between replacing the list (true) and appending to it (false) when a page arrives.
     * It also decides whether AddressLoadTask calls reload or a plain loadAddresses.
     */
    private boolean isRefresh = true;

    /**
     * Stays 0 when the extras carry no customerId, in which case loadAddresses ends every load at
     * once without a request.
     */
    private int customerId = 0;

    /**
     * The key must match the one initData reads. customerId is also passed on to the edit screen.
     */
    public static void start(Context context, int customerId) {
        Bundle bundle = new Bundle();
        bundle.putInt("customerId", customerId);
        NavigationUtils.startActivity(context, DeliveryAddressManageActivity.class, bundle);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        addText = findViewById(R.id.tv_add);

        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("customerId")) {
                customerId = bundle.getInt("customerId");
            }
        }

        adapter = new DeliveryAddressManageAdapter();
        // Menus are built per row by MenuCreator, and taps on them are routed to onItemMenuClick
        // with the row's adapter position.
        recyclerView.setSwipeMenuCreator(new MenuCreator(getActivityInstance()));
        recyclerView.setOnItemMenuClickListener((bridge, position) -> onItemMenuClick(bridge, position));

        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        // The empty view's own refresh link is hidden, so reloading an empty list is left to the
        // pull-to-refresh gesture.
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);

        adapter.bindToRecyclerView(recyclerView);
    }

    /**
     * Deletion happens only when the bridge reports direction RIGHT_DIRECTION (-1) and menu
     * position 0. Every other combination is ignored.
     */
    private void onItemMenuClick(SwipeMenuBridge bridge, int adapterPosition) {
        bridge.closeMenu();
        int direction = bridge.getDirection();
        int menuPosition = bridge.getPosition();
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            final CustomerAddressBean addressBean = adapter.getItem(adapterPosition);

            // Position 0 is the delete item that MenuCreator adds first. Position 1 is its
            // transparent spacer, so tapping the gap does nothing.
            if (menuPosition == 0) {
                // 点击删除
                deleteAddress(adapterPosition, addressBean);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume loaded is false, so the list loads once. Later resumes refresh only
        // if an edit event has cleared loaded.
        if (!loaded) {
            autoRefresh();
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        addText.setOnClickListener(this);

        // With load-more turned off the layout offers only pull-to-refresh, so gestures lead to
        // onRefresh and page 1, not to onLoadMore.
        refreshLayout.setEnableLoadMore(false);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final CustomerAddressBean addressBean = this.adapter.getItem(position);
        openEditAddress(addressBean);
    }

    private void onRefresh(RefreshLayout layout) {
        if (!loading) {
            isRefresh = true;
            new AddressLoadTask().execute();
            // The flag is set after execute, but onPostExecute runs later on the main thread, so
            // loading is already true when the task calls back.
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout layout) {
        if (!loading) {
            isRefresh = false;
            new AddressLoadTask().execute();
            loading = true;
        }
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                openEditAddress(null);
                break;
        }
    }

    /**
     * addressBean is null when adding, and the edit screen then opens empty with no address to
     * fetch.
     */
    private void openEditAddress(CustomerAddressBean addressBean) {
        EditCustomerAddressActivity.start(getActivityInstance(), customerId, addressBean);
    }

    /**
     * 删除送货地址
     *
     * @param adapterPosition 地址在adapter中的位置
     * @param addressBean     地址数据
     */
    private void deleteAddress(final int adapterPosition, final CustomerAddressBean addressBean) {
        // A null item (nothing at that position) sends no request.
        if (addressBean == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("addressId", addressBean.getAddressId());

        CustomerApi.getInstance().deleteCustomerAddress(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                // adapterPosition was captured when the menu was tapped. The row is removed at
                // once, and autoRefresh then reloads page 1 from the server, replacing the list.
                adapter.remove(adapterPosition);
                autoRefresh();
            }
        });
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Resets paging so that the request asks for page 1 and the result replaces the list. In this
     * class it is called only from AddressLoadTask, when isRefresh is true.
     */
    public void reload() {
        pageIndex = 1;
        page = 1;
        isRefresh = true;
        loadAddresses();
    }

    /**
     * Closes both the refresh and the load-more indicators, so whichever one started the load is
     * ended. On success it runs from both onAddressesLoaded and onFinish, and the second call
     * repeats the same settings.
     */
    private void finishLoading() {
        loading = false;
        loaded = true;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void loadAddresses() {
        // No request is made without a valid customer, but loaded still becomes true, so onResume
        // does not keep retrying.
        if (customerId <= 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("customerId", customerId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        CustomerApi.getInstance().getCustomerAddressByCustomerId(getActivityInstance(), params, new SimpleApiCallback<List<CustomerAddressBean>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(List<CustomerAddressBean> data) {
                onAddressesLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    private void onAddressesLoaded(List<CustomerAddressBean> data) {
        finishLoading();

        // A null or empty page clears the list on refresh, so the empty view shows; on load-more
        // the list is kept. In both cases the layout is told that there are no more pages, and
        // pageIndex is not raised.
        if (data == null || data.size() <= 0) {
            if (isRefresh) {
                adapter.setNewData(data);
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }

        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }

        // Only a non-empty page advances pageIndex, e.g. from 1 to 2, so the next load-more asks
        // for the following page.
        pageIndex++;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeliveryAddressEditEvent(EditEvent event) {
        if (event == null) {
            return;
        }

        // Only address edits matter here; other EditEvent types are ignored.
        if (event.getEditType() != EditEvent.TYPE_ADDRESS) {
            return;
        }

        // When this screen is on top it refreshes at once. Otherwise, as while the edit screen
        // that posts the event is still open, a successful save sets loaded to false and the next
        // onResume refreshes, while a failed edit sets it true and suppresses that refresh.
        if (ActivityStack.getInstance().isActivityOnTop(getActivityInstance())) {
            autoRefresh();
        } else {
            loaded = !event.isEditSuccess();
        }
    }

    /**
     * doInBackground returns null, so the task only serves to run the load from onPostExecute on
     * the main thread, after the current call has returned.
     */
    private class AddressLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onLoadFinished(strings);
        }

        protected void onLoadFinished(String[] data) {
            // isRefresh was set by onRefresh or onLoadMore before the task started, and it decides
            // whether paging is reset first.
            if (isRefresh) {
                reload();
            } else {
                loadAddresses();
            }
            super.onPostExecute(data);
        }
    }

    /**
     * Every row gets the same right-side menu: a delete item, followed by a transparent spacer of
     * pt_10 width.
     */
    class MenuCreator implements SwipeMenuCreator {
        private Context context;

        public MenuCreator(Context context) {
            this.context = context;
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.pt_10);

            // Both sizes are resource dimensions converted to pixels. Both items take the full row
            // height.
            int deleteItemWidth = getResources().getDimensionPixelSize(R.dimen.pt_96);
            // 删除
            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.shape_radius10_change_yellow_angle_0)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(deleteItemWidth)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);

            // 填充空白间隙
            SwipeMenuItem placeholder = new SwipeMenuItem(context)
                    .setBackground(R.color.transparent)
                    .setText("")
                    .setTextColor(Color.TRANSPARENT)
                    .setWidth(spacing)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Added second, so it sits at menu position 1, which onItemMenuClick ignores.
            rightMenu.addMenuItem(placeholder);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delivery_address_manage;
    }

    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }
}
