/*
 * Tests the visit screens the way a user reaches them. The customer picker lists the logged-in
 * staff's three customers, and tapping one opens its visit records. From the records, the add
 * button or a row opens VisitDetailActivity. Saves are checked both on screen and in
 * CustomerRoutes' stored rows. The tall screen qualifier keeps every row attached as a child,
 * since row() and texts() only see attached children. setUp resets the server and then logs in, so
 * each test holds a token issued by the fresh server.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerVisitBean;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerVisitActivity;
import com.dorvizo.employee.main.ui.worktable.activity.VisitDetailActivity;
import com.dorvizo.employee.main.ui.worktable.activity.VisitRecordActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

import static com.dorvizo.employee.WorkTableSupport.back;
import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.confirmPicker;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.picker;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.tap;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Visit records (issue 7, job 2) and adding or editing a visit (job 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class VisitTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void recordsOfACustomer() {
        // Opens the records of the first seeded customer through the picker, with code KH00001.
        ActivityController<VisitRecordActivity> records = openRecords();
        VisitRecordActivity screen = records.get();
        assertEquals("KH00001", text(screen, R.id.tv_customer_number));
        assertEquals("王芳", text(screen, R.id.tv_contact_name));
        assertEquals("杭州味源食品有限公司", text(screen, R.id.tv_company_name));
        RecyclerView list = screen.findViewById(R.id.mRecycleView);
        // Two seeded visits, listed newest first, so the April visit comes before the March one.
        waitFor(() -> data(list).size() == 2);
        assertEquals(Arrays.asList("2024.04.12", "2024.03.05"), texts(list, R.id.tv_time));
        assertEquals(Arrays.asList("售后回访", "初次拜访"), texts(list, R.id.tv_visit_purpose));
        // Index 1 is the older first-contact visit.
        assertEquals("介绍了门店产品和配送方式", texts(list, R.id.tv_visit_summary).get(1));
        assertTrue(server.requests().contains("api/v1/HappyLand/Visit/GetCustomerVisitByPage"));
    }

    @Test
    public void addAVisitThenEditIt() {
        ActivityController<VisitRecordActivity> records = openRecords();
        RecyclerView list = records.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 2);

        // follow() builds the detail screen from the intent the add button started.
        click(records.get().findViewById(R.id.ib_add));
        ActivityController<VisitDetailActivity> add = follow(records, VisitDetailActivity.class);
        VisitDetailActivity form = add.get();
        assertEquals("王芳", text(form, R.id.tv_contact_name));
        click(form.findViewById(R.id.ll_visit_purpose));
        List<NumberPicker> wheels = picker();
        // The purpose wheel lists the four options from the server. Index 1 selects the second,
        // which is saved as purpose 2, so stored purposes are the wheel index plus one.
        assertEquals(Arrays.asList("初次拜访", "产品推介", "售后回访", "合同续签"), Arrays.asList(wheels.get(0).getDisplayedValues()));
        wheels.get(0).setValue(1);
        confirmPicker();
        assertEquals("产品推介", text(form, R.id.tv_visit_purpose));

        click(form.findViewById(R.id.ll_visit_time));
        // The date picker shows three wheels. Confirming without turning them keeps today's date,
        // shown with slashes.
        assertEquals(3, picker().size());
        confirmPicker();
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
        assertEquals(today, text(form, R.id.tv_visit_time));
        type(form, R.id.et_visit_summary, "试吃新品，反馈良好");
        click(form.findViewById(R.id.btn_save));
        waitFor(form::isFinishing);

        // Index 2 of customer 1's visits is the new third row. Its date is stored with dashes
        // instead of the screen's slashes.
        JsonObject saved = CustomerRoutes.rowsOf("visits", 1).get(2);
        assertEquals(2, saved.get("purpose").getAsInt());
        assertEquals(today.replace('/', '-'), saved.get("visitTime").getAsString());
        // Closing the form resumes the records screen, which reloads to three rows with the new
        // visit first.
        back(add, records);
        waitFor(() -> data(list).size() == 3);
        assertEquals("试吃新品，反馈良好", ((CustomerVisitBean) data(list).get(0)).getSummary());

        // Edit the first visit: it loads, the pickers start from it, the save updates it.
        tap(list, row(list, R.id.tv_visit_purpose, "初次拜访"));
        ActivityController<VisitDetailActivity> edit = follow(records, VisitDetailActivity.class);
        assertEquals(1, edit.getIntent().getIntExtra("visitId", 0));
        // The form fills in after the visit loads, so the wait is on the shown time.
        waitFor(() -> "2024/03/05".equals(text(edit.get(), R.id.tv_visit_time)));
        assertEquals("初次拜访", text(edit.get(), R.id.tv_visit_purpose));
        type(edit.get(), R.id.et_visit_summary, "介绍了产品、配送和结算方式");
        click(edit.get().findViewById(R.id.btn_save));
        waitFor(edit.get()::isFinishing);
        // Still three rows: saving an existing visitId updates that row instead of adding one.
        // Date and purpose keep their loaded values.
        assertEquals(3, CustomerRoutes.rowsOf("visits", 1).size());
        JsonObject first = CustomerRoutes.rowsOf("visits", 1).get(0);
        assertEquals("介绍了产品、配送和结算方式", first.get("summary").getAsString());
        assertEquals("2024-03-05", first.get("visitTime").getAsString());
        assertEquals(1, first.get("purpose").getAsInt());
    }

    @Test
    public void saveChecksRunInOrder() {
        // Without a crmBean extra the save is refused first, asking to choose the customer again.
        VisitDetailActivity noCustomer = Robolectric.buildActivity(VisitDetailActivity.class).setup().get();
        click(noCustomer.findViewById(R.id.btn_save));
        assertEquals("请重新选择客户", toast());

        // visitId 0 marks a new visit. Each missing field is refused in turn: purpose before time.
        VisitDetailActivity form = Robolectric.buildActivity(VisitDetailActivity.class, detailIntent(0)).setup().get();
        click(form.findViewById(R.id.btn_save));
        assertEquals("请选择拜访目的", toast());
        click(form.findViewById(R.id.ll_visit_purpose));
        // Only waits for the wheel dialog. Confirming keeps the first option.
        picker();
        confirmPicker();
        assertEquals("初次拜访", text(form, R.id.tv_visit_purpose));
        click(form.findViewById(R.id.btn_save));
        assertEquals("请选择拜访时间", toast());
        // None of the refusals reached the save endpoint.
        assertFalse(server.requests().contains("api/v1/HappyLand/Visit/SaveCustomerVisit"));
    }

    @Test
    public void noPurposeOptionsToSelect() {
        // With the server's purpose list emptied, tapping the purpose row shows a toast instead of
        // a picker.
        CustomerRoutes.clearPurposeOptions();
        VisitDetailActivity form = Robolectric.buildActivity(VisitDetailActivity.class, detailIntent(0)).setup().get();
        click(form.findViewById(R.id.ll_visit_purpose));
        waitFor(() -> "暂无拜访目的可选".equals(toast()));
    }

    /** The visit records of 王芳, opened from the customer picker as the app does. */
    private static ActivityController<VisitRecordActivity> openRecords() {
        // Waits for the picker to list all three customers of the logged-in staff before tapping
        // one.
        ActivityController<SelectCustomerVisitActivity> picker = Robolectric.buildActivity(SelectCustomerVisitActivity.class).setup();
        RecyclerView customers = picker.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(customers).size() == 3);
        tap(customers, row(customers, R.id.tv_name, "王芳"));
        return follow(picker, VisitRecordActivity.class);
    }

    /**
     * Builds the extras the records screen would pass. The customer id 1 is the one whose visits
     * rowsOf("visits", 1) returns.
     */
    private static Intent detailIntent(int visitId) {
        CRMBean customer = new CRMBean();
        customer.setCustomerId(1);
        customer.setCode("KH00001");
        customer.setName("王芳");
        return new Intent(RuntimeEnvironment.getApplication(), VisitDetailActivity.class)
                .putExtra("crmBean", customer).putExtra("visitId", visitId);
    }
}
