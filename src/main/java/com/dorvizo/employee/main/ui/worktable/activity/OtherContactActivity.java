/*
 * Lists one customer's other contacts in pages of 20. It supports pull-to-refresh, load-more,
 * swipe-to-delete and an add row, and opens AddOtherContactActivity for a new or tapped contact.
 * Both gestures start RefreshContactsTask, whose onPostExecute on the main thread either reloads
 * from page 1 or fetches the next page through loadContacts; isLoading stops a second request from
 * starting until onLoadFinished runs. The refresh handlers, the request callbacks and showContacts
 * share pageIndex, isRefresh, isLoading and loaded. A contact EditEvent, a delete, or resuming
 * while loaded is false each starts a new refresh.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.OtherContactBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.main.ui.worktable.adapter.OtherContactAdapter;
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
 * 客户其他联系人界面
 */
public class OtherContactActivity extends BaseActivity {

	public static void start(Context context, int customerId) {
		Bundle bundle = new Bundle();
		bundle.putInt("customerId", customerId);
		NavigationUtils.startActivity(context, OtherContactActivity.class, bundle);
	}

	/**
	 * Sent as pageSize with each request; page length is never checked against it.
	 */
	private static final int PAGE_SIZE = 20;

	private ImageButton backButton;
	private SmartRefreshLayout refreshLayout;
	private SwipeRecyclerView recyclerView;
	private LinearLayout addLayout;

	private OtherContactAdapter adapter;
	/**
	 * The next page to fetch, counting from 1. reload sets it back to firstPage, and showContacts
	 * increases it after a page with rows.
	 */
	private int pageIndex = 1;
	private int firstPage = 1;
	/**
	 * The gesture handler sets this before the task runs, and it is read when the result is shown:
	 * true replaces the rows, false appends them.
	 */
	private boolean isRefresh = true;
	/**
	 * True from the start of a task until onLoadFinished; gestures that arrive in between are
	 * dropped.
	 */
	private boolean isLoading;
	/**
	 * Starts false so that the first onResume triggers a refresh; onLoadFinished sets it to true.
	 */
	private boolean loaded;

	private int customerId = 0;

	@Override protected int getLayoutId() {
		return R.layout.activity_other_contact;
	}

	@Override protected int getStatusBarColor() {
		return R.color.gray_f3;
	}

	/**
	 * Returns ON_CREATE to the base class for EventBus registration; onOtherContactEditEvent is
	 * the subscriber on this screen.
	 */
	@Override protected int getEventBusMode() {
		return RegisterConstants.ON_CREATE;
	}

	@Override protected void initViews() {
		backButton = findViewById(R.id.ib_back);
		refreshLayout = findViewById(R.id.mRefreshLayout);
		recyclerView = findViewById(R.id.mRecycleView);
		addLayout = findViewById(R.id.ll_add);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivityInstance()));
		// Rows are separated by a vertical gap of 5 dp.
		recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(5.0F), LinearLayoutManager.VERTICAL));
	}

	@Override protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("customerId")) {
			customerId = bundle.getInt("customerId");
		}
		adapter = new OtherContactAdapter();
		recyclerView.setSwipeMenuCreator(new ContactMenuCreator(getActivityInstance()));
		recyclerView.setOnItemMenuClickListener(this::onMenuItemClick);

		// Inflated without being attached to the list; the refresh link is hidden and the message
		// is set for contacts before bindToRecyclerView installs the adapter.
		View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
		TextView clickRefresh = emptyView.findViewById(R.id.tv_refresh);
		clickRefresh.setVisibility(View.GONE);
		TextView text = emptyView.findViewById(R.id.tv_no_msg);
		text.setText("暂无其他联系人");
		adapter.setEmptyView(emptyView);
		adapter.bindToRecyclerView(recyclerView);
	}

	/**
	 * adapterPosition is the row and menuBridge.getPosition() is the menu item index. Delete is
	 * index 0 of the right menu.
	 */
	private void onMenuItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
		// Only index 0 of the right menu acts, but the menu is closed in every case.
		menuBridge.closeMenu();
		int direction = menuBridge.getDirection();
		int position = menuBridge.getPosition();
		if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
			OtherContactBean dataBean = adapter.getItem(adapterPosition);
			if (position == 0) {
				deleteContact(adapterPosition, dataBean);
			}
		}
	}

	/**
	 * 删除其他联系人
	 */
	private void deleteContact(int position, OtherContactBean dataBean) {
		// A row without an item is ignored; otherwise the request identifies the contact by
		// contactsId.
		if (dataBean == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("contactsId", dataBean.getContactsId());
		CustomerApi.getInstance().deleteContacts(getActivityInstance(), map, new SimpleApiCallback<String>() {
			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(String data) {
				// Removes the row locally, then autoRefresh reloads page 1 through onRefresh, so
				// positions and pageIndex start over.
				adapter.remove(position);
				autoRefresh();
			}
		});
	}

	@Override protected void initListeners() {
		backButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		adapter.setOnItemClickListener(this::onItemClick);
		refreshLayout.setOnRefreshListener(this::onRefresh);
		refreshLayout.setOnLoadMoreListener(this::onLoadMore);
	}

	/**
	 * this.adapter is needed because the parameter named adapter shadows the field.
	 */
	private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		openEditor(this.adapter.getItem(position));
	}

	private void onRefresh(RefreshLayout refreshLayout) {
		if (!isLoading) {
			isRefresh = true;
			new RefreshContactsTask().execute();
			// isLoading is set after execute; onPostExecute is posted to the main thread and
			// cannot run before this method returns.
			isLoading = true;
		}
	}

	private void onLoadMore(RefreshLayout refreshLayout) {
		if (!isLoading) {
			// Appends the page at pageIndex; for example, after page 1 returned rows, this fetches
			// page 2.
			isRefresh = false;
			new RefreshContactsTask().execute();
			isLoading = true;
		}
	}

	private void openEditor(OtherContactBean data) {
		// Passes null for a new contact and the tapped bean for an edit; customerId is sent in
		// both cases.
		AddOtherContactActivity.start(getActivityInstance(), customerId, data);
	}

	@Override protected void onResume() {
		super.onResume();
		// loaded is false until a load has finished, or after a successful edit event arrives
		// while another screen is on top. In those cases autoRefresh runs here.
		if (!loaded) {
			autoRefresh();
		}
	}

	@Override protected void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.ll_add:
				openEditor(null);
				break;
		}
	}

	/**
	 * An AsyncTask with no background work that runs the load later on the main thread; isRefresh
	 * chooses between reload and the next page.
	 */
	private class RefreshContactsTask extends AsyncTask<Void, Void, String[]> {

		@Override protected String[] doInBackground(Void... voids) {
			return null;
		}

		@Override protected void onPostExecute(String[] strings) {
			//刷新列表
			if (isRefresh) {
				reload();
			} else {//加载更多
				loadContacts();
			}
			super.onPostExecute(strings);
		}
	}

	/**
	 * Skipped while refreshLayout is unset; otherwise the layout's refresh calls onRefresh.
	 */
	private void autoRefresh() {
		if (refreshLayout != null) {
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * Public reset to firstPage; forcing isRefresh makes the result replace the rows.
	 */
	public void reload() {
		pageIndex = firstPage;
		isRefresh = true;
		loadContacts();
	}

	/**
	 * Called from the request's onFinish, and directly when there is no customer. It clears
	 * isLoading, marks the list as loaded and stops both indicators.
	 */
	private void onLoadFinished() {
		isLoading = false;
		loaded = true;
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
	}

	private void loadContacts() {
		// A customer id that is not positive skips the request but still counts as loaded, so the
		// list stays empty and onResume does not retry.
		if (this.customerId <= 0) {
			onLoadFinished();
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("customerId", customerId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", PAGE_SIZE);
		CustomerApi.getInstance().getCustomerContacts(getActivityInstance(), map, new SimpleApiCallback<List<OtherContactBean>>() {

			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(List<OtherContactBean> data) {
				// After an error, showContacts is skipped, so pageIndex stays unchanged and the
				// next load asks for the same page.
				showContacts(data);
			}

			@Override public void onFinish() {
				super.onFinish();
				onLoadFinished();
			}
		});
	}

	/**
	 * Unlike the invoice list, this does not call onLoadFinished itself; the request's onFinish
	 * does. Any non-empty page advances pageIndex, e.g. from 1 to 2, while an empty page leaves it
	 * and calls finishLoadMoreWithNoMoreData().
	 */
	private void showContacts(List<OtherContactBean> data) {
		if (data != null && data.size() > 0) {
			if (isRefresh) {
				adapter.setNewData(data);
			} else {
				adapter.addData(data);
			}
			pageIndex++;
		} else {
			// A refresh that returns nothing clears the old rows, so the empty message shows.
			if (isRefresh) {
				adapter.setNewData(data);
			}
			// Reached both for an empty refresh and for an empty load-more page, so both end the
			// paging.
			refreshLayout.finishLoadMoreWithNoMoreData();
		}
	}

	/**
	 * Adds a single delete item to the right of every row, pt_96 wide and full height; with no
	 * spacer item, index 0 is the only index.
	 */
	class ContactMenuCreator implements SwipeMenuCreator {

		private Context context;

		public ContactMenuCreator(Context context) {
			this.context = context;
		}

		@Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			int width = getResources().getDimensionPixelSize(R.dimen.pt_96);
			SwipeMenuItem deleteItem = new SwipeMenuItem(context)
					.setBackground(R.drawable.shape_change_yellow_angle_0)
					.setText("删除")
					.setTextColor(Color.WHITE)
					.setWidth(width)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			rightMenu.addMenuItem(deleteItem);
		}
	}

	/**
	 * Ignores events for other edit types. When this screen is on top, it refreshes at once;
	 * otherwise loaded defers the refresh, and a failed edit sets loaded to true so nothing is
	 * queued.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOtherContactEditEvent(EditEvent event) {
		if (event == null) {
			return;
		}
		if (event.getEditType() != EditEvent.TYPE_CONTACT) {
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
