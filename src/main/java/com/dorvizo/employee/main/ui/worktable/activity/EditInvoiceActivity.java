/*
 * Shows a form to add or edit one customer's invoice details, loads an existing record when an
 * invoice id is passed, checks the input and saves it through CustomerApi. onCreate starts the
 * fetch, and bindInvoiceData fills the form both from initListeners and from the fetch's onFinish
 * callback. The radio group's title type decides whether the tax number and bank rows are shown,
 * required and sent. After a successful save, an invoice EditEvent is posted and then the screen
 * closes.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.InvoiceDetailBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.CustomerApi;
import unnamed.SimpleApiCallback;

/**
 * 编辑发票信息
 */
public class EditInvoiceActivity extends BaseActivity {

	/**
	 * An invoice id of 0 opens the screen in add mode, because loadInvoiceDetail skips the fetch
	 * for 0 and leaves invoiceDetail null.
	 */
	public static void start(Context context, int customerId, int invoiceId) {
		Bundle bundle = new Bundle();
		bundle.putInt("customerId", customerId);
		bundle.putInt("invoiceId", invoiceId);
		NavigationUtils.startActivity(context, EditInvoiceActivity.class, bundle);
	}

	private ImageButton backButton;
	private TextView titleView;
	private RadioGroup titleTypeGroup;
	private RadioButton companyRadio, personalRadio;
	private EditText invoiceTitleInput, taxNoInput, bankAccountInput, addressInput, emailInput, mobileInput;
	private LinearLayout taxNoLayout, bankLayout;
	private Button submitButton;

	/**
	 * Both constants are compared with the loaded detail's getTitleType and are sent as titleType,
	 * so 1 means company and 2 means personal in both directions.
	 */
	private final static int TYPE_COMPANY = 1;
	private final static int TYPE_PERSONAL = 2;

	/**
	 * Starts as company, which matches the radio checked in initListeners; the check listener
	 * keeps it in step with the selected radio.
	 */
	@TitleType
	private int titleType = TYPE_COMPANY;

	/**
	 * The annotation has no members, so it only marks the field and does not check the value it
	 * holds.
	 */
	@interface TitleType {}

	/**
	 * Null in add mode, or until the fetch succeeds. When set, it switches the title to edit mode
	 * and makes submit send an invoiceId.
	 */
	private InvoiceDetailBean invoiceDetail;
	private int customerId = 0;
	private int invoiceId = 0;

	@Override protected int getLayoutId() {
		return R.layout.activity_edit_invoice;
	}

	@Override protected int getStatusBarColor() {
		return R.color.gray_f3;
	}

	/**
	 * invoiceId must already have been read by initData when this runs; if it is still 0, the
	 * screen uses add mode.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadInvoiceDetail();
	}

	@Override protected void initViews() {
		backButton = findViewById(R.id.ib_back);
		titleView = findViewById(R.id.tv_title);
		titleTypeGroup = findViewById(R.id.rg_title_type);
		companyRadio = findViewById(R.id.rb_company);
		personalRadio = findViewById(R.id.rb_personal);
		invoiceTitleInput = findViewById(R.id.et_invoice_title);
		taxNoLayout = findViewById(R.id.ll_tfn);
		taxNoInput = findViewById(R.id.et_tfn);
		bankLayout = findViewById(R.id.ll_bank_name_account);
		bankAccountInput = findViewById(R.id.et_bank_name_account);
		addressInput = findViewById(R.id.et_address);
		emailInput = findViewById(R.id.et_email);
		mobileInput = findViewById(R.id.et_mobile);
		submitButton = findViewById(R.id.btn_submit);
	}

	/**
	 * A key overwrites the default only if it is present in the extras, so a missing id stays 0.
	 */
	@Override protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("customerId")) {
				customerId = bundle.getInt("customerId");
			}
			if (bundle.containsKey("invoiceId")) {
				invoiceId = bundle.getInt("invoiceId");
			}
		}
	}

	/**
	 * titleType and both rows are set directly because check(...) notifies the listener only when
	 * the checked radio changes, and that may not happen if company is already checked.
	 */
	@Override protected void initListeners() {
		titleType = TYPE_COMPANY;
		taxNoLayout.setVisibility(View.VISIBLE);
		bankLayout.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		titleTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.rb_company:
					titleType = TYPE_COMPANY;
					taxNoLayout.setVisibility(View.VISIBLE);
					bankLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_personal:
					titleType = TYPE_PERSONAL;
					taxNoLayout.setVisibility(View.GONE);
					bankLayout.setVisibility(View.GONE);
					break;
			}
		});
		//默认选择单位抬头
		titleTypeGroup.check(companyRadio.getId());

		// Sets the add title at once; if the fetch has already stored a detail, this also fills in
		// its fields.
		bindInvoiceData();
	}

	private void bindInvoiceData() {
		titleView.setText(getString(invoiceDetail == null ? R.string.add_invoice_info : R.string.edit_invoice_info));
		if (invoiceDetail == null) {
			return;
		}
		// Checking a radio fires the listener, which sets titleType and the row visibility. Any
		// other title type keeps the company default.
		switch (invoiceDetail.getTitleType()) {
			case TYPE_COMPANY:
				titleTypeGroup.check(companyRadio.getId());
				break;
			case TYPE_PERSONAL:
				titleTypeGroup.check(personalRadio.getId());
				break;
		}
		invoiceTitleInput.setText(invoiceDetail.getTitle());
		taxNoInput.setText(invoiceDetail.getTaxNo());
		bankAccountInput.setText(invoiceDetail.getBankAccount());
		addressInput.setText(invoiceDetail.getAddressAdnPhone());
		emailInput.setText(invoiceDetail.getEmail());
		mobileInput.setText(invoiceDetail.getMobile());
	}

	@Override protected void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure with a toast: title, tax number for a
	 * company, email, then mobile. Mobile may be empty, but a non-empty value must pass
	 * isMobileNumber.
	 */
	private void submit() {
		String invoiceTitle = invoiceTitleInput.getText().toString().trim();
		String tfn = taxNoInput.getText().toString().trim();
		String bankAccount = bankAccountInput.getText().toString().trim();
		String address = addressInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String mobile = mobileInput.getText().toString().trim();

		if (TextUtils.isEmpty(invoiceTitle)) {
			ToastUtils.showToast(getActivityInstance(), "请填写发票抬头");
			return;
		}

		if (titleType == TYPE_COMPANY && TextUtils.isEmpty(tfn)) {
			ToastUtils.showToast(getActivityInstance(), "请填写税号");
			return;
		}

		//如果是个人抬头，将对应的两个输入置空
		if (titleType == TYPE_PERSONAL) {
			// Hidden personal rows can still hold text, for example from a loaded company record,
			// so both values are blanked before sending.
			tfn = "";
			bankAccount = "";
		}

		if (!ToastUtils.isEmail(email)) {
			ToastUtils.showToast(getActivityInstance(), "请填写正确的邮箱");
			return;
		}

		if (!TextUtils.isEmpty(mobile) && !ToastUtils.isMobileNumber(mobile)) {
			ToastUtils.showToast(getActivityInstance(), "请填写正确的手机号");
			return;
		}

		Map<String, Object> map = new HashMap<>();
		map.put("customerId", customerId);
		// The id is taken from the loaded detail, not from the invoiceId extra, so it is sent only
		// when a detail was bound.
		if (invoiceDetail != null) {
			map.put("invoiceId", invoiceDetail.getInvoiceId());
		}
		map.put("titleType", titleType);
		map.put("title", invoiceTitle);
		map.put("addressAdnPhone", address);
		map.put("bankAccount", bankAccount);
		map.put("taxNo", tfn);
		map.put("email", email);
		map.put("mobile", mobile);
		CustomerApi.getInstance().saveCustomerInvoice(getActivityInstance(), map, new SimpleApiCallback<String>() {
			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(String data) {
				//发送EventBus通知列表
				EventBus.getDefault().post(new EditEvent(true, EditEvent.TYPE_INVOICE));
				// The event is posted before the screen closes, so the subscriber in
				// InvoiceManageActivity receives it.
				onBackPressed();
			}
		});
	}

	/**
	 * With an id, onSuccess stores the result and onFinish binds it; if no detail arrived,
	 * bindInvoiceData shows the add title and returns early.
	 */
	private void loadInvoiceDetail() {
		if (invoiceId == 0) {
			invoiceDetail = null;
			bindInvoiceData();
			return;
		}

		Map<String, Object> map = new HashMap<>();
		map.put("invoiceId", invoiceId);
		CustomerApi.getInstance().getCustomerInvoiceById(getActivityInstance(), map, new SimpleApiCallback<InvoiceDetailBean>() {
			@Override public void onError(int code, String msg) {
				ToastUtils.showErrorToast(getActivityInstance(), code, msg);
			}

			@Override public void onSuccess(InvoiceDetailBean data) {
				invoiceDetail = data;
			}

			@Override public void onFinish() {
				super.onFinish();
				bindInvoiceData();
			}
		});
	}
}
