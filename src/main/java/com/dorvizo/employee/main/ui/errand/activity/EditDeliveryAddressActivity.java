/*
 * Form for creating or editing a delivery address: a picked location plus detail address, phone
 * and contact name. An existing DeliveryAddressBean arrives in the extras under "addr" and
 * prefills the form, while the location is replaced by a SearchAddrEvent received over EventBus.
 * One shared text watcher updates the field icons and confirm button whenever any field, including
 * the location text, changes. On confirm the fields are validated in order and a new bean is
 * posted as a DeliveryAddrEvent before the screen closes.
 */
package com.dorvizo.employee.main.ui.errand.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.DeliveryAddressBean;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.modle.event.DeliveryAddrEvent;
import com.dorvizo.employee.main.modle.event.SearchAddrEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.RegisterConstants;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SessionHelper;

public class EditDeliveryAddressActivity extends BaseActivity {

    private ImageButton backButton;

    private ImageView addrIcon;
    private ImageView phoneIcon;
    private ImageView contactIcon;

    private LinearLayout selectAddrLayout;
    private TextView selectAddrText;
    private EditText detailAddrEdit;
    private EditText phoneEdit;
    private EditText contactEdit;

    private Button confirmButton;

    /**
     * Bean received from the starter, or null when adding a new address; only read to prefill the
     * form.
     */
    private DeliveryAddressBean address;
    /**
     * Currently chosen location; confirm stays disabled and submit refuses while it is null.
     */
    private SearchResultBean searchResult;

    public static void start(Context context, DeliveryAddressBean address) {
        Bundle bundle = new Bundle();
        // A null address leaves the bundle without "addr", which initData reads as a new address.
        if (address != null) {
            bundle.putSerializable("addr", address);
        }
        NavigationUtils.startActivity(context, EditDeliveryAddressActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delivery_address;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);

        addrIcon = findViewById(R.id.iv_addr);
        phoneIcon = findViewById(R.id.iv_phone);
        contactIcon = findViewById(R.id.iv_contact);

        selectAddrLayout = findViewById(R.id.ll_select_addr);
        selectAddrText = findViewById(R.id.tv_select_addr);
        detailAddrEdit = findViewById(R.id.et_detail_addr);
        phoneEdit = findViewById(R.id.et_phone);
        contactEdit = findViewById(R.id.et_contact);

        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("addr")) {
            address = (DeliveryAddressBean) bundle.getSerializable("addr");
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);

        selectAddrLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        FormTextWatcher textWatcher = new FormTextWatcher();
        selectAddrText.addTextChangedListener(textWatcher);
        detailAddrEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        contactEdit.addTextChangedListener(textWatcher);

        // Prefilling happens after the watchers are attached, so each setText fires
        // afterTextChanged and the icons and confirm button reflect the loaded values; with no
        // address, the button keeps its layout state until a field changes.
        if (address != null) {
            // The saved location is copied into searchResult so submit accepts it without a new
            // search.
            searchResult = address.getSearchResult();
            updateSelectedAddressText();
            detailAddrEdit.setText(address.getDetailAddr());
            phoneEdit.setText(address.getPhoneNum());
            contactEdit.setText(address.getContactName());
        }
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.ll_select_addr:
                openSearchAddress();
                break;

            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    private void submit() {
        // Checks run in order: location, detail address, phone, contact; the first failure shows
        // its own toast and returns without posting anything.
        if (searchResult == null) {
            ToastUtils.showToast(getActivityInstance(), "请选择收货地址");
            return;
        }

        String detailAddr = detailAddrEdit.getText().toString().trim();
        String phoneNum = phoneEdit.getText().toString().trim();
        String contactName = contactEdit.getText().toString().trim();

        if (TextUtils.isEmpty(detailAddr)) {
            ToastUtils.showToast(getActivityInstance(), "请补充详细地址");
            return;
        }

        // The button only requires a non-empty phone, so a filled but malformed number is rejected
        // here by ToastUtils.isMobileNumber.
        if (!ToastUtils.isMobileNumber(phoneNum)) {
            ToastUtils.showToast(getActivityInstance(), "请填写正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(contactName)) {
            ToastUtils.showToast(getActivityInstance(), "请填写联系人姓名");
            return;
        }

        // The local bean shadows the field; the result is always a fresh object carrying the
        // current form values.
        DeliveryAddressBean address = new DeliveryAddressBean();
        address.setSearchResult(searchResult);
        address.setDetailAddr(detailAddr);
        address.setPhoneNum(phoneNum);
        address.setContactName(contactName);
        // The result leaves this screen only through this event; nothing is returned to the caller
        // by intent.
        EventBus.getDefault().post(new DeliveryAddrEvent(address));

        // Closes through BaseActivity's back handling, which finishes the activity when no
        // fragment consumes the press.
        onBackPressed();
    }

    private void openSearchAddress() {
        // Without stored store info the row does nothing and shows no message.
        if (SessionHelper.getStoreInfo(getActivityInstance()) == null) {
            return;
        }
        NavigationUtils.startActivity(getActivityInstance(), SearchAddressActivity.class);
    }

    /**
     * 功能: 更新"选择收货地址"控件中的文本<br/>
     */
    private void updateSelectedAddressText() {

        if (selectAddrText != null) {
            // Clearing the text also fires the shared watcher, deselecting the location icon.
            if (searchResult == null) {
                selectAddrText.setText("");
                return;
            }

            // Two styled lines: the place title at 13sp in black_28, then its address at 12sp in
            // gray_926c; setting this text triggers the watcher just as typing does.
            SpanUtils.with(selectAddrText)
                    .appendLine(searchResult.getTitle())
                    .setForegroundColor(getResources().getColor(R.color.black_28))
                    .setFontSize(13, true)
                    .append(searchResult.getAddress())
                    .setForegroundColor(getResources().getColor(R.color.gray_926c))
                    .setFontSize(12, true)
                    .create();
        }
    }

    /**
     * Enables confirm only when a location is chosen and all three edit fields are non-empty after
     * trimming; a phone made only of spaces counts as empty.
     */
    private void updateConfirmButtonState() {
        String detailAddr = detailAddrEdit.getText().toString().trim();
        String phoneNum = phoneEdit.getText().toString().trim();
        String contactName = contactEdit.getText().toString().trim();
        confirmButton.setEnabled(
                searchResult != null &&
                        !TextUtils.isEmpty(detailAddr) &&
                        !TextUtils.isEmpty(phoneNum) &&
                        !TextUtils.isEmpty(contactName)
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchAddressResultEvent(SearchAddrEvent event) {
        // Replaces any earlier choice, including one loaded from an edited address, then redraws
        // the location text, which in turn refreshes the button through the watcher.
        searchResult = event.getSearchResult();
        LogUtils.debug(logTag, "接收到的选择地址:" + new Gson().toJson(searchResult));
        updateSelectedAddressText();
    }

    /**
     * Registration spans onCreate to onDestroy, so a SearchAddrEvent posted while this screen is
     * paused behind another activity still reaches onSearchAddressResultEvent.
     */
    @Override
    protected int getEventBusMode() {
        return RegisterConstants.ON_CREATE;
    }

    private class FormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the displayed location text rather than searchResult, so the address icon
            // follows what is shown.
            String addr = selectAddrText.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            String contact = contactEdit.getText().toString().trim();

            addrIcon.setSelected(!TextUtils.isEmpty(addr));
            phoneIcon.setSelected(!TextUtils.isEmpty(phone));
            contactIcon.setSelected(!TextUtils.isEmpty(contact));

            updateConfirmButtonState();
        }
    }
}
