/*
 * Lets the user pick an estimate type and enter an amount for a customer project, then saves the
 * estimate through CustomerApi. The project arrives as a serializable extra read in initData,
 * which also builds the type list from two parallel arrays of names and ids. Picking a type sets
 * selectedTypeId, which confirmThenSubmit reads: the first type must be confirmed in a dialog
 * before submitting, the others go straight to submitAssess. submitAssess checks the project,
 * amount and type before sending, and on success posts a ProjectAssessEvent and closes the screen.
 */
package com.dorvizo.employee.main.ui.worktable.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.iphone_dialog.IphoneAlertDialog;
import com.dorvizo.employee.iphone_dialog.IphoneDialogBuilder;
import com.dorvizo.employee.main.modle.bean.worktable.AssessTypeBean;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectBean;
import com.dorvizo.employee.main.modle.event.ProjectAssessEvent;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.utils.LogUtils;
import com.dorvizo.employee.utils.NavigationUtils;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.CursorEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.SimpleApiCallback;
import unnamed.CustomerApi;
import unnamed.OptionsPicker;
import unnamed.OptionsPickerBuilder;

/**
 * 新增项目预估界面
 */
public class AddProjectAssessActivity extends BaseActivity {

    /**
     * 预估类型名字
     */
    private static String[] assessTypeNames = new String[] {
            "首次/重新预估", "新增预估", "减少预估"
    };

    /**
     * 预估类型Id
     */
    private static int[] assessTypeIds = new int[] {1, 2, 3};

    /**
     * 返回按键
     */
    private ImageButton backButton;

    /**
     * 保存按键
     */
    private TextView saveText;

    /**
     * 项目金额
     */
    private CursorEditText moneyEdit;

    /**
     * 预估类型布局
     */
    private LinearLayout assessTypeLayout;

    /**
     * 预估类型
     */
    private TextView assessTypeText;

    /**
     * 预估类型列表
     */
    private ArrayList<AssessTypeBean> assessTypes;

    /**
     * 选择器
     */
    private OptionsPicker<AssessTypeBean> optionsPicker;

    /**
     * 客户项目数据
     */
    private CustomerProjectBean project;

    /**
     * 选择的预估类型
     */
    private int selectedTypeId = -1;

    /**
     * 确认对话框
     */
    private IphoneAlertDialog confirmDialog;

    /**
     * The project is stored under the key data only when non-null; without it submitAssess stops
     * with a prompt to reselect.
     */
    public static void start(Context context, CustomerProjectBean projectBean) {
        Bundle bundle = new Bundle();
        if(projectBean != null)
            bundle.putSerializable("data", projectBean);

        NavigationUtils.startActivity(context, AddProjectAssessActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_project_assess;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        saveText = findViewById(R.id.tv_save);
        moneyEdit = findViewById(R.id.et_money);
        assessTypeLayout = findViewById(R.id.ll_assess_type);
        assessTypeText = findViewById(R.id.tv_assess_type);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("data"))
                project = (CustomerProjectBean) bundle.getSerializable("data");
        }

        // Builds one bean per id, so the id array sets the list length. Index 0 gives id 1 with
        // the first name, and a name array shorter than the ids would leave the later beans
        // without a name.
        assessTypes = new ArrayList<>();
        for (int i = 0; i < assessTypeIds.length; i++) {
            AssessTypeBean bean = new AssessTypeBean();
            bean.setId(assessTypeIds[i]);
            if(assessTypeNames.length > i)
                bean.setName(assessTypeNames[i]);

            assessTypes.add(bean);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        assessTypeLayout.setOnClickListener(this);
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
                confirmThenSubmit();
                break;

            case R.id.ll_assess_type:
                showAssessTypePicker();
                break;

            default:
                break;
        }
    }

    /**
     * 展示预估类型选择器
     */
    private void showAssessTypePicker() {
        // Finds the list index of the current type so the picker opens on it. With no type chosen
        // yet selectedTypeId is -1, nothing matches and index 0 is used; selectedTypeId 3 gives
        // index 2.
        int tempOption = 0;
        for (int i = 0; i < assessTypes.size(); i++) {
            if(selectedTypeId == assessTypes.get(i).getId()) {
                tempOption = i;
                break;
            }
        }

        // The picker is built once and reused, so the current type is selected again at each show.
        if (optionsPicker == null) {
            // options1 is the chosen row index into assessTypes; the shown text and selectedTypeId
            // both come from that same bean.
            optionsPicker = new OptionsPickerBuilder(getActivityInstance(), (options1, option2, options3, v) -> {
                assessTypeText.setText(assessTypes.get(options1).getName());

                selectedTypeId = assessTypes.get(options1).getId();

                LogUtils.debug(logTag, "预估类型: " + assessTypes.get(options1).toString());
            })
                    .setTitleText("")
                    .setDividerColor(Color.GRAY)
                    .setTextColor(getResources().getColor(R.color.black))
                    .setContentTextSize(15)
                    .setLineSpacingMultiplier(2.0F)
                    .setCenterLabel(true)
                    .setSelectedOption(tempOption)
                    .build();
        }

        // While the picker is already on screen nothing is reloaded; otherwise the list is set
        // again before each show.
        if (!optionsPicker.isShowing()) {
            optionsPicker.setPicker(assessTypes);
            optionsPicker.a(tempOption, 0, 0);
            optionsPicker.show();
        }
    }

    /**
     * 点击确认后提交
     */
    private void confirmThenSubmit() {
        // 首次/重新预估会使之前的预估失效，需先确认
        if(selectedTypeId == assessTypeIds[0]) {
            // The dialog is built once and reused on later saves.
            if(confirmDialog == null) {
                confirmDialog = new IphoneDialogBuilder(getActivityInstance())
                        .setTitleText(getString(R.string.tips))
                        .setMessageText("\"首次/重新评估\"后，之前预估项目将会无效。您确定吗？")
                        .setNegativeText("再想想看", (dialog, which) -> {
                            dismissDialog(dialog, which);
                        })
                        .setPositiveText("确定", (dialog, which) -> {
                            onConfirmClicked(dialog, which);
                        })
                        .getDialog();
            }

            if(!confirmDialog.isShowing())
                confirmDialog.show();
        } else {
            // Other types, and no type at all, go straight to submitAssess. For example,
            // selectedTypeId -1 is not 1, so it lands in submitAssess, whose type check then stops
            // it with a prompt.
            submitAssess();
        }
    }

    /**
     * 关闭对话框
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 确认添加
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        // The dialog is closed before submitting, so any prompt from submitAssess shows with no
        // dialog on screen.
        dialog.dismiss();

        submitAssess();
    }

    /**
     * 提交新建预估
     */
    private void submitAssess() {
        // These checks run after the confirmation, so a user can confirm the dialog and still be
        // stopped here for a missing project, amount or type.
        if(project == null) {
            ToastUtils.showToast(getActivityInstance(), "请重新选择项目预估");
            return;
        }

        String tempMoney = "";
        // The text is read only when it is non-null, so tempMoney stays empty otherwise and fails
        // the next check.
        if(moneyEdit.getText() != null)
            tempMoney = moneyEdit.getText().toString().trim();
        if(TextUtils.isEmpty(tempMoney)) {
            ToastUtils.showToast(getActivityInstance(), "请输入预估金额");
            return;
        }

        // Type ids start at 1, so any value of 0 or below, including the initial -1, means no type
        // was picked.
        if(selectedTypeId <= 0) {
            ToastUtils.showToast(getActivityInstance(), "请选择预估类型");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("projectId", project.getProjectId());
        // The amount goes as the trimmed text, not a parsed number; only emptiness is checked
        // before sending.
        params.put("amount", tempMoney);
        params.put("assessType", selectedTypeId);

        CustomerApi.getInstance().saveProjectAssess(getActivityInstance(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showErrorToast(getActivityInstance(), errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                // Listeners for TYPE_SAVE_ASSESS are told an estimate was saved before the screen
                // closes.
                EventBus.getDefault().post(new ProjectAssessEvent(ProjectAssessEvent.TYPE_SAVE_ASSESS));

                onBackPressed();
            }
        });
    }
}
