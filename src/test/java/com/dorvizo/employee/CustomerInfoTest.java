/*
 * Tests the customer form on CustomerInfoActivity against a reset ApiServer, with the staff member
 * logged in before each test. The first test adds a customer from the list's add popup and picks
 * the company address through the picker. It checks the saved record through CustomerRoutes, sees
 * the list reload with the new row on top, reopens the customer in edit mode, and reads a seeded
 * customer's counts. The second test presses save repeatedly and confirms that each check fails in
 * a fixed order. The save request is sent only once every field passes. Screens are followed with
 * WorkTableSupport helpers, since Robolectric only records started activities.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerInfoActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerManageActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectAddressActivity;
import com.google.gson.JsonObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

import static com.dorvizo.employee.WorkTableSupport.back;
import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.pickAddress;
import static com.dorvizo.employee.WorkTableSupport.popup;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.tap;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add and edit a customer (issue 6, job 3), and the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CustomerInfoTest {
    /**
     * Kept so the tests can read the list of request paths the server received.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Each test starts from the seeded data, which is why the first new customer is expected
        // as number 5.
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void addACustomerThenOpenItWithItsCounts() {
        ActivityController<CustomerManageActivity> manage = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        RecyclerView list = manage.get().findViewById(R.id.mRecycleView);
        // The list starts with the three seeded customers of this staff member.
        waitFor(() -> data(list).size() == 3);

        click(manage.get().findViewById(R.id.ib_add));
        // The popup entry's text view sits inside the clickable row, so its parent is clicked.
        click((View) viewWithText(popup().getContentView(), "添加客户").getParent());
        ActivityController<CustomerInfoActivity> info = follow(manage, CustomerInfoActivity.class);
        CustomerInfoActivity form = info.get();
        assertEquals("新增客户", text(form, R.id.tv_title));
        // The customer number section stays hidden until a customer has been saved.
        assertEquals(View.GONE, form.findViewById(R.id.layout_customer_number_info).getVisibility());

        // The three sub-lists need a saved customer first.
        click(form.findViewById(R.id.rl_delivery_address));
        assertEquals("请先保存客户信息", toast());
        // Nothing is started, so none of the sub-list screens open for an unsaved customer.
        assertTrue(shadowOf(form).peekNextStartedActivity() == null);

        type(form, R.id.et_company_name, "上海梧桐咖啡");
        click(form.findViewById(R.id.ll_company_address));
        Intent picked = pickAddress(info, null, null);
        SearchResultBean place = picked.getParcelableExtra("result");
        // The picked place's address fills the company address, and its title pre-fills the detail
        // address field.
        assertEquals(place.getAddress(), text(form, R.id.tv_company_address));
        assertEquals(place.getTitle(), text(form, R.id.et_company_detail_address));
        type(form, R.id.et_name, "孙丽");
        type(form, R.id.et_mobile_phone, "13700001111");
        type(form, R.id.et_remark, "新开门店");
        click(form.findViewById(R.id.tv_save));
        // The form closes itself on a successful save, and the toast is read afterwards.
        waitFor(form::isFinishing);
        assertEquals("保存成功", toast());

        JsonObject saved = CustomerRoutes.customer(5);
        assertEquals("孙丽", saved.get("name").getAsString());
        assertEquals("上海梧桐咖啡", saved.get("companyName").getAsString());
        assertEquals(place.getAddress(), saved.get("companyAddress").getAsString());
        // Doubles are compared with a 1e-9 margin, so the latitude round trip through JSON does
        // not need to match bit for bit.
        assertEquals(place.getLatLng().getLatitude(), saved.get("companyLatitude").getAsDouble(), 1e-9);
        // The saved record 5 carries code KH00005, the same value the reopened form shows below.
        assertEquals("KH00005", saved.get("code").getAsString());

        // Back on the list, which reloads on the customer event: the new customer is first.
        back(info, manage);
        // The list now shows four rows, newest first.
        waitFor(() -> data(list).size() == 4);
        assertEquals("孙丽", ((CRMBean) data(list).get(0)).getName());

        // Opening it again loads the details and the counts; the company name is locked.
        tap(list, row(list, R.id.tv_name, "孙丽"));
        ActivityController<CustomerInfoActivity> again = follow(manage, CustomerInfoActivity.class);
        waitFor(() -> "13700001111".equals(text(again.get(), R.id.et_mobile_phone)));
        assertEquals("客户信息", text(again.get(), R.id.tv_title));
        assertEquals("KH00005", text(again.get(), R.id.tv_customer_number));
        assertEquals("0", text(again.get(), R.id.tv_other_contract_number));
        // In edit mode the company name field is disabled, while the other fields load with the
        // stored values.
        assertFalse(again.get().findViewById(R.id.et_company_name).isEnabled());
        back(again, manage);

        // A seeded customer has 2 other contacts, 1 delivery address and 2 invoice titles.
        tap(list, row(list, R.id.tv_name, "王芳"));
        ActivityController<CustomerInfoActivity> wang = follow(manage, CustomerInfoActivity.class);
        // The test waits on one count, then reads the other two directly.
        waitFor(() -> "2".equals(text(wang.get(), R.id.tv_other_contract_number)));
        assertEquals("1", text(wang.get(), R.id.tv_delivery_address_number));
        assertEquals("2", text(wang.get(), R.id.tv_invoice_info_number));
        assertEquals("杭州味源食品有限公司", text(wang.get(), R.id.et_company_name));
        // Opening an existing customer goes through the detail endpoint.
        assertTrue(server.requests().contains("api/v1/HappyLand/Customer/GetCustomerDetail"));
    }

    @Test
    public void saveChecksRunInOrder() {
        // Opened without a data extra, the form is in add mode with every field empty.
        ActivityController<CustomerInfoActivity> info = Robolectric.buildActivity(CustomerInfoActivity.class).setup();
        CustomerInfoActivity form = info.get();
        View save = form.findViewById(R.id.tv_save);

        click(save);
        assertEquals("请填写公司信息", toast());

        // A company address comes back from the picker, its text empty.
        click(form.findViewById(R.id.ll_company_address));
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        // Returning the picker's result code makes the form apply the result as a real pick would.
        shadowOf(form).receiveResult(started.intent, SelectAddressActivity.RESULT_CODE,
                result("", "梧桐花园", 31.188, 121.4395));
        // The address is now set but its text is empty, so the next failing check is the company
        // name.
        click(save);
        assertEquals("请填写公司名称", toast());

        type(form, R.id.et_company_name, "梧桐咖啡");
        click(save);
        // An address whose text is empty still counts as not chosen.
        assertEquals("请选择公司地址", toast());

        click(form.findViewById(R.id.ll_company_address));
        started = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(started.intent, SelectAddressActivity.RESULT_CODE,
                result("上海市徐汇区示例路18弄", "梧桐花园", 31.188, 121.4395));
        // The picker filled the detail address with the title, so it is cleared to reach the
        // detail-address check.
        type(form, R.id.et_company_detail_address, "");
        click(save);
        assertEquals(form.getString(R.string.hint_input_detail_address), toast());

        type(form, R.id.et_company_detail_address, "3号楼");
        click(save);
        assertEquals("请输入联系人姓名", toast());

        type(form, R.id.et_name, "孙丽");
        // Seven digits is too short, so the mobile check fails before the contact address is
        // looked at.
        type(form, R.id.et_mobile_phone, "1370000");
        click(save);
        assertEquals("请输入正确的移动电话", toast());

        type(form, R.id.et_mobile_phone, "13700001111");
        type(form, R.id.et_detail_address, "2单元");
        click(save);
        // A typed contact detail alone does not satisfy this check; a contact address must be
        // picked.
        assertEquals("请选择联系人地址", toast());

        List<String> before = server.requests();
        // While any check fails, no save request reaches the server.
        assertFalse(before.contains("api/v1/HappyLand/Customer/SaveCustomer"));

        // A picked contact address clears the last check.
        click(form.findViewById(R.id.ll_contact_address));
        started = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(started.intent, SelectAddressActivity.RESULT_CODE,
                result("上海市徐汇区晨光路36弄", "枫林花园", 31.191107, 121.433608));
        // The picked title replaces the detail 2单元 typed earlier.
        assertEquals("枫林花园", text(form, R.id.et_detail_address));
        click(save);
        waitFor(form::isFinishing);
        assertEquals("保存成功", toast());
        JsonObject saved = CustomerRoutes.customer(5);
        assertEquals("上海市徐汇区晨光路36弄", saved.get("address").getAsString());
        // The contact address and its detail are stored in separate fields.
        assertEquals("枫林花园", saved.get("addressDetail").getAsString());
    }

    /**
     * Builds the intent SelectAddressActivity returns: a SearchResultBean under the key result,
     * with the given address, title and coordinates.
     */
    private static Intent result(String address, String title, double lat, double lng) {
        SearchResultBean bean = new SearchResultBean();
        bean.setId("test");
        bean.setAddress(address);
        bean.setTitle(title);
        bean.setLatLng(new LatLng(lat, lng));
        return new Intent().putExtra("result", bean);
    }
}
