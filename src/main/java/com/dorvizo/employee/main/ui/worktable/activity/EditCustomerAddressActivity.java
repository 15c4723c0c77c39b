/*
 * Form for creating a customer's delivery address or editing an existing one, with a three-level
 * province, city and district picker. initData reads the customer id and the optional address from
 * the extras, and builds the picker's parallel lists from the AreaList.json asset. loadAddress
 * then fetches the stored address by id, and bindData fills the form and the three region ids. The
 * picker callback rewrites those ids and the address text, and showPicker maps the current ids
 * back to picker positions. saveAddress checks the form and sends it; on success it posts an
 * address EditEvent, which DeliveryAddressManageActivity reacts to, and closes the screen.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerAddressBean;
import com.dorvizo.employee.main.modle.bean.worktable.ProvinceBean;
import com.dorvizo.employee.main.modle.event.EditEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.AssetUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.CustomerApi;
import unnamed.OptionsPicker;
import unnamed.OptionsPickerBuilder;
import unnamed.SimpleApiCallback;

public class EditCustomerAddressActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private TextView saveView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private LinearLayout addressLayout;
    private TextView addressText;
    private EditText detailEdit;

    /**
     * Null when adding a new address. Otherwise it first holds the copy from the extras, which
     * loadAddress then replaces with the server's version.
     */
    private CustomerAddressBean customerAddress;

    /**
     * Three parallel lists indexed by picker position: provinces[i]; cities[i][c] for the cities
     * of province i; and districts[i][c][d] for the districts of that city. A city with no
     * districts gets a single placeholder with a blank name.
     */
    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<ProvinceBean.CityListBean>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<ProvinceBean.CityListBean.DistrictListBean>>> districts = new ArrayList<>();

    /**
     * Province ids the picker refuses. initData adds only emptyIds, which has no elements, so no
     * province is refused.
     */
    private ArrayList<Integer> unsupportedProvinceIds;
    private Integer[] emptyIds = new Integer[]{};

    private int customerId = 0;
    /**
     * Ids of the chosen region, where 0 means not chosen; saveAddress rejects 0. bindData sets
     * them from a loaded address, and the picker sets them from a selection.
     */
    private int provinceId;
    private int cityId;
    private int districtId;

    private OptionsPicker pickerView;

    /**
     * addressBean is stored as a parcelable under "data" only when editing. Without it the screen
     * opens in add mode.
     */
    public static void start(Context context, int customerId, CustomerAddressBean addressBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("customerId", customerId);
        if (addressBean != null) {
            bundle.putParcelable("data", addressBean);
        }
        NavigationUtils.startActivity(context, EditCustomerAddressActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAddress reads customerAddress and fills the views, so it must run after
        // super.onCreate.
        loadAddress();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        titleView = findViewById(R.id.tv_title);
        saveView = findViewById(R.id.tv_save);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile);
        detailEdit = findViewById(R.id.et_detail_address);

        addressLayout = findViewById(R.id.ll_address);
        addressText = findViewById(R.id.tv_address);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("customerId")) {
                customerId = bundle.getInt("customerId");
            }
            if (bundle.containsKey("data")) {
                customerAddress = bundle.getParcelable("data");
            }
        }

        if (unsupportedProvinceIds == null) {
            unsupportedProvinceIds = new ArrayList<>();
        }

        Collections.addAll(unsupportedProvinceIds, emptyIds);

        initAreaData();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    private void bindData() {
        // For a new address only the title is set; the fields stay empty and the ids stay 0.
        titleView.setText(getString(customerAddress == null ? R.string.add_new_address : R.string.edit_address));
        if (customerAddress == null) {
            return;
        }
        nameEdit.setText(customerAddress.getName());
        mobileEdit.setText(customerAddress.getMobile());
        addressText.setText(customerAddress.getAddress());
        detailEdit.setText(customerAddress.getAddressDetail());
        provinceId = customerAddress.getProvinceId();
        cityId = customerAddress.getCityId();
        districtId = customerAddress.getDistrictId();
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_address:
                showAddressPicker();
                break;
            case R.id.tv_save:
                saveAddress();
                break;
        }
    }

    /**
     * The picker is built once, with its data lists given at creation. Later calls go straight to
     * showPicker.
     */
    private void showAddressPicker() {
        if (pickerView == null) {
            pickerView = new OptionsPickerBuilder(getActivityInstance(), (options1, options2, options3, v) -> {
                // A province on the refused list leaves the previous choice unchanged and only
                // shows a toast.
                int provinceId = provinces.get(options1).getProvinceId();
                if (unsupportedProvinceIds != null && unsupportedProvinceIds.contains(provinceId)) {
                    ToastUtils.showToast(getActivityInstance(), "该地区暂不支持选择");
                    return;
                }
                // The lambda's local provinceId shadows the field, hence the qualified
                // assignments.
                EditCustomerAddressActivity.this.provinceId = provinces.get(options1).getProvinceId();
                EditCustomerAddressActivity.this.cityId = cities.get(options1).get(options2).getCityId();
                // A city without districts only has a placeholder with a blank name. In that case
                // districtId is cleared to 0, so a district of the city picked before is not sent
                // with the new one, and save is blocked.
                if (!districts.get(options1).get(options2).get(options3).getPickerViewText().isEmpty()) {
                    EditCustomerAddressActivity.this.districtId = districts.get(options1).get(options2).get(options3).getDistrictId();
                } else {
                    EditCustomerAddressActivity.this.districtId = 0;
                }
                // Joins the three names with spaces: province A, city B and district C give "A B
                // C". With a placeholder district the text ends in a space, which trim removes in
                // saveAddress.
                String address = provinces.get(options1).getPickerViewText() + " " + cities.get(options1).get(options2).getPickerViewText() + " " +
                        districts.get(options1).get(options2).get(options3).getPickerViewText();
                addressText.setText(address);
            })
                    .a(getResources().getColor(R.color.yellow))
                    .b(getResources().getColor(R.color.yellow))
                    .j(15)
                    .a(2f)
                    .b(true)
                    .a();
            pickerView.a(provinces, cities, districts);
        }
        showPicker();
    }

    /**
     * Picker positions shared between showPicker and findIndex. findIndex reads provinceIndex and
     * cityIndex to choose the city and district lists it searches.
     */
    int provinceIndex = 0;
    int cityIndex = 0;
    int districtIndex = 0;

    private void showPicker() {
        // Order matters: the city lookup uses the provinceIndex just found, and the district
        // lookup uses both, so a city is searched for only inside its province.
        provinceIndex = findIndex(0, provinceId);
        cityIndex = findIndex(1, cityId);
        districtIndex = findIndex(2, districtId);
        pickerView.a(provinceIndex, cityIndex, districtIndex);
        pickerView.d();
    }

    /**
     * Linear search of one picker level for regionId. Type 0 is the provinces, 1 the cities of
     * provinceIndex, and 2 the districts of provinceIndex and cityIndex. With no match it returns
     * 0, so a new address whose ids are all 0 opens on the first entry of each level; so does a
     * city id that is not found in the chosen province.
     */
    private int findIndex(int type, int regionId) {
        int index = 0;
        switch (type) {
            case 0:
                for (int i = 0; i < provinces.size(); i++) {
                    int id = provinces.get(i).getProvinceId();
                    if (regionId == id) {
                        index = i;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < cities.get(provinceIndex).size(); i++) {
                    int id = cities.get(provinceIndex).get(i).getCityId();
                    if (regionId == id) {
                        index = i;
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < districts.get(provinceIndex).get(cityIndex).size(); i++) {
                    int id = districts.get(provinceIndex).get(cityIndex).get(i).getDistrictId();
                    if (regionId == id) {
                        index = i;
                        break;
                    }
                }
                break;
        }
        return index;
    }

    private void loadAddress() {
        // With no address to fetch, bindData only sets the add title.
        if (customerAddress == null) {
            bindData();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("addressId", customerAddress.getAddressId());

        CustomerApi.getInstance().getCustomerAddressById(getActivityInstance(), params, new SimpleApiCallback<CustomerAddressBean>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(CustomerAddressBean data) {
                // If the server returns null here, customerAddress becomes null, bindData shows
                // the add title, and saveAddress then sends addressId 0.
                customerAddress = data;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // bindData runs from onFinish rather than onSuccess. When onSuccess has not
                // replaced customerAddress, the form shows the copy from the extras.
                bindData();
            }
        });
    }

    private void saveAddress() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String detailAddress = detailEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure, so one toast is shown: name,
        // mobile format, region, then detail.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getActivityInstance(), "请输入姓名");
            return;
        }
        if (!ToastUtils.isMobileNumber(mobile)) {
            ToastUtils.showToast(getActivityInstance(), "请输入正确的手机号");
            return;
        }
        // An id of 0 means that level was never picked, whether through the picker or by bindData,
        // or that the picked city has no districts.
        if (provinceId == 0 || cityId == 0 || districtId == 0) {
            ToastUtils.showToast(getActivityInstance(), "请选择地址");
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            ToastUtils.showToast(getActivityInstance(), "请输入详细地址");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("customerId", customerId);
        // addressId 0 marks a new address; an existing address sends its own id.
        params.put("addressId", customerAddress == null ? 0 : customerAddress.getAddressId());
        params.put("name", name);
        params.put("mobile", mobile);
        // The address text comes from the picker or bindData, not from the ids, so it is sent as
        // shown on screen.
        params.put("address", addressText.getText().toString().trim());
        params.put("addressDetail", detailAddress);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("districtId", districtId);

        CustomerApi.getInstance().saveCustomerAddress(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showErrorToast(getActivityInstance(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                // The event is posted before onBackPressed, while this screen is still open. The
                // list screen reacts to it by clearing its loaded flag or by refreshing.
                EventBus.getDefault().post(new EditEvent(true, EditEvent.TYPE_ADDRESS));
                onBackPressed();
            }
        });
    }

    private void initAreaData() {
        // The asset is parsed into provinces, then copied level by level into cities and
        // districts, so the picker gets one list per level.
        String areaJson = AssetUtils.readAssetFile(getActivityInstance(), "AreaList.json");
        provinces = parseProvinces(areaJson);

        /**
         * 添加省份数据
         */
        for (int i = 0; i < provinces.size(); i++) {
            ArrayList<ProvinceBean.CityListBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<ProvinceBean.CityListBean.DistrictListBean>> province_districtList = new ArrayList<>();//该省的所有地区列表（第三极）
            /**
             * 添加城市数据
             */
            for (int c = 0; c < provinces.get(i).getCityList().size(); c++) {
                ProvinceBean.CityListBean cityList_level2 = new ProvinceBean.CityListBean();
                cityList_level2.setCityId(provinces.get(i).getCityList().get(c).getCityId());
                cityList_level2.setCityName(provinces.get(i).getCityList().get(c).getCityName());
                cityList_level2.setDistrictList(provinces.get(i).getCityList().get(c).getDistrictList());
                cityList.add(cityList_level2);
                ArrayList<ProvinceBean.CityListBean.DistrictListBean> districtList = new ArrayList<>();
                // A city with a null or empty district list gets one placeholder with a blank
                // name. Every city therefore has at least one entry at the third level, and the
                // picker callback treats the blank name as no district.
                if (provinces.get(i).getCityList().get(c).getDistrictList() != null && provinces.get(i).getCityList().get(c).getDistrictList().size() != 0) {
                    /**
                     * 添加地区数据
                     */
                    for (int d = 0; d < provinces.get(i).getCityList().get(c).getDistrictList().size(); d++) {
                        ProvinceBean.CityListBean.DistrictListBean districtBean = new ProvinceBean.CityListBean.DistrictListBean();
                        districtBean.setDistrictId(provinces.get(i).getCityList().get(c).getDistrictList().get(d).getDistrictId());
                        districtBean.setDistrictName(provinces.get(i).getCityList().get(c).getDistrictList().get(d).getDistrictName());
                        districtList.add(districtBean);
                    }
                } else {
                    ProvinceBean.CityListBean.DistrictListBean districtBean = new ProvinceBean.CityListBean.DistrictListBean();
                    districtBean.setDistrictName("");
                    districtList.add(districtBean);
                }
                province_districtList.add(districtList);
            }
            cities.add(cityList);
            districts.add(province_districtList);

        }

    }

    /**
     * Json转换成实体对象
     */
    public ArrayList<ProvinceBean> parseProvinces(String result) {
        // A TypeToken is needed because the element type of ArrayList is erased at run time;
        // without it Gson would not build ProvinceBean elements.
        Gson gson = new Gson();
        return gson.fromJson(result, new TypeToken<ArrayList<ProvinceBean>>() {
        }.getType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f3;
    }

}
