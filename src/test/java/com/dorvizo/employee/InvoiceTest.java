/*
 * Exercises the invoice titles of customer 1 under Robolectric: the list in InvoiceManageActivity,
 * the add and edit form EditInvoiceActivity, and the swipe delete. Each test resets the ApiServer
 * and logs in before building any activity. The first test walks one list through add, edit and
 * delete in order, so the counts carry over: two seeded titles, three after the add, still three
 * after the edit, and two after the delete. Forms are reached with follow from the list and left
 * with back. Results are checked both on screen and in the server's stored rows through
 * CustomerRoutes.rowsOf.
 */
package com.dorvizo.employee;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.InvoiceListBean;
import com.dorvizo.employee.main.ui.worktable.activity.EditInvoiceActivity;
import com.dorvizo.employee.main.ui.worktable.activity.InvoiceManageActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import apiserver.ApiServer;
import apiserver.CustomerRoutes;

import static com.dorvizo.employee.WorkTableSupport.back;
import static com.dorvizo.employee.WorkTableSupport.click;
import static com.dorvizo.employee.WorkTableSupport.data;
import static com.dorvizo.employee.WorkTableSupport.follow;
import static com.dorvizo.employee.WorkTableSupport.row;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Invoice titles of a customer (issue 6, job 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class InvoiceTest {
    /**
     * Holds the server for the running test; its request log proves which API calls were or were
     * not made.
     */
    private ApiServer server;

    /**
     * Runs before each test, so every test starts from the same two stored titles and a logged-in
     * session.
     */
    @Before
    public void setUp() {
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void listAddPersonalEditCompanyAndSwipeDelete() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceManageActivity.class)
                .putExtra("customerId", 1);
        // setup() drives the activity through create, start and resume, so the list request is
        // already sent when the wait below begins.
        ActivityController<InvoiceManageActivity> screen = Robolectric.buildActivity(InvoiceManageActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(list).size() == 2);
        assertEquals(Arrays.asList("王芳", "杭州味源食品有限公司"), texts(list, R.id.tv_name));
        assertEquals(Arrays.asList("个人", "企业"), texts(list, R.id.tv_tag));
        // Only the company title has a tax number, shown with its label.
        assertEquals(1, texts(list, R.id.tv_tax).size());
        assertTrue(texts(list, R.id.tv_tax).get(0).startsWith("税号"));
        assertTrue(texts(list, R.id.tv_tax).get(0).endsWith("91330106MA2XXXXX1K"));

        // Add a personal title: the tax and bank rows hide and are sent empty.
        click(screen.get().findViewById(R.id.tv_add));
        ActivityController<EditInvoiceActivity> add = follow(screen, EditInvoiceActivity.class);
        EditInvoiceActivity form = add.get();
        assertEquals("添加发票信息", text(form, R.id.tv_title));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_tfn).getVisibility());
        // Text typed in the tax field while the company type is selected must not leak into a
        // personal title: the stored row below has an empty tax number.
        type(form, R.id.et_tfn, "typed before switching");
        form.findViewById(R.id.rb_personal).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.ll_tfn).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_bank_name_account).getVisibility());
        type(form, R.id.et_invoice_title, "刘强");
        type(form, R.id.et_email, "liuqiang@mail.example");
        click(form.findViewById(R.id.btn_submit));
        waitFor(form::isFinishing);
        // back finishes the form and returns to the list, which loads the titles again. The new
        // title shows first in the list (index 0) but is the third stored row (index 2).
        back(add, screen);
        waitFor(() -> data(list).size() == 3);
        JsonObject personal = CustomerRoutes.rowsOf("invoices", 1).get(2);
        // A personal title is stored with titleType 2; the company title saved in the other test
        // is stored with 1.
        assertEquals(2, personal.get("titleType").getAsInt());
        assertEquals("", personal.get("taxNo").getAsString());
        assertEquals("刘强", ((InvoiceListBean) data(list).get(0)).getTitle());

        // Edit the company title: loaded by id, saved under the same id.
        click(WorkTableSupport.item(list, R.id.tv_name, "杭州味源食品有限公司"));
        ActivityController<EditInvoiceActivity> edit = follow(screen, EditInvoiceActivity.class);
        // Tapping the company row passes its id 1 as invoiceId. The form then fetches that title
        // and fills the tax field, which is what the wait below looks for.
        assertEquals(1, edit.getIntent().getIntExtra("invoiceId", 0));
        waitFor(() -> "91330106MA2XXXXX1K".equals(text(edit.get(), R.id.et_tfn)));
        assertEquals("编辑发票信息", text(edit.get(), R.id.tv_title));
        type(edit.get(), R.id.et_email, "invoice@weiyuan.example");
        click(edit.get().findViewById(R.id.btn_submit));
        waitFor(edit.get()::isFinishing);
        back(edit, screen);
        // Three GetInvoiceList calls cover the first load, the reload after the add and the reload
        // after this edit. The stored count stays 3, so the save replaced row 0 instead of adding
        // a row.
        waitFor(() -> server.requests().stream().filter(p -> p.endsWith("GetInvoiceList")).count() == 3);
        assertEquals(3, CustomerRoutes.rowsOf("invoices", 1).size());
        assertEquals("invoice@weiyuan.example", CustomerRoutes.rowsOf("invoices", 1).get(0).get("email").getAsString());

        // Swipe menu "删除".
        View row = row(list, R.id.tv_name, "王芳");
        // The delete label sits inside a clickable container in the swipe menu, so the click goes
        // to its parent.
        click((View) viewWithText(row, "删除").getParent());
        waitFor(() -> data(list).size() == 2);
        assertEquals(2, CustomerRoutes.rowsOf("invoices", 1).size());
    }

    @Test
    public void submitChecksRunInOrder() {
        // A new title (invoiceId 0) with nothing filled in. Each submit reports only the first
        // failing check, so fields are filled one at a time to reach the next message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInvoiceActivity.class)
                .putExtra("customerId", 1).putExtra("invoiceId", 0);
        EditInvoiceActivity form = Robolectric.buildActivity(EditInvoiceActivity.class, intent).setup().get();
        View submit = form.findViewById(R.id.btn_submit);

        click(submit);
        assertEquals("请填写发票抬头", toast());
        type(form, R.id.et_invoice_title, "梧桐咖啡有限公司");
        click(submit);
        assertEquals("请填写税号", toast());
        type(form, R.id.et_tfn, "91310104MA1FXXXX2B");
        click(submit);
        // The email is required.
        assertEquals("请填写正确的邮箱", toast());
        // An address with no dot after the at sign is still rejected; the next value with a domain
        // suffix passes.
        type(form, R.id.et_email, "wutong@mail");
        click(submit);
        assertEquals("请填写正确的邮箱", toast());
        type(form, R.id.et_email, "wutong@mail.example");
        type(form, R.id.et_mobile, "12345");
        click(submit);
        assertEquals("请填写正确的手机号", toast());
        // None of the rejected submits reached the save endpoint.
        assertFalse(server.requests().contains("api/v1/HappyLand/CustomerInvoice/SaveCustomerInvoice"));

        // The mobile may be left empty.
        type(form, R.id.et_mobile, "");
        click(submit);
        waitFor(form::isFinishing);
        JsonObject saved = CustomerRoutes.rowsOf("invoices", 1).get(2);
        // The form starts on the company type, stored as titleType 1, and keeps the typed tax
        // number.
        assertEquals(1, saved.get("titleType").getAsInt());
        assertEquals("91310104MA1FXXXX2B", saved.get("taxNo").getAsString());
    }
}
