/*
 * Adds a new contact for a customer or edits an existing one, then saves the form through
 * CustomerApi. The launcher passes customerId and, when editing, contactsId; initData reads both
 * from the intent extras and picks the title. loadContactDetail fetches the stored contact only
 * when contactsId is positive, and fillForm copies it into the fields. The address comes back from
 * SelectAddressActivity through onActivityResult into selectedAddress, which saveContact reads for
 * the address text and coordinates. On a successful save an EditEvent is posted on the default
 * EventBus and the screen closes.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.modle.bean.worktable.OtherContactBean;
import com.dorvizo.employee.main.modle.bean.worktable.OtherContactDetailBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.SimpleApiCallback;
import unnamed.CustomerApi;

/**
 * 新增/修改联系人界面
 */
public class AddOtherContactActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the address picker's result; it must
     * equal the code passed to startActivityForResult in selectAddress.
     */
    private static final int REQUEST_CODE_ADDRESS = 10003;

    private ImageButton backButton;
    private TextView titleText;
    private TextView saveText;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText telephoneEdit;
    private LinearLayout addressLayout;
    private TextView addressText;
    private EditText detailAddressEdit;
    private EditText remarkEdit;

    /**
     * Address picked on the map screen or rebuilt from a loaded contact; while it is null a save
     * sends an empty address and coordinates of 0.
     */
    private SearchResultBean selectedAddress;
    /**
     * Both ids stay 0 when the extras lack them; a contactsId of 0 means a new contact, so no
     * detail is loaded and no contactsId is sent on save.
     */
    private int customerId = 0;
    private int contactsId = 0;

    /**
     * contactsId goes into the extras only for a non-null contact, so passing null opens the
     * screen in add mode.
     */
    public static void start(Context context, int customerId, OtherContactBean contactBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("customerId", customerId);
        if(contactBean != null)
            bundle.putInt("contactsId", contactBean.getContactsId());

        NavigationUtils.startActivity(context, AddOtherContactActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on contactsId having already been read from the extras; while it is still 0 this
        // call returns at once and the form stays empty.
        loadContactDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_other_contact;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        titleText = findViewById(R.id.tv_title);
        saveText = findViewById(R.id.tv_save);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile_phone);
        telephoneEdit = findViewById(R.id.et_telephone);
        detailAddressEdit = findViewById(R.id.et_detail_address);
        remarkEdit = findViewById(R.id.et_remark);
        addressLayout = findViewById(R.id.ll_contact_address);
        addressText = findViewById(R.id.tv_contact_address);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("customerId"))
                customerId = bundle.getInt("customerId");

            if(bundle.containsKey("contactsId"))
                contactsId = bundle.getInt("contactsId");
        }

        // A positive contactsId selects the modify title, anything else the add title.
        titleText.setText(getString(contactsId > 0 ? R.string.modify_other_contact : R.string.add_other_contact));
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_save:
                saveContact();
                break;

            case R.id.ll_contact_address:
                selectAddress();
                break;

            default:
                break;
        }
    }

    /**
     * 打开选择地址界面
     */
    private void selectAddress() {
        NavigationUtils.startActivityForResult(getActivityInstance(), SelectAddressActivity.class, REQUEST_CODE_ADDRESS);
    }

    /**
     * 加载联系人详情数据
     */
    private void loadContactDetail() {
        // Zero or negative ids mean a new contact, so there is nothing to fetch.
        if(contactsId <= 0)
            return;

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("contactsId", contactsId);

        CustomerApi.getInstance().getCustomerContactsById(getActivityInstance(), paramMap, new SimpleApiCallback<OtherContactDetailBean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMsg);
            }

            @Override
            public void onSuccess(OtherContactDetailBean data) {
                fillForm(data);
            }
        });
    }

    /**
     * 填充界面表单
     */
    private void fillForm(OtherContactDetailBean detailBean) {
        // A null body from a successful call leaves the form unchanged.
        if(detailBean == null)
            return;

        // The id from the response replaces the one from the extras and is the id sent on the next
        // save.
        contactsId = detailBean.getContactsId();
        nameEdit.setText(detailBean.getName());
        mobileEdit.setText(detailBean.getMobile());
        telephoneEdit.setText(detailBean.getTelephone());
        // An address counts as present when either coordinate is non-zero or either address string
        // is non-empty. For example, latitude 0, longitude 0 and empty address and detail skip
        // this block, leaving selectedAddress null, so a later save sends an empty address and 0
        // coordinates.
        if(detailBean.getLatitude() != 0 || detailBean.getLongitude() != 0
                || !TextUtils.isEmpty(detailBean.getAddress()) || !TextUtils.isEmpty(detailBean.getAddressDetail())) {
            if(selectedAddress == null)
                selectedAddress = new SearchResultBean();

            // The detail text is stored as the title, matching onActivityResult, where the picked
            // result's title fills the detail field.
            selectedAddress.setLatLng(new LatLng(detailBean.getLatitude(), detailBean.getLongitude()));
            selectedAddress.setTitle(detailBean.getAddressDetail());
            selectedAddress.setAddress(detailBean.getAddress());

            addressText.setText(detailBean.getAddress());
            detailAddressEdit.setText(detailBean.getAddressDetail());
        }
        remarkEdit.setText(detailBean.getRemark());
    }

    /**
     * 保存联系人
     */
    private void saveContact() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String telephone = telephoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getActivityInstance(), "请输入姓名");
            return;
        }
        // Only the mobile number's format is checked; the telephone field is sent as typed, even
        // when empty.
        if (!ToastUtils.isMobileNumber(mobile)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的移动号码");
            return;
        }

        String detailAddress = detailAddressEdit.getText().toString().trim();
        // Typed detail text without a picked address is refused, because the address and
        // coordinates come only from selectedAddress. An empty detail with no selection passes and
        // saves no address.
        if (!TextUtils.isEmpty(detailAddress) && selectedAddress == null) {
            ToastUtils.showToast(getActivityInstance(), "请选择联系人地址");
            return;
        }

        String remark = remarkEdit.getText().toString().trim();

        Map<String, Object> param = new HashMap<>();
        param.put("customerId", customerId);
        // contactsId is sent only when editing; a new contact's request carries no contactsId.
        if(contactsId > 0)
            param.put("contactsId", contactsId);
        param.put("name", name);
        param.put("mobile", mobile);
        param.put("telephone", telephone);
        param.put("address", selectedAddress == null ? "" : selectedAddress.getAddress());
        param.put("addressDetail", detailAddress);
        param.put("remark", remark);
        param.put("longitude", selectedAddress == null ? 0 : selectedAddress.getLatLng().getLongitude());
        param.put("latitude", selectedAddress == null ? 0 : selectedAddress.getLatLng().getLatitude());

        CustomerApi.getInstance().saveCustomerContacts(getActivityInstance(), param, new SimpleApiCallback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                // The event is posted before the screen closes, telling listeners for TYPE_CONTACT
                // that a contact changed.
                EventBus.getDefault().post(new EditEvent(true, EditEvent.TYPE_CONTACT));

                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            // Only result code SelectAddressActivity.RESULT_CODE with non-null data is handled.
            // Any other result keeps the previous selection.
            if(resultCode == SelectAddressActivity.RESULT_CODE) {
                switch (requestCode) {
                    case REQUEST_CODE_ADDRESS:
                        // The extra replaces selectedAddress even when it is absent, but the two
                        // text fields are updated only for a non-null result.
                        selectedAddress = data.getParcelableExtra("result");
                        if(selectedAddress != null) {
                            addressText.setText(selectedAddress.getAddress());
                            detailAddressEdit.setText(selectedAddress.getTitle());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
