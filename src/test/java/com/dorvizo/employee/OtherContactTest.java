/*
 * Exercises the other contacts of a customer under Robolectric: the list in OtherContactActivity,
 * the add and edit form AddOtherContactActivity, the swipe delete, the form's checks and the empty
 * state. Each test resets the ApiServer and logs in first. open(customerId) builds the list
 * screen; customer 1 starts with two contacts and customer 2 with none. The first test runs add,
 * edit and delete on one list in that order, so the counts carry over from two to three, stay at
 * three, then drop to two. Results are checked both in the list and in CustomerRoutes.rowsOf.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.OtherContactBean;
import com.dorvizo.employee.main.ui.worktable.activity.AddOtherContactActivity;
import com.dorvizo.employee.main.ui.worktable.activity.OtherContactActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

import static com.dorvizo.employee.WorkTableSupport.back;
import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Other contacts of a customer (issue 6, job 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OtherContactTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    /**
     * Builds the list screen for the given customer and sets it up through resume, so the contact
     * request is already sent when the caller returns.
     */
    static ActivityController<OtherContactActivity> open(int customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherContactActivity.class)
                .putExtra("customerId", customerId);
        return Robolectric.buildActivity(OtherContactActivity.class, intent).setup();
    }

    @Test
    public void listAddEditAndSwipeDelete() {
        ActivityController<OtherContactActivity> screen = open(1);
        RecyclerView list = screen.get().findViewById(R.id.mRecycleView);
        // The two stored contacts appear in this order; names reads them from the adapter data,
        // not from views.
        waitFor(() -> names(list).equals(Arrays.asList("周洁", "李明")));

        // Add.
        click(screen.get().findViewById(R.id.ll_add));
        ActivityController<AddOtherContactActivity> add = follow(screen, AddOtherContactActivity.class);
        AddOtherContactActivity form = add.get();
        assertEquals("添加其他联系人", text(form, R.id.tv_title));
        type(form, R.id.et_name, "吴磊");
        type(form, R.id.et_mobile_phone, "13811112222");
        type(form, R.id.et_telephone, "0571-88886666");
        type(form, R.id.et_remark, "仓库");
        click(form.findViewById(R.id.tv_save));
        waitFor(form::isFinishing);
        back(add, screen);
        // The new contact is listed first but stored as the customer's third row, index 2.
        waitFor(() -> names(list).equals(Arrays.asList("吴磊", "周洁", "李明")));
        JsonObject added = CustomerRoutes.rowsOf("contacts", 1).get(2);
        assertEquals("0571-88886666", added.get("telephone").getAsString());

        // Edit: the form loads the contact, the save updates it.
        click(WorkTableSupport.item(list, R.id.tv_name, "李明"));
        ActivityController<AddOtherContactActivity> edit = follow(screen, AddOtherContactActivity.class);
        // Tapping that row passes contactsId 1. The form loads that contact, which the wait on the
        // mobile field confirms.
        assertEquals(1, edit.getIntent().getIntExtra("contactsId", 0));
        assertEquals("修改其他联系人", text(edit.get(), R.id.tv_title));
        waitFor(() -> "13912340001".equals(text(edit.get(), R.id.et_mobile_phone)));
        assertEquals("采购负责人", text(edit.get(), R.id.et_remark));
        type(edit.get(), R.id.et_mobile_phone, "13912349999");
        click(edit.get().findViewById(R.id.tv_save));
        waitFor(edit.get()::isFinishing);
        back(edit, screen);
        // After the add, the edited contact sits at list index 2. The stored count stays 3, so the
        // save updated the contact in place.
        waitFor(() -> "13912349999".equals(((OtherContactBean) data(list).get(2)).getMobile()));
        assertEquals(3, CustomerRoutes.rowsOf("contacts", 1).size());

        // Swipe menu "删除" removes the row and the contact.
        View row = row(list, R.id.tv_name, "周洁");
        // The delete label is inside a clickable container in the swipe menu, so the click goes to
        // its parent.
        click((View) viewWithText(row, "删除").getParent());
        waitFor(() -> names(list).equals(Arrays.asList("吴磊", "李明")));
        assertTrue(server.requests().contains("api/v1/HappyLand/Contacts/DeleteContacts"));
        assertEquals(2, CustomerRoutes.rowsOf("contacts", 1).size());
    }

    @Test
    public void saveChecksRunInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOtherContactActivity.class)
                .putExtra("customerId", 1);
        AddOtherContactActivity form = Robolectric.buildActivity(AddOtherContactActivity.class, intent).setup().get();
        View save = form.findViewById(R.id.tv_save);

        // Each save reports only the first failing check, so fields are filled one by one; a
        // landline-style number fails the mobile check.
        click(save);
        assertEquals("请输入姓名", toast());
        type(form, R.id.et_name, "吴磊");
        type(form, R.id.et_mobile_phone, "0571-8888");
        click(save);
        assertEquals("请输入正确的移动号码", toast());
        type(form, R.id.et_mobile_phone, "13811112222");
        // A detail address typed without a picked address blocks the save.
        type(form, R.id.et_detail_address, "3号楼");
        click(save);
        assertEquals("请选择联系人地址", toast());
        // None of the blocked saves reached the save endpoint.
        assertFalse(server.requests().contains("api/v1/HappyLand/Contacts/SaveCustomerContacts"));

        // The detail without a picked address is what blocked; without it the contact saves.
        type(form, R.id.et_detail_address, "");
        click(save);
        waitFor(form::isFinishing);
        assertEquals(3, CustomerRoutes.rowsOf("contacts", 1).size());
    }

    @Test
    public void aCustomerWithoutContactsShowsTheEmptyText() {
        ActivityController<OtherContactActivity> screen = open(2);
        RecyclerView list = screen.get().findViewById(R.id.mRecycleView);
        waitFor(() -> server.requests().contains("api/v1/HappyLand/Contacts/GetCustomerContacts"));
        // Seeing the request is not enough on its own; settle runs before the list and its empty
        // text are inspected.
        WorkTableSupport.settle();
        assertTrue(data(list).isEmpty());
        assertTrue(WorkTableSupport.shows(list, "暂无其他联系人"));
    }

    /**
     * Collects contact names from the adapter data, in display order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : data(list)) {
            out.add(((OtherContactBean) o).getName());
        }
        return out;
    }
}
