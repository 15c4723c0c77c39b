/*
 * Shows and edits one customer visit. The customer header comes from the CRMBean passed to start,
 * and when a positive visit id is also passed, the stored visit is fetched and fills every field.
 * The purpose and date pickers write into purposeId, visitYear and the visit-time text, and
 * saveVisit later reads those back as its request parameters. Purpose options are fetched on first
 * use and kept in purposeOptions. A successful save posts a CustomerVisitEvent and leaves the
 * screen.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerVisitDetailBean;
import com.dorvizo.employee.main.modle.bean.worktable.VisitPurposeOptionBean;
import com.dorvizo.employee.main.modle.event.CustomerVisitEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.TimeUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.SimpleApiCallback;
import unnamed.CustomerApi;
import unnamed.DatePickerBuilder;
import unnamed.OptionsPicker;
import unnamed.OptionsPickerBuilder;

public class VisitDetailActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView customerNumberView;
    private TextView contactNameView;
    private TextView companyNameView;
    private LinearLayout visitPurposeLayout;
    private TextView visitPurposeView;
    private LinearLayout visitTimeLayout;
    private TextView visitTimeView;
    private EditText summaryEdit;
    private Button saveButton;

    /**
     * Required for saving, because the customerId sent by saveVisit is taken from it.
     */
    private CRMBean crmBean;
    /**
     * Stays 0 unless the launching bundle carries a value, and loadVisitDetail fetches nothing
     * while it is 0 or below.
     */
    private int visitId = 0;
    private List<VisitPurposeOptionBean> purposeOptions;
    /**
     * 0 means no purpose chosen yet, and saveVisit rejects any value of 0 or below.
     */
    private int purposeId = 0;
    /**
     * Kept in step with purposeId, because an option is identified by the pair of purpose and
     * visit year.
     */
    private int visitYear = 0;

    /**
     * These bundle keys must match the ones initData reads back.
     */
    public static void start(Context context, @NonNull CRMBean data, int visitId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("crmBean", data);
        bundle.putInt("visitId", visitId);
        NavigationUtils.startActivity(context, VisitDetailActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visit_detail;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on visitId already holding the launch value; when it is 0 or below, as for a new
        // visit, no request is made.
        loadVisitDetail();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        customerNumberView = findViewById(R.id.tv_customer_number);
        contactNameView = findViewById(R.id.tv_contact_name);
        companyNameView = findViewById(R.id.tv_company_name);
        visitPurposeLayout = findViewById(R.id.ll_visit_purpose);
        visitTimeLayout = findViewById(R.id.ll_visit_time);
        visitPurposeView = findViewById(R.id.tv_visit_purpose);
        visitTimeView = findViewById(R.id.tv_visit_time);
        summaryEdit = findViewById(R.id.et_visit_summary);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("crmBean")) {
                crmBean = (CRMBean) bundle.getSerializable("crmBean");
            }
            if (bundle.containsKey("visitId")) {
                visitId = bundle.getInt("visitId");
            }
        }

        // Fills the header from the bean passed in, and fillDetail later overwrites it with the
        // server's values when an existing visit is loaded.
        if (crmBean != null) {
            customerNumberView.setText(crmBean.getCode());
            contactNameView.setText(crmBean.getName());
            companyNameView.setText(crmBean.getCompanyName());
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        visitPurposeLayout.setOnClickListener(this);
        visitTimeLayout.setOnClickListener(this);
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveVisit();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_visit_purpose:
                showPurposeOptions();
                break;
            case R.id.ll_visit_time:
                showDatePicker();
                break;
        }
    }

    private void showPurposeOptions() {
        // Options are fetched only while the cache is null or empty, so later taps reuse the list
        // without a request.
        if (purposeOptions == null || purposeOptions.isEmpty()) {
            CustomerApi.getInstance().getVisitPurposeOption(getActivityInstance(), new SimpleApiCallback<List<VisitPurposeOptionBean>>() {
                @Override
                public void onError(int code, String msg) {
                    ToastUtils.showErrorToast(getActivityInstance(), code, msg);
                }

                @Override
                public void onSuccess(List<VisitPurposeOptionBean> data) {
                    if (purposeOptions == null) {
                        purposeOptions = new ArrayList<>();
                    }
                    // Clearing before addAll replaces the cached contents instead of appending a
                    // second copy.
                    purposeOptions.clear();
                    purposeOptions.addAll(data);
                    showPurposePicker();
                }
            });
        } else {
            showPurposePicker();
        }
    }

    private void showPurposePicker() {
        // Covers the case where the fetch succeeded but returned no options.
        if (purposeOptions == null || purposeOptions.isEmpty()) {
            ToastUtils.showToast(getActivityInstance(), "暂无拜访目的可选");
            return;
        }

        // Finds the option whose purpose and visit year both match the current selection, so the
        // picker can start on it. With nothing chosen (purposeId 0), no option matches and index
        // stays 0, the first option.
        int index = 0;
        for (int i = 0; i < purposeOptions.size(); i++) {
            VisitPurposeOptionBean bean = purposeOptions.get(i);
            if (purposeId == bean.getPurpose()
                    && visitYear == bean.getVisitYear()) {
                index = i;
                break;
            }
        }
        OptionsPicker pickerView = new OptionsPickerBuilder(getActivityInstance(), (options1, options2, options3, v) -> onPurposeSelected(options1, options2, options3, v))
                .c("")
                .k(0xFF888888)
                .l(getResources().getColor(R.color.black_222))
                .j(15)
                .a(2.0F)
                .b(true)
                .n(index)
                .a();
        pickerView.a(purposeOptions);
        pickerView.d();
    }

    private void onPurposeSelected(int options1, int options2, int options3, View v) {
        // options1 is a position in purposeOptions, and the label and both ids are copied from the
        // same element so they stay consistent.
        visitPurposeView.setText(purposeOptions.get(options1).getPurposeDesc());
        purposeId = purposeOptions.get(options1).getPurpose();
        visitYear = purposeOptions.get(options1).getVisitYear();
    }

    private void showDatePicker() {
        // currentDate starts at now and is moved to the shown date if there is one, while maxDate
        // is left at the current moment and minDate is fixed in year 1900.
        Calendar currentDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        minDate.set(1900, 0, 1);

        String time = visitTimeView.getText().toString().trim();
        if (!TextUtils.isEmpty(time)) {
            // Expects the text as year, month and day separated by "/", with at least three parts.
            // Calendar months are zero-based, so a month of "5" is stored as 4.
            String[] split = time.split("/");

            int year = Integer.parseInt(split[0]);
            int month = Integer.parseInt(split[1]) - 1;
            int day = Integer.parseInt(split[2]);
            currentDate.set(year, month, day);
        }

        new DatePickerBuilder(getActivityInstance(), (date, v) -> onDateSelected(date, v))
                .a(new boolean[]{true, true, true, false, false, false})
                .f(true)
                .i(15)
                .a(2.0F)
                .d(true)
                .a(currentDate)
                .a(minDate, maxDate)
                .a()
                .d();
    }

    private void onDateSelected(Date date, View v) {
        // This text is what showDatePicker parses back when reopened and what saveVisit reformats
        // for the request.
        visitTimeView.setText(TimeUtils.formatDate(date, 0));
    }

    private void loadVisitDetail() {
        if (visitId <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("visitId", visitId);
        CustomerApi.getInstance().getCustomerVisitById(getActivityInstance(), params, new SimpleApiCallback<CustomerVisitDetailBean>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(CustomerVisitDetailBean data) {
                fillDetail(data);
            }
        });
    }

    private void fillDetail(CustomerVisitDetailBean data) {
        // Restoring both ids lets the purpose picker preselect the saved option and lets saveVisit
        // pass validation without picking again.
        purposeId = data.getPurpose();
        visitYear = data.getVisitYear();

        customerNumberView.setText(data.getCustomerCode());
        contactNameView.setText(data.getCustomerName());
        companyNameView.setText(data.getCustomerCompany());
        visitPurposeView.setText(data.getPurposeDesc());
        visitTimeView.setText(TimeUtils.formatDate(data.getVisitTime(), 0));
        summaryEdit.setText(data.getSummary());
    }

    /**
     * Checks run in this order: customer, then purpose, then time. The first failure shows a toast
     * and stops before any request.
     */
    private void saveVisit() {
        if (crmBean == null) {
            ToastUtils.showToast(getActivityInstance(), "请重新选择客户");
            return;
        }

        String visitTime = visitTimeView.getText().toString().trim();
        if (purposeId <= 0) {
            ToastUtils.showToast(getActivityInstance(), "请选择拜访目的");
            return;
        }
        if (TextUtils.isEmpty(visitTime)) {
            ToastUtils.showToast(getActivityInstance(), "请选择拜访时间");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("customerId", crmBean.getCustomerId());
        // 0 when this screen was opened from the list's add button rather than from an existing
        // row.
        params.put("visitId", visitId);
        params.put("purpose", purposeId);
        params.put("visitYear", visitYear);
        // The displayed text is converted with format 14 before sending, instead of being sent as
        // shown.
        params.put("visitTime", TimeUtils.formatDate(visitTime, 14));
        params.put("summary", summaryEdit.getText().toString().trim());

        CustomerApi.getInstance().saveCustomerVisit(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                // Posted before leaving, so the visit list can reload to show the saved record.
                EventBus.getDefault().post(new CustomerVisitEvent(CustomerVisitEvent.TYPE_SAVE_VISIT));
                onBackPressed();
            }
        });
    }
}
