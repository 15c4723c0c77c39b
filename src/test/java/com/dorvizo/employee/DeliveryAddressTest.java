/*
 * Drives the address-list and address-form screens under Robolectric against the local ApiServer.
 * It checks both what the screens show and the rows that CustomerRoutes records. Each test starts
 * from a reset server and the login done in setUp. The first test runs list, add through the
 * region picker, edit and swipe delete as one sequence, and each step relies on the rows left by
 * the step before. The second test shows that save checks its fields in a fixed order and sends
 * nothing until all of them pass. The spin helper fires a wheel's change listener so that the
 * wheels after it are refilled.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.CustomerAddressBean;
import com.dorvizo.employee.main.ui.worktable.activity.DeliveryAddressManageActivity;
import com.dorvizo.employee.main.ui.worktable.activity.EditCustomerAddressActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

import static com.dorvizo.employee.WorkTableSupport.back;
import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.confirmPicker;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.picker;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses of a customer (issue 6, job 6) and the province/city/district picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DeliveryAddressTest {
    /**
     * Kept so that tests can ask which request paths the server received.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Reset comes before login so that every test sees the same seeded customer 1 with exactly
        // one address.
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void listAddWithTheAreaPickerEditAndSwipeDelete() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryAddressManageActivity.class)
                .putExtra("customerId", 1);
        // setup() takes the activity through create, start and resume, which is where its list
        // request is sent.
        ActivityController<DeliveryAddressManageActivity> screen = Robolectric.buildActivity(DeliveryAddressManageActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.mRecycleView);
        // The list fills in asynchronously, so the test waits for the single seeded row before
        // reading any text from it.
        waitFor(() -> data(list).size() == 1);
        assertEquals("浙江省 杭州市 西湖区 文三路90号东部软件园1号楼", WorkTableSupport.texts(list, R.id.tv_tax).get(0));
        assertTrue(WorkTableSupport.texts(list, R.id.tv_name_and_mobile).get(0).startsWith("王芳"));

        // Add: region from the picker built from AreaList.json.
        click(screen.get().findViewById(R.id.tv_add));
        ActivityController<EditCustomerAddressActivity> add = follow(screen, EditCustomerAddressActivity.class);
        EditCustomerAddressActivity form = add.get();
        assertEquals("新增收货地址", text(form, R.id.tv_title));
        type(form, R.id.et_name, "赵雷");
        type(form, R.id.et_mobile, "13622223333");
        click(form.findViewById(R.id.ll_address));
        // The returned wheels come in region order: index 0 holds the province names, and index 2
        // is the district wheel that is set below.
        List<NumberPicker> wheels = picker();
        assertEquals("北京市", wheels.get(0).getDisplayedValues()[0]);
        // Setting only the last wheel needs no listener call, because no wheel after it has to be
        // refilled; the confirmed text then shows the third district of the first city.
        wheels.get(2).setValue(2);
        confirmPicker();
        assertEquals("北京市 北京市 朝阳区", text(form, R.id.tv_address));
        type(form, R.id.et_detail_address, "建国路88号");
        click(form.findViewById(R.id.tv_save));
        // The form finishes only after the save request answers, so this wait also waits for the
        // server.
        waitFor(form::isFinishing);
        back(add, screen);
        // Going back makes the list load again, and the new address shows up as a second row.
        waitFor(() -> data(list).size() == 2);
        // Server rows keep insert order, so the new address is at index 1, while the list shows it
        // first, as the name check on data(list).get(0) below proves.
        JsonObject saved = CustomerRoutes.rowsOf("addresses", 1).get(1);
        // The saved row must carry an id for each of the three levels that were picked, plus the
        // names joined with spaces.
        assertEquals(110000, saved.get("provinceId").getAsInt());
        assertEquals(110100, saved.get("cityId").getAsInt());
        assertEquals(110105, saved.get("districtId").getAsInt());
        assertEquals("北京市 北京市 朝阳区", saved.get("address").getAsString());
        assertEquals("赵雷", ((CustomerAddressBean) data(list).get(0)).getName());

        // Edit: the saved address is loaded and the picker opens on its region.
        click(WorkTableSupport.item(list, R.id.tv_tax, "浙江省 杭州市 西湖区 文三路90号东部软件园1号楼"));
        ActivityController<EditCustomerAddressActivity> edit = follow(screen, EditCustomerAddressActivity.class);
        // The edit form fills its fields from its own request, so the test waits for the seeded
        // mobile before asserting anything.
        waitFor(() -> "13612345678".equals(text(edit.get(), R.id.et_mobile)));
        assertEquals("编辑收货地址", text(edit.get(), R.id.tv_title));
        click(edit.get().findViewById(R.id.ll_address));
        wheels = picker();
        // getValue indexes the displayed values, so each of these checks shows the wheel opened on
        // the saved region rather than on its first entry.
        assertEquals("浙江省", wheels.get(0).getDisplayedValues()[wheels.get(0).getValue()]);
        assertEquals("杭州市", wheels.get(1).getDisplayedValues()[wheels.get(1).getValue()]);
        assertEquals("西湖区", wheels.get(2).getDisplayedValues()[wheels.get(2).getValue()]);
        // The picker is closed without confirming, which keeps the loaded region as it was saved.
        ShadowDialog.getLatestDialog().dismiss();
        type(edit.get(), R.id.et_detail_address, "文三路90号2号楼");
        click(edit.get().findViewById(R.id.tv_save));
        waitFor(edit.get()::isFinishing);
        back(edit, screen);
        // The edited seeded address is at index 1 of the list because the added address stays
        // first.
        waitFor(() -> "文三路90号2号楼".equals(((CustomerAddressBean) data(list).get(1)).getAddressDetail()));
        // The seeded row's district id is unchanged because the picker was dismissed and only the
        // detail text was edited.
        assertEquals(330106, CustomerRoutes.rowsOf("addresses", 1).get(0).get("districtId").getAsInt());

        // Swipe menu "删除".
        View row = row(list, R.id.tv_tax, "北京市 北京市 朝阳区 建国路88号");
        // The label's parent is the clickable swipe-menu item, so clicking the text view itself
        // would not delete.
        click((View) viewWithText(row, "删除").getParent());
        waitFor(() -> data(list).size() == 1);
        assertEquals(1, CustomerRoutes.rowsOf("addresses", 1).size());
        // This proves the row was removed through the delete endpoint and not only from the
        // adapter.
        assertTrue(server.requests().contains("api/v1/HappyLand/CustomerAddress/DeleteAddress"));
    }

    @Test
    public void saveChecksRunInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCustomerAddressActivity.class)
                .putExtra("customerId", 1);
        // Built directly with just customerId, the form opens in add mode with empty fields.
        EditCustomerAddressActivity form = Robolectric.buildActivity(EditCustomerAddressActivity.class, intent).setup().get();
        View save = form.findViewById(R.id.tv_save);

        // Each save click reports only the first failed check, in the order name, mobile, region,
        // detail, so each step fixes one field to reach the next message.
        click(save);
        assertEquals("请输入姓名", toast());
        type(form, R.id.et_name, "赵雷");
        // A seven-digit number fails the mobile check even though a name is now present.
        type(form, R.id.et_mobile, "1362222");
        click(save);
        assertEquals("请输入正确的手机号", toast());
        type(form, R.id.et_mobile, "13622223333");
        type(form, R.id.et_detail_address, "建国路88号");
        click(save);
        assertEquals("请选择地址", toast());

        click(form.findViewById(R.id.ll_address));
        // Confirming at once keeps every wheel on its first entry, which gives the region shown
        // below.
        picker();
        confirmPicker();
        assertEquals("北京市 北京市 东城区", text(form, R.id.tv_address));

        // A city without districts (东莞市) drops the district picked before, so save is blocked.
        click(form.findViewById(R.id.ll_address));
        List<NumberPicker> wheels = picker();
        // spin is used here rather than setValue so that the city and district wheels are rebuilt
        // for province index 4; city index 2 is then the city without districts.
        spin(wheels.get(0), 4);
        spin(wheels.get(1), 2);
        confirmPicker();
        // With no district confirmed, save still stops at the region check.
        click(save);
        assertEquals("请选择地址", toast());
        click(form.findViewById(R.id.ll_address));
        // Turning back to province 0 refills the later wheels at their first entries, which gives
        // the same region as before.
        spin(picker().get(0), 0);
        confirmPicker();
        assertEquals("北京市 北京市 东城区", text(form, R.id.tv_address));
        // Clearing the detail lets the last check in the order be reached.
        type(form, R.id.et_detail_address, "");
        click(save);
        assertEquals("请输入详细地址", toast());
        // None of the refused saves reached the server.
        assertFalse(server.requests().contains("api/v1/HappyLand/CustomerAddress/SaveCustomerAddress"));

        type(form, R.id.et_detail_address, "东单北大街1号");
        click(save);
        waitFor(form::isFinishing);
        // The new row is at index 1, after the seeded one, and its district id belongs to the
        // region shown above.
        assertEquals(110101, CustomerRoutes.rowsOf("addresses", 1).get(1).get("districtId").getAsInt());
    }

    /** Turns a picker wheel as a finger does, so the wheels after it follow. */
    private static void spin(NumberPicker wheel, int value) {
        // setValue alone does not run the listener, so the one the shadow stored is called by
        // hand, always with 0 as the old value.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, value);
    }
}
