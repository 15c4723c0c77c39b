/*
 * Shows an AlertDialog whose whole content is a custom IphoneDialogView inflated from
 * R.layout.dialog_iphone, so title, message and button calls go to that view. Each of the three
 * button setters fills in, shows and wires one button of the view. A click reports that button's
 * index to the listener and then dismisses the dialog.
 */
package com.dorvizo.employee.iphone_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorvizo.employee.R;
import com.dorvizo.employee.utils.ButtonUtils;

public class IphoneAlertDialog extends AlertDialog {
    private Context context;
    private IphoneDialogView dialogView;
    private LayoutInflater inflater;

    protected IphoneAlertDialog(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The layout root must be an IphoneDialogView for this cast; inflating here, before
        // onCreate, lets setters run before show() is called.
        dialogView = (IphoneDialogView) inflater.inflate(R.layout.dialog_iphone, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view built in the constructor replaces the dialog's content, so values set on it
        // earlier appear when the dialog is first shown.
        setContentView(dialogView);
    }

    @Override
    public void setMessage(final CharSequence message) {
        dialogView.setMessage(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Goes to the view, which hides the whole title panel for a null or empty String title.
        dialogView.setTitle(title);
    }

    public void setTitleGravity(int gravity) {
        dialogView.setTitleGravity(gravity);
    }

    public void setMessageGravity(int gravity) {
        dialogView.setMessageGravity(gravity);
    }

    @Override
    public void setButton(CharSequence text, final OnClickListener listener) {
        Button button = (Button) dialogView.findViewById(R.id.dialog_yes);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        //按钮点击事件
        button.setOnClickListener(v -> handleYesClick(button, listener, v));
        super.setButton(text, listener);
    }

    private void handleYesClick(Button button, OnClickListener listener, View v) {
        // A click that ButtonUtils.isFastDoubleClick reports as a repeat for this button id is
        // ignored and does not dismiss; a null listener still dismisses.
        if (!ButtonUtils.isFastDoubleClick(button.getId())) {
            if (listener != null) {
                // Each button passes its own index, as IphoneDialogBuilder names them: this one
                // positive, setButton2's neutral and setButton3's negative.
                listener.onClick(this, BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    @Override
    public void setButton2(CharSequence text, final OnClickListener listener) {
        Button button = (Button) dialogView.findViewById(R.id.dialog_no);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> handleNoClick(button, listener, v));
        super.setButton2(text, listener);
    }

    private void handleNoClick(Button button, OnClickListener listener, View v) {
        if (!ButtonUtils.isFastDoubleClick(button.getId())) {
            if (listener != null) {
                listener.onClick(this, BUTTON_NEUTRAL);
            }
            dismiss();
        }
    }

    @Override
    public void setButton3(CharSequence text, final OnClickListener listener) {
        Button button = (Button) dialogView.findViewById(R.id.dialog_cancel);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> handleCancelClick(button, listener, v));
        super.setButton3(text, listener);
    }

    private void handleCancelClick(Button button, OnClickListener listener, View v) {
        if (!ButtonUtils.isFastDoubleClick(button.getId())) {
            if (listener != null) {
                listener.onClick(this, BUTTON_NEGATIVE);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
