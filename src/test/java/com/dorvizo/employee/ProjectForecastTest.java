/*
 * Walks the work-table flow from picking a customer to a project's forecast assessments, against
 * the ApiServer reset before each test and a logged-in session. Each screen is reached with follow
 * from the one before and left with back, and lists are checked once their adapters hold the
 * expected number of items. The assertions trace one rule: a project's amount is its latest
 * first/new forecast adjusted by the increases and decreases recorded after it, and only those
 * rows stay enabled. The second test runs the save checks one at a time.
 */
package com.dorvizo.employee;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectAssessBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectBean;
import com.dorvizo.employee.main.ui.worktable.activity.AddProjectAssessActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerOrderForecastActivity;
import com.dorvizo.employee.main.ui.worktable.activity.CustomerProjectAssessActivity;
import com.dorvizo.employee.main.ui.worktable.activity.SelectCustomerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
import static com.dorvizo.employee.WorkTableSupport.tap;
import static com.dorvizo.employee.WorkTableSupport.text;
import static com.dorvizo.employee.WorkTableSupport.texts;
import static com.dorvizo.employee.WorkTableSupport.toast;
import static com.dorvizo.employee.WorkTableSupport.type;
import static com.dorvizo.employee.WorkTableSupport.viewWithText;
import static com.dorvizo.employee.WorkTableSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A customer's projects (issue 7, job 4), a project's assessments (job 5) and adding one (job 6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProjectForecastTest {
    /**
     * Kept so the tests can inspect which request paths reached the server.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Resetting before each test means the request counts below only see this test's requests.
        server = ApiServer.start().reset();
        WorkTableSupport.login();
    }

    @Test
    public void projectsAssessmentsAndAddingOne() {
        ActivityController<SelectCustomerActivity> picker = Robolectric.buildActivity(SelectCustomerActivity.class).setup();
        RecyclerView customers = picker.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(customers).size() == 3);
        tap(customers, row(customers, R.id.tv_name, "王芳"));

        // Projects with their amounts worked out from the assessments.
        ActivityController<CustomerOrderForecastActivity> projects = follow(picker, CustomerOrderForecastActivity.class);
        assertEquals("王芳", text(projects.get(), R.id.tv_contact_name));
        RecyclerView projectList = projects.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(projectList).size() == 2);
        assertEquals(Arrays.asList("2024中秋月饼团购", "员工生日蛋糕年度采购"), texts(projectList, R.id.tv_project_name));
        // 55000 is the latest first/new forecast of 60000 less the later decrease of 5000, as the
        // assessment list below shows.
        assertEquals(Arrays.asList("55000元", "12000元"), texts(projectList, R.id.tv_amount));

        // Assessments, newest first; rows after the latest first/new forecast are disabled.
        tap(projectList, row(projectList, R.id.tv_project_name, "2024中秋月饼团购"));
        ActivityController<CustomerProjectAssessActivity> assess = follow(projects, CustomerProjectAssessActivity.class);
        assertEquals("2024中秋月饼团购", text(assess.get(), R.id.tv_title));
        RecyclerView assessList = assess.get().findViewById(R.id.mRecycleView);
        waitFor(() -> data(assessList).size() == 4);
        assertEquals(Arrays.asList("5000元", "60000元", "8000元", "50000元"), texts(assessList, R.id.tv_amount));
        assertEquals(Arrays.asList("减少预估", "首次/重新预估", "新增预估", "首次/重新预估"), texts(assessList, R.id.tv_forecast_type));
        // Only the rows from the newest first/new forecast onward stay enabled: the decrease and
        // the 60000 forecast, not the 8000 increase and 50000 forecast before it.
        assertEquals(Arrays.asList(true, true, false, false), enabled(assessList));

        // Add an increase of 3000.
        click(assess.get().findViewById(R.id.ib_add));
        ActivityController<AddProjectAssessActivity> add = follow(assess, AddProjectAssessActivity.class);
        type(add.get(), R.id.et_money, "3000");
        click(add.get().findViewById(R.id.ll_assess_type));
        // Value 1 of the type picker is the increase type; the first value, left as is further
        // down, is first/new.
        picker().get(0).setValue(1);
        confirmPicker();
        assertEquals("新增预估", text(add.get(), R.id.tv_assess_type));
        click(add.get().findViewById(R.id.tv_save));
        waitFor(add.get()::isFinishing);
        back(add, assess);
        waitFor(() -> data(assessList).size() == 5);
        assertEquals("3000元", texts(assessList, R.id.tv_amount).get(0));
        // 60000 less 5000 plus 3000 gives 58000; compareTo ignores scale, whereas
        // BigDecimal.equals would tell 58000 from 58000.00.
        assertEquals(0, new BigDecimal("58000").compareTo(CustomerRoutes.projectAmount(1)));

        // A first/new forecast asks first; "再想想看" sends nothing, "确定" saves.
        click(assess.get().findViewById(R.id.ib_add));
        ActivityController<AddProjectAssessActivity> reset = follow(assess, AddProjectAssessActivity.class);
        type(reset.get(), R.id.et_money, "70000");
        click(reset.get().findViewById(R.id.ll_assess_type));
        picker();
        confirmPicker();
        assertEquals("首次/重新预估", text(reset.get(), R.id.tv_assess_type));
        click(reset.get().findViewById(R.id.tv_save));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(WorkTableSupport.shows(ask.getWindow().getDecorView(), "\"首次/重新评估\"后，之前预估项目将会无效。您确定吗？"));
        click(viewWithText(ask.getWindow().getDecorView(), "再想想看"));
        assertFalse(ask.isShowing());
        // This is still the single save from the 3000 increase: cancelling the dialog sent
        // nothing.
        assertEquals(1, server.requests().stream().filter(p -> p.endsWith("SaveProjectAssess")).count());
        click(reset.get().findViewById(R.id.tv_save));
        click(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitFor(reset.get()::isFinishing);
        back(reset, assess);
        waitFor(() -> data(assessList).size() == 6);
        assertEquals("70000元", texts(assessList, R.id.tv_amount).get(0));
        // The new first/new forecast disables every older row. The adapter's beans are read here
        // because not all six rows need be laid out as views.
        assertEquals(Arrays.asList(true, false, false, false, false, false), enabledOfAll(assessList));

        // The project list shows the new amount.
        back(assess, projects);
        waitFor(() -> "70000元".equals(texts(projectList, R.id.tv_amount).get(0)));
        // The bean behind the first row holds the same 70000 as a double.
        assertEquals(70000.0, ((CustomerProjectBean) data(projectList).get(0)).getAmount(), 0.001);
    }

    @Test
    public void addChecksRunInOrder() {
        // Opened with no project extra, the screen refuses to save before checking anything else.
        AddProjectAssessActivity noProject = Robolectric.buildActivity(AddProjectAssessActivity.class).setup().get();
        click(noProject.findViewById(R.id.tv_save));
        assertEquals("请重新选择项目预估", toast());

        CustomerProjectBean project = new CustomerProjectBean();
        project.setProjectId(2);
        project.setName("员工生日蛋糕年度采购");
        // The project travels to the form as the data extra; projectId 2 is the project worth
        // 12000 in the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProjectAssessActivity.class)
                .putExtra("data", project);
        AddProjectAssessActivity form = Robolectric.buildActivity(AddProjectAssessActivity.class, intent).setup().get();
        click(form.findViewById(R.id.tv_save));
        assertEquals("请输入预估金额", toast());
        type(form, R.id.et_money, "1500");
        click(form.findViewById(R.id.tv_save));
        assertEquals("请选择预估类型", toast());
        // None of the failed checks sent a save request.
        assertFalse(server.requests().contains("api/v1/HappyLand/Project/SaveProjectAssess"));

        click(form.findViewById(R.id.ll_assess_type));
        // Value 2 is the decrease type: 12000 less 1500 gives the 10500 checked below.
        picker().get(0).setValue(2);
        confirmPicker();
        click(form.findViewById(R.id.tv_save));
        waitFor(form::isFinishing);
        assertEquals(0, new BigDecimal("10500").compareTo(CustomerRoutes.projectAmount(2)));
    }

    /** Enabled state of each shown row. */
    private static List<Boolean> enabled(RecyclerView list) {
        // Reads only the children currently laid out, skipping any without an amount view, so rows
        // outside the visible list are not counted.
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_amount) != null) {
                out.add(child.isEnabled());
            }
        }
        return out;
    }

    /** Enabled flag of every row the adapter holds. */
    private static List<Boolean> enabledOfAll(RecyclerView list) {
        // Goes by the adapter data instead of views, so every row counts whether shown or not.
        List<Boolean> out = new ArrayList<>();
        for (Object o : data(list)) {
            out.add(((CustomerProjectAssessBean) o).isEnable());
        }
        return out;
    }
}
