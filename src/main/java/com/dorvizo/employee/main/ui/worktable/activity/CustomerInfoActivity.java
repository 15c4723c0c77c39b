/*
 * Creates a new CRM customer or shows and edits an existing one, depending on whether a customer
 * bean arrives in the launch extras. initData takes the customer id from that bean, and onResume
 * then loads the full detail, which fillData writes into the form. Save checks the form, posts it
 * through CustomerApi and closes the screen on success. Address pickers return through
 * onActivityResult. Sub-screens for contacts, delivery addresses and invoices post EditEvent, and
 * onEditEvent uses the shared isLoaded and editSuccess flags to decide when to reload.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.CrmDetailBean;
import com.dorvizo.employee.main.modle.event.AddOrModifyCustomerEvent;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.utils.ActivityStack;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SimpleApiCallback;
import unnamed.CustomerApi;

public class CustomerInfoActivity extends BaseActivity {

    /**
     * Marker annotation placed on the request-code parameter of openSelectAddress. It declares no
     * elements.
     */
    @interface AddressTarget {
    }

    /**
     * Request codes passed to the address picker. onActivityResult uses them to tell which address
     * field the returned result belongs to.
     */
    private static final int CONTACT_ADDRESS_REQUEST = 10001;
    private static final int COMPANY_ADDRESS_REQUEST = 10002;

    private ImageButton backButton;
    private TextView titleText;
    private TextView saveText;
    private View customerNumberLayout;
    private TextView customerNumberText;
    private TextView groupDiscountNumberText;
    // 联系人信息
    private View contactInfoLayout;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText telephoneEdit;
    private EditText detailAddressEdit;
    private EditText remarkEdit;
    private LinearLayout contactAddressLayout;
    private TextView contactAddressText;
    // 公司信息
    private View companyInfoLayout;
    private EditText companyNameEdit;
    private EditText companyDetailAddressEdit;
    private LinearLayout companyAddressLayout;
    private TextView companyAddressText;
    // 更多信息
    private RelativeLayout otherContactLayout;
    private RelativeLayout deliveryAddressLayout;
    private RelativeLayout invoiceInfoLayout;
    private TextView otherContactCountText;
    private TextView deliveryAddressCountText;
    private TextView invoiceInfoCountText;

    /**
     * Customer passed in by start; stays null when the screen is opened to add a new customer.
     */
    private CRMBean crmBean;
    /**
     * Zero or less means the customer has not been saved yet. That value hides the sub-screens,
     * skips loading and sets the "add" title; a positive id is also sent with save.
     */
    private int customerId = 0;
    /**
     * Address beans chosen in the picker or rebuilt from server data. save reads their coordinates
     * and address text.
     */
    private SearchResultBean contactAddress;
    private SearchResultBean companyAddress;
    /**
     * True once fillData has run. While it is false, onResume requests the detail again.
     */
    private boolean isLoaded;
    /**
     * When true, fillData keeps the form as the user left it and refreshes only the title and
     * counts. fillData resets it after each run.
     */
    private boolean editSuccess;

    /**
     * The "data" extra is put only for a non-null bean. initData therefore checks containsKey
     * before reading it.
     */
    public static void start(Context context, CRMBean bean) {
        Bundle bundle = new Bundle();
        if (bean != null) {
            bundle.putSerializable("data", bean);
        }
        NavigationUtils.startActivity(context, CustomerInfoActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_info;
    }

    /**
     * onEditEvent depends on the registration mode returned here. That handler expects to be
     * called while another screen is on top.
     */
    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    /**
     * Binds every view that initData, the listeners and fillData use. It must therefore run before
     * them.
     */
    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        titleText = findViewById(R.id.tv_title);
        saveText = findViewById(R.id.tv_save);
        customerNumberLayout = findViewById(R.id.layout_customer_number_info);
        customerNumberText = findViewById(R.id.tv_customer_number);
        groupDiscountNumberText = findViewById(R.id.tv_group_discount_number);
        contactInfoLayout = findViewById(R.id.layout_customer_contact_info);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile_phone);
        telephoneEdit = findViewById(R.id.et_telephone);
        detailAddressEdit = findViewById(R.id.et_detail_address);
        remarkEdit = findViewById(R.id.et_remark);
        contactAddressLayout = findViewById(R.id.ll_contact_address);
        contactAddressText = findViewById(R.id.tv_contact_address);
        companyInfoLayout = findViewById(R.id.layout_customer_company_info);
        companyNameEdit = findViewById(R.id.et_company_name);
        companyDetailAddressEdit = findViewById(R.id.et_company_detail_address);
        companyAddressLayout = findViewById(R.id.ll_company_address);
        companyAddressText = findViewById(R.id.tv_company_address);
        otherContactLayout = findViewById(R.id.rl_other_contact);
        deliveryAddressLayout = findViewById(R.id.rl_delivery_address);
        invoiceInfoLayout = findViewById(R.id.rl_invoice_info);
        otherContactCountText = findViewById(R.id.tv_other_contract_number);
        deliveryAddressCountText = findViewById(R.id.tv_delivery_address_number);
        invoiceInfoCountText = findViewById(R.id.tv_invoice_info_number);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("data")) {
                crmBean = (CRMBean) extras.getSerializable("data");
            }
        }
        // An existing customer shows its code straight away. For a new customer the number row
        // stays hidden until a saved detail arrives in fillData.
        if (crmBean != null) {
            customerId = crmBean.getCustomerId();
            customerNumberLayout.setVisibility(View.VISIBLE);
            customerNumberText.setText(crmBean.getCode());
        } else {
            customerNumberLayout.setVisibility(View.GONE);
        }
        // The title uses the same rule as fillData: an id of zero or less shows the "add new
        // customer" title.
        titleText.setText(getString(customerId <= 0 ? R.string.add_new_customer : R.string.customer_info));
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        contactAddressLayout.setOnClickListener(this);
        companyAddressLayout.setOnClickListener(this);
        otherContactLayout.setOnClickListener(this);
        deliveryAddressLayout.setOnClickListener(this);
        invoiceInfoLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    protected void onSingleClick(View v) {
        // The three sub-screens are keyed by customerId. They are blocked with a toast until the
        // customer has an id, which for a new customer means after a successful save.
        switch (v.getId()) {
        case R.id.ib_back:
            onBackPressed();
            break;
        case R.id.ll_contact_address:
            openSelectAddress(CONTACT_ADDRESS_REQUEST);
            break;
        case R.id.ll_company_address:
            openSelectAddress(COMPANY_ADDRESS_REQUEST);
            break;
        case R.id.rl_other_contact:
            if (customerId <= 0) {
                ToastUtils.showToast(getActivityInstance(), "请先保存客户信息");
                return;
            }
            openOtherContact();
            break;
        case R.id.rl_delivery_address:
            if (customerId <= 0) {
                ToastUtils.showToast(getActivityInstance(), "请先保存客户信息");
                return;
            }
            openDeliveryAddress();
            break;
        case R.id.rl_invoice_info:
            if (customerId <= 0) {
                ToastUtils.showToast(getActivityInstance(), "请先保存客户信息");
                return;
            }
            openInvoiceManage();
            break;
        case R.id.tv_save:
            save();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after onEditEvent has cleared isLoaded. Reloading on
        // every resume would overwrite fields the user is still editing.
        if (!isLoaded) {
            loadCustomerDetail();
        }
    }

    /**
     * The target doubles as the request code, so the picker's result is routed back by the same
     * constant.
     */
    private void openSelectAddress(@AddressTarget int target) {
        NavigationUtils.startActivityForResult(getActivityInstance(), SelectAddressActivity.class, target);
    }

    private void openOtherContact() {
        OtherContactActivity.start(getActivityInstance(), customerId);
    }

    private void openDeliveryAddress() {
        DeliveryAddressManageActivity.start(getActivityInstance(), customerId);
    }

    private void openInvoiceManage() {
        InvoiceManageActivity.start(getActivityInstance(), customerId);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * company checks come first: a picked company address, a company name, that address's text and
     * the company detail. Then come the contact name and a valid mobile number. A contact address
     * must also be picked if a contact detail was typed.
     */
    private void save() {
        String name, mobile, telephone, companyName, companyAddressDetail, addressDetail, remark;
        companyName = companyNameEdit.getText().toString().trim();
        companyAddressDetail = companyDetailAddressEdit.getText().toString().trim();
        if (companyAddress == null) {
            ToastUtils.showToast(getActivityInstance(), "请填写公司信息");
            return;
        }
        if (TextUtils.isEmpty(companyName)) {
            ToastUtils.showToast(getActivityInstance(), "请填写公司名称");
            return;
        }
        if (companyAddress != null && TextUtils.isEmpty(companyAddress.getAddress())) {
            ToastUtils.showToast(getActivityInstance(), "请选择公司地址");
            return;
        }
        if (TextUtils.isEmpty(companyAddressDetail)) {
            ToastUtils.showToast(getActivityInstance(), getResources().getString(R.string.hint_input_detail_address));
            return;
        }
        name = nameEdit.getText().toString().trim();
        mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getActivityInstance(), "请输入联系人姓名");
            return;
        }
        if (!ToastUtils.isMobileNumber(mobile)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的移动电话");
            return;
        }
        telephone = telephoneEdit.getText().toString().trim();
        addressDetail = detailAddressEdit.getText().toString().trim();
        // The contact address is optional as a whole. If the detail is typed with no address
        // picked, the save is rejected, because the coordinates would otherwise go out as 0.0.
        if (!TextUtils.isEmpty(addressDetail) && contactAddress == null) {
            ToastUtils.showToast(getActivityInstance(), "请选择联系人地址");
            return;
        }
        remark = remarkEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        // Leaving customerId out of the request is what separates creating a customer from
        // updating one.
        if (customerId > 0) {
            params.put("customerId", customerId);
        }
        // A contact address that was never picked is sent as 0.0 coordinates and an empty address
        // string.
        params.put("cusLongitude", contactAddress == null ? 0.0 : contactAddress.getLatLng().getLongitude());
        params.put("cusLatitude", contactAddress == null ? 0.0 : contactAddress.getLatLng().getLatitude());
        params.put("companyLongitude", companyAddress == null ? 0.0 : companyAddress.getLatLng().getLongitude());
        params.put("companyLatitude", companyAddress == null ? 0.0 : companyAddress.getLatLng().getLatitude());
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("telephone", telephone);
        params.put("cusAddress", contactAddress == null ? "" : contactAddress.getAddress());
        params.put("cusAddressDetail", addressDetail);
        params.put("remark", remark);
        params.put("companyName", companyName);
        params.put("companyAddress", companyAddress == null ? "" : companyAddress.getAddress());
        params.put("companyAddressDetail", companyAddressDetail);
        CustomerApi.getInstance().saveCustomer(getActivityInstance(), params, new SimpleApiCallback<CrmDetailBean>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(CrmDetailBean data) {
                // Clearing the flag makes fillData write the server's saved values into the form.
                // The list screens are then told through AddOrModifyCustomerEvent, and this screen
                // closes.
                editSuccess = false;
                ToastUtils.showToast(getActivityInstance(), "保存成功");
                EventBus.getDefault().post(new AddOrModifyCustomerEvent());
                fillData(data);
                onBackPressed();
            }
        });
    }

    /**
     * A new customer has nothing to load yet. The third argument becomes false after the first
     * successful load, so later reloads pass a different value.
     */
    private void loadCustomerDetail() {
        if (customerId <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("customerId", customerId);
        CustomerApi.getInstance().getCustomerDetail(getActivityInstance(), params, !isLoaded, new SimpleApiCallback<CrmDetailBean>() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showErrorToast(getActivityInstance(), code, message);
            }

            @Override
            public void onSuccess(CrmDetailBean data) {
                fillData(data);
            }
        });
    }

    /**
     * Two parts. The form fields are overwritten only when editSuccess is false. The title, the
     * three counts and the company-name lock are always refreshed.
     */
    private void fillData(CrmDetailBean data) {
        if (data == null) return;
        if (!editSuccess) {
            // Taking the id from the response lets a newly created customer become an existing
            // one.
            customerId = data.getCustomerId();
            // 客户编号
            customerNumberLayout.setVisibility(View.VISIBLE);
            customerNumberText.setText(data.getCode());
            // 联系人姓名
            nameEdit.setText(data.getName());
            // 移动电话
            mobileEdit.setText(data.getMobile());
            // 固定电话
            telephoneEdit.setText(data.getTelephone());
            // 联系详细地址
            if (data.getCusLatitude() != 0 || data.getCusLongitude() != 0 || !TextUtils.isEmpty(data.getAddress()) || !TextUtils.isEmpty(data.getAddressDetail())) {
                // The existing bean is reused, so a picker result is updated in place. The detail
                // text goes into the bean's title, matching how onActivityResult fills the detail
                // field from the picker's title.
                if (contactAddress == null) {
                    contactAddress = new SearchResultBean();
                }
                contactAddress.setLatLng(new LatLng(data.getCusLatitude(), data.getCusLongitude()));
                contactAddress.setTitle(data.getAddressDetail());
                contactAddress.setAddress(data.getAddress());
                contactAddressText.setText(data.getAddress());
                detailAddressEdit.setText(data.getAddressDetail());
            }
            // 联系人备注
            remarkEdit.setText(data.getRemark());
            // 公司信息
            if (data.getCompanyLatitude() != 0 || data.getCompanyLongitude() != 0 || !TextUtils.isEmpty(data.getCompanyName()) || !TextUtils.isEmpty(data.getCompanyAddress()) || !TextUtils.isEmpty(data.getCompanyAddressDetail())) {
                if (companyAddress == null) {
                    companyAddress = new SearchResultBean();
                }
                companyNameEdit.setText(data.getCompanyName());
                companyAddress.setLatLng(new LatLng(data.getCompanyLatitude(), data.getCompanyLongitude()));
                companyAddress.setTitle(data.getCompanyAddressDetail());
                companyAddress.setAddress(data.getCompanyAddress());
                companyAddressText.setText(data.getCompanyAddress());
                companyDetailAddressEdit.setText(data.getCompanyAddressDetail());
            }
        }
        titleText.setText(getString(customerId <= 0 ? R.string.add_new_customer : R.string.customer_info));
        // 更多信息
        otherContactCountText.setText(String.valueOf(data.getContactsCount()));
        deliveryAddressCountText.setText(String.valueOf(data.getDeliveryCount()));
        invoiceInfoCountText.setText(String.valueOf(data.getInvoiceCount()));
        // The company name can only be edited while it is empty. After a name has been loaded or
        // saved, the field is locked.
        companyNameEdit.setEnabled(TextUtils.isEmpty(companyNameEdit.getText().toString().trim()));
        isLoaded = true;
        editSuccess = false;
    }

    /**
     * Sub-screens post this event after editing related records. editSuccess is stored first so
     * the reload that follows keeps the user's unsaved form input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditEvent(EditEvent event) {
        if (event == null) return;
        editSuccess = event.isEditSuccess();
        // If this screen is visible, it reloads at once. Otherwise the reload is deferred to
        // onResume by clearing isLoaded, but only when the edit succeeded. For example, a
        // successful edit on the contacts screen sets isLoaded false and editSuccess true. On
        // return, only the counts refresh.
        if (ActivityStack.getInstance().isActivityOnTop(getActivityInstance())) {
            loadCustomerDetail();
        } else {
            isLoaded = !event.isEditSuccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, or with a result code other than the picker's own, are ignored and
        // leave both addresses unchanged.
        if (data == null) return;
        if (resultCode != SelectAddressActivity.RESULT_CODE) return;
        switch (requestCode) {
        case CONTACT_ADDRESS_REQUEST:
            // The field is replaced even when the extra is absent, which sets it to null while
            // leaving the shown text as it was. The picked title fills the detail edit box and can
            // then be changed by hand.
            contactAddress = data.getParcelableExtra("result");
            if (contactAddress != null) {
                contactAddressText.setText(contactAddress.getAddress());
                detailAddressEdit.setText(contactAddress.getTitle());
            }
            break;
        case COMPANY_ADDRESS_REQUEST:
            companyAddress = data.getParcelableExtra("result");
            if (companyAddress != null) {
                companyAddressText.setText(companyAddress.getAddress());
                companyDetailAddressEdit.setText(companyAddress.getTitle());
            }
            break;
        }
    }
}
