/*
 * Shows a paged, pull-to-refresh list of errand delivery records for one status, and lets the user
 * call the courier or cancel an order. Refresh and load-more gestures set isRefresh, mark
 * isLoading and start a LoadRecordsTask. Its onPostExecute calls either refreshData, which resets
 * pageIndex to 1, or loadRecords with the current page. onRecordsLoaded clears isLoading through
 * finishLoading, then replaces or appends the adapter data and advances pageIndex. A successful
 * cancellation calls autoRefresh, which lets the refresh layout fire the same refresh listener.
 */
package com.dorvizo.employee.main.ui.errand.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.errand.adapter.ErrandRecordAdapter;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.PermissionHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SimpleCodeMessageCallback;

public class RecordListFragment extends BaseFragment {

  /**
   * Bundle key for the status argument written by newInstance and read in onCreate.
   */
  private static final String ARG_KEY = "recordlistfragment";
  /**
   * Items requested per page; pages are counted from 1.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * Stores status as a Serializable Integer so onCreate can cast it back; fragments created
   * without arguments keep the default status 99.
   */
  public static RecordListFragment newInstance(int status) {
    RecordListFragment fragment = new RecordListFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_KEY, status);
    fragment.setArguments(args);
    return fragment;
  }

  private RecyclerView recyclerView;
  private SmartRefreshLayout refreshLayout;
  /**
   * Next page to request. It starts at 1, refreshData resets it to 1, and it grows only after a
   * load returns at least one record. After pages 1 and 2 have loaded, a load-more asks for page
   * 3.
   */
  private long pageIndex = 1;
  /**
   * True replaces the list and false appends to it. Both LoadRecordsTask and onRecordsLoaded read
   * it later, so it must be set before the task starts.
   */
  private boolean isRefresh = true;
  private ErrandRecordAdapter adapter;
  private int status = 99;
  private View emptyView;
  /**
   * Prevents overlapping loads: it is set when a task starts and cleared only in finishLoading, on
   * success or on error.
   */
  private boolean isLoading = false;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The cast and unboxing expect the key set by newInstance to hold a non-null Integer.
      status = (Integer) getArguments().getSerializable(ARG_KEY);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_record_list;
  }

  @Override protected void initView(View view) {
    refreshLayout = view.findViewById(R.id.refreshLayout);
    recyclerView = view.findViewById(R.id.mRecycleView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), RecyclerView.VERTICAL));
    // Inflated against recyclerView without attaching it, so the adapter can host it as its empty
    // view; the refresh button inside it is hidden.
    emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
    emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
    ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无使用记录");
  }

  @Override protected void initData() {
    adapter = new ErrandRecordAdapter();
    // Uses the RecyclerView found in initView, so initView must run before initData.
    adapter.bindToRecyclerView(recyclerView);
    adapter.setEmptyView(emptyView);
  }

  @Override protected void initListeners() {
    refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
    adapter.setOnItemChildClickListener(this::onItemChildClick);
  }

  @Override protected void loadData() {
    // Both flags come from BaseFragment. The first load goes through the refresh layout's
    // animation, not a direct request.
    if (visible && initialized) {
      autoRefresh();
    }
  }

  private void onRefreshRequested(RefreshLayout refreshLayout) {
    // Ignored while a load is pending, so pulling during a load-more does not start a second
    // request.
    if (!isLoading) {
      isRefresh = true;
      new LoadRecordsTask().execute();
      // execute returns before onPostExecute can run on the main thread, so the flag is set before
      // any callback can clear it.
      isLoading = true;
    }
  }

  /**
   * Keeps pageIndex, so the page after the last non-empty one is requested.
   */
  private void onLoadMoreRequested(RefreshLayout refreshLayout) {
    if (!isLoading) {
      isRefresh = false;
      new LoadRecordsTask().execute();
      isLoading = true;
    }
  }

  @Override protected void onSingleClick(View v) {
  }

  @Override public boolean handleBackPressed() {
    return false;
  }

  /**
   * Taps on the phone icon dial the courier, and taps on the cancel button ask for confirmation.
   * Positions with no item are ignored.
   */
  private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    ErrandRecordBean item = this.adapter.getItem(position);
    if (item == null) {
      return;
    }
    switch (view.getId()) {
      case R.id.iv_phone:
        callPhone(item.getDm_mobile());
        break;
      case R.id.tv_cancel_order:
        showCancelDialog(item);
        break;
      default:
        break;
    }
  }

  private void showCancelDialog(ErrandRecordBean item) {
    if (item == null) {
      return;
    }
    final IphoneDialogBuilder builder = new IphoneDialogBuilder(getContext());
    // Confirming dismisses the dialog and then cancels the order; the other button only dismisses
    // it.
    builder.setTitleText(getResources().getString(R.string.tips))
        .setMessageText("您确定要取消订单吗？")
        .setPositiveText("确定", (dialog, which) -> onCancelConfirmed(item, dialog, which))
        .setNegativeText("再想想看", (dialog, which) -> onCancelDismissed(dialog, which))
        .getDialog()
        .show();
  }

  private void onCancelConfirmed(ErrandRecordBean item, DialogInterface dialog, int which) {
    dialog.dismiss();
    cancelOrder(item);
  }

  private static void onCancelDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void cancelOrder(ErrandRecordBean item) {
    if (item == null) {
      return;
    }
    final Map<String, Object> params = new HashMap<>();
    params.put("orderCode", item.getOrderCode());
    AccountApi.getInstance().cancelDelivery(getContext(), params, new SimpleCodeMessageCallback<String>() {
      @Override public void onSuccess(String result) {
        ToastUtils.showToast(getContext(), "取消订单成功");
        // Reloads from page 1 so the cancelled order shows its new state.
        autoRefresh();
      }

      @Override public void onError(String code, String msg) {
        ToastUtils.showErrorToast(getContext(), code, msg);
      }
    });
  }

  /**
   * A null or empty number shows a toast instead of dialing.
   */
  private void callPhone(String phone) {
    if (TextUtils.isEmpty(phone)) {
      ToastUtils.showToast(getContext(), "暂无小哥电话");
      return;
    }
    PermissionHelper.callPhone(getContext(), phone);
  }

  private void autoRefresh() {
    // refreshLayout is null until initView runs, so calls made before then do nothing.
    if (refreshLayout != null) {
      refreshLayout.autoRefresh();
    }
  }


  /**
   * Loads page 1 directly, without the refresh animation and without checking isLoading.
   * LoadRecordsTask also uses it for pull-to-refresh.
   */
  public void refreshData(){
    pageIndex = 1;
    isRefresh = true;
    loadRecords();
  }


  /**
   * Stops both indicators, because the code does not track which gesture started the load.
   */
  private void finishLoading() {
    isLoading = false;
    refreshLayout.finishRefresh();
    refreshLayout.finishLoadMore();
  }

  private void loadRecords() {
    final Map<String, Object> params = new HashMap<>();
    params.put("status", status);
    params.put("pageIndex", pageIndex);
    params.put("pageSize", PAGE_SIZE);
    AccountApi.getInstance().getDeliveryList(getContext(), params, new SimpleCodeMessageCallback<List<ErrandRecordBean>>() {
      @Override public void onSuccess(List<ErrandRecordBean> result) {
        onRecordsLoaded(result);
      }

      @Override public void onError(String code, String msg) {
        ToastUtils.showErrorToast(getContext(), code, msg);
        finishLoading();
      }
    });
  }

  /**
   * With records, a refresh replaces the list, a load-more appends, and pageIndex advances. With
   * no records, a refresh clears the list so the empty view shows, and a load-more marks the end
   * of data. For example, if page 3 comes back empty on a load-more, pageIndex stays 3.
   */
  private void onRecordsLoaded(List<ErrandRecordBean> records) {
    finishLoading();
    if (records != null && records.size() > 0) {
      if (isRefresh) {
        adapter.setNewData(records);
      } else {
        adapter.addData(records);
      }
      pageIndex++;
    } else {
      if (isRefresh) {
        adapter.setNewData(records);
      } else {
        refreshLayout.finishLoadMoreWithNoMoreData();
      }
    }
  }

  /**
   * Its background step does nothing, so its only effect is to run the chosen load on the main
   * thread after execute returns.
   */
  private class LoadRecordsTask extends AsyncTask<Void, Void, String[]> {

    @Override protected String[] doInBackground(Void[] params) {
      return null;
    }

    @Override protected void onPostExecute(String[] strings) {
      if (isRefresh) {
        refreshData();
      }else {
        loadRecords();
      }
      super.onPostExecute(strings);
    }
  }
}
