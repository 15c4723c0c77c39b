/*
 * Lists one customer's invoice records in pages of 20. It supports pull-to-refresh, load-more, tap
 * to edit, an add button and swipe-to-delete. Both gestures run RefreshInvoicesTask, whose
 * onPostExecute on the main thread either goes back to the first page or requests the next one;
 * isLoading blocks a second request until onLoadFinished clears it. The refresh handlers, the
 * request callbacks and showInvoices share pageIndex, isRefresh, isLoading and loaded. The list
 * refreshes again after a delete, on resume while loaded is false, and when an invoice EditEvent
 * arrives.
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
import com.dorvizo.employee.main.modle.bean.worktable.InvoiceListBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.InvoiceManageAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerApi;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * 客户开票信息界面
 */
public class InvoiceManageActivity extends BaseActivity {

	public static void start(Context context, int customerId) {
		Bundle bundle = new Bundle();
		bundle.putInt("customerId", customerId);
		NavigationUtils.startActivity(context, InvoiceManageActivity.class, bundle);
	}

	/**
	 * Sent as pageSize with each request; showInvoices never compares a page's length with it to
	 * detect the end.
	 */
	private static final int PAGE_SIZE = 20;

	private ImageButton backButton;
	private TextView addButton;
	private SmartRefreshLayout refreshLayout;
	private SwipeRecyclerView recyclerView;

	private InvoiceManageAdapter adapter;
	/**
	 * The next page to request, counting from 1. reload resets it to firstPage, and showInvoices
	 * advances it after each non-empty page.
	 */
	private int pageIndex = 1;
	private int firstPage = 1;
	/**
	 * onRefresh or onLoadMore chooses this before the task runs; onPostExecute and showInvoices
	 * read it later to decide between replacing and appending rows.
	 */
	private boolean isRefresh = true;
	/**
	 * Set just after a task starts and cleared in onLoadFinished; while it is true, further
	 * refresh and load-more gestures are ignored.
	 */
	private boolean isLoading;
	/**
	 * False until a load finishes; onResume calls autoRefresh while it is false, which covers the
	 * first display.
	 */
	private boolean loaded;

	private int customerId = 0;

	@Override protected int getLayoutId() {
		return R.layout.activity_invoice_manage;
	}

	@Override protected int getStatusBarColor() {
		return R.color.gray_f3;
	}

	/**
	 * Returns ON_CREATE to the base class for EventBus registration; onInvoiceEditEvent is the
	 * subscriber on this screen.
	 */
	@Override protected int getEventBusMode() {
		return RegisterConstants.ON_CREATE;
	}

	@Override protected void initViews() {
		backButton = findViewById(R.id.ib_back);
		addButton = findViewById(R.id.tv_add);
		refreshLayout = findViewById(R.id.mRefreshLayout);
		recyclerView = findViewById(R.id.mRecycleView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
		recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), LinearLayoutManager.VERTICAL));
	}

	@Override protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("customerId")) {
			customerId = bundle.getInt("customerId");
		}
		// The empty view is inflated without being attached and its refresh link is hidden, so an
		// empty list shows only the message. bindToRecyclerView then installs this adapter on the
		// list.
		adapter = new InvoiceManageAdapter();
		recyclerView.setSwipeMenuCreator(new InvoiceMenuCreator(getActivityInstance()));
		recyclerView.setOnItemMenuClickListener(this::onMenuItemClick);

		View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
		TextView clickRefresh = emptyView.findViewById(R.id.tv_refresh);
		clickRefresh.setVisibility(View.GONE);
		adapter.setEmptyView(emptyView);
		adapter.bindToRecyclerView(recyclerView);
	}

	/**
	 * adapterPosition is the row and menuBridge.getPosition() is the menu item index. Index 0 of
	 * the right menu is delete.
	 */
	private void onMenuItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
		// Index 1 of the right menu is the transparent spacer from InvoiceMenuCreator, so clicking
		// it only closes the menu.
		menuBridge.closeMenu();
		int direction = menuBridge.getDirection();
		int position = menuBridge.getPosition();
		if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
			InvoiceListBean dataBean = adapter.getItem(adapterPosition);
			if (position == 0) {
				deleteInvoice(adapterPosition, dataBean);
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// loaded is false until a load has finished. It is false again after a successful
		// edit event arrives while another screen is on top. In those cases autoRefresh runs
		// here.
		if (!loaded) {
			autoRefresh();
		}
	}

	@Override protected void initListeners() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		adapter.setOnItemClickListener(this::onItemClick);
		refreshLayout.setOnRefreshListener(this::onRefresh);
		refreshLayout.setOnLoadMoreListener(this::onLoadMore);
	}

	/**
	 * The parameter named adapter shadows the field, so the row is read through this.adapter.
	 */
	private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		openEditor(this.adapter.getItem(position));
	}

	private void onRefresh(RefreshLayout refreshLayout) {
		if (!isLoading) {
			isRefresh = true;
			new RefreshInvoicesTask().execute();
			// isLoading is set after execute; this is enough because onPostExecute is posted to
			// the main thread and cannot run before this method returns.
			isLoading = true;
		}
	}

	/**
	 * Requests the page at pageIndex, which the last non-empty page has already advanced; for
	 * example, after page 1 loaded, this fetches page 2.
	 */
	private void onLoadMore(RefreshLayout refreshLayout) {
		if (!isLoading) {
			isRefresh = false;
			new RefreshInvoicesTask().execute();
			isLoading = true;
		}
	}

	@Override protected void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.tv_add:
				// null makes openEditor pass invoice id 0, which opens the editor in add mode.
				openEditor(null);
				break;
		}
	}

	private void openEditor(InvoiceListBean data) {
		EditInvoiceActivity.start(getActivityInstance(), customerId, data == null ? 0 : data.getInvoiceId());
	}

	/**
	 * 删除发票信息
	 */
	private void deleteInvoice(int position, InvoiceListBean dataBean) {
		// A row without an item is ignored; otherwise the request identifies the record by
		// invoiceId.
		if (dataBean == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("invoiceId", dataBean.getInvoiceId());
		CustomerApi.getInstance().deleteInvoice(getActivityInstance(), map, new SimpleApiCallback<String>() {
			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(String data) {
				// The row is removed locally first, then autoRefresh reloads from page 1 through
				// onRefresh, so positions and pageIndex start over.
				adapter.remove(position);
				autoRefresh();
			}
		});
	}

	/**
	 * Does no background work; it only defers the load to onPostExecute on the main thread, where
	 * isRefresh chooses between reload and the next page.
	 */
	private class RefreshInvoicesTask extends AsyncTask<Void, Void, String[]> {

		@Override protected String[] doInBackground(Void... voids) {
			return null;
		}

		@Override protected void onPostExecute(String[] strings) {
			//刷新列表
			if (isRefresh) {
				reload();
			} else {//加载更多
				loadInvoices();
			}
			super.onPostExecute(strings);
		}
	}

	/**
	 * Does nothing before initViews has set refreshLayout; otherwise the layout's refresh calls
	 * onRefresh.
	 */
	private void autoRefresh() {
		if (refreshLayout != null) {
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * Public entry point that restarts from firstPage; it forces isRefresh so that the result
	 * replaces the list.
	 */
	public void reload() {
		pageIndex = firstPage;
		isRefresh = true;
		loadInvoices();
	}

	/**
	 * Called from showInvoices, from the request's onFinish, and directly when there is no
	 * customer; running it twice just sets the same flags and stops both indicators again.
	 */
	private void onLoadFinished() {
		isLoading = false;
		loaded = true;
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
	}

	private void loadInvoices() {
		// Without a positive customer id, no request is made; the load still counts as finished,
		// so the list stays empty and onResume does not retry.
		if (this.customerId <= 0) {
			onLoadFinished();
			return;
		}

		Map<String, Object> map = new HashMap<>();
		map.put("customerId", customerId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", PAGE_SIZE);
		CustomerApi.getInstance().getInvoiceList(getActivityInstance(), map, new SimpleApiCallback<List<InvoiceListBean>>() {

			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(List<InvoiceListBean> data) {
				showInvoices(data);
			}

			// After an error, showInvoices is not called, so pageIndex stays unchanged and the
			// next attempt asks for the same page.
			@Override public void onFinish() {
				super.onFinish();
				onLoadFinished();
			}
		});
	}

	private void showInvoices(List<InvoiceListBean> data) {
		onLoadFinished();
		// Any non-empty page advances pageIndex, even one shorter than PAGE_SIZE. For example,
		// page 1 with 20 items moves it to 2, and an empty page 2 leaves it at 2 and calls
		// finishLoadMoreWithNoMoreData().
		if (data != null && data.size() > 0) {
			if (isRefresh) {
				adapter.setNewData(data);
			} else {
				adapter.addData(data);
			}
			pageIndex++;
		} else {
			// An empty refresh replaces the old rows, so the empty view shows instead of stale
			// entries.
			if (isRefresh) {
				adapter.setNewData(data);
			}
			refreshLayout.finishLoadMoreWithNoMoreData();
		}
	}

	/**
	 * Builds the same right-hand menu for every row: a delete item at index 0 and a transparent
	 * spacer with no text at index 1.
	 */
	class InvoiceMenuCreator implements SwipeMenuCreator {

		private Context context;

		public InvoiceMenuCreator(Context context) {
			this.context = context;
		}

		@Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			int width = getResources().getDimensionPixelSize(R.dimen.pt_96);
			// height holds pt_10 but is used as the spacer's width, which leaves a narrow gap
			// beside the full-height delete item.
			int height = getResources().getDimensionPixelSize(R.dimen.pt_10);

			SwipeMenuItem deleteItem = new SwipeMenuItem(context)
					.setBackground(R.drawable.shape_radius10_change_yellow_angle_0)
					.setText("删除")
					.setTextColor(Color.WHITE)
					.setWidth(width)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			SwipeMenuItem emptyItem = new SwipeMenuItem(context)
					.setBackground(R.color.transparent)
					.setText("")
					.setTextColor(Color.TRANSPARENT)
					.setWidth(height)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			rightMenu.addMenuItem(deleteItem);
			rightMenu.addMenuItem(emptyItem);
		}
	}

	/**
	 * Ignores events for other edit types. When this screen is on top, it refreshes at once;
	 * otherwise loaded defers the refresh, and a failed edit sets loaded to true so nothing is
	 * queued.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInvoiceEditEvent(EditEvent event) {
		if (event == null) {
			return;
		}
		if (event.getEditType() != EditEvent.TYPE_INVOICE) {
			return;
		}
		if (ActivityStack.getInstance().isActivityOnTop(getActivityInstance())) {
			autoRefresh();
		} else {
			// A successful edit clears loaded so the next onResume calls autoRefresh.
			loaded = !event.isEditSuccess();
		}
	}
}
