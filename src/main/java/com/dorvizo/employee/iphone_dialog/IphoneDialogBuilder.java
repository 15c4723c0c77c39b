/*
 * Builds an IphoneAlertDialog by passing each setter straight to one dialog made in the
 * constructor, rather than collecting parameters for create(). The standard AlertDialog.Builder
 * setters for title, message and the three buttons are overridden to call the matching Res or Text
 * method. Code written against the base builder therefore still fills the custom view.
 */
package com.dorvizo.employee.iphone_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class IphoneDialogBuilder extends AlertDialog.Builder {
    private IphoneAlertDialog dialog;
    private Context context;

    public IphoneDialogBuilder(Context context) {
        super(context);
        // Made eagerly, so each setter takes effect at once, and later calls, even after show(),
        // change this same dialog.
        dialog = new IphoneAlertDialog(context);
        this.context = context;
    }

    public IphoneDialogBuilder setMessageRes(int resid) {
        // Resource ids are resolved to strings through the context's resources; an unknown id
        // throws Resources.NotFoundException.
        dialog.setMessage(context.getResources().getString(resid));
        return this;
    }

    public IphoneDialogBuilder setMessageText(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public IphoneDialogBuilder setTitleRes(int resid) {
        dialog.setTitle(context.getResources().getString(resid));
        return this;
    }

    public IphoneDialogBuilder setTitleText(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    /**
     * Takes android.view.Gravity flags, as TextView.setGravity does.
     */
    public IphoneDialogBuilder setTitleGravity(int gravity) {
        dialog.setTitleGravity(gravity);
        return this;
    }

    public IphoneDialogBuilder setMessageGravity(int gravity) {
        dialog.setMessageGravity(gravity);
        return this;
    }

    public IphoneDialogBuilder setPositiveRes(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(context.getResources().getString(textId), listener);
        return this;
    }

    public IphoneDialogBuilder setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(text, listener);
        return this;
    }

    public IphoneDialogBuilder setNeutralRes(int textId, DialogInterface.OnClickListener listener) {
        // Neutral fills the view's dialog_no button and negative fills its dialog_cancel button.
        dialog.setButton2(context.getResources().getString(textId), listener);
        return this;
    }

    public IphoneDialogBuilder setNeutralText(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton2(text, listener);
        return this;
    }

    public IphoneDialogBuilder setNegativeRes(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton3(context.getResources().getString(textId), listener);
        return this;
    }

    public IphoneDialogBuilder setNegativeText(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton3(text, listener);
        return this;
    }

    public IphoneAlertDialog getDialog() {
        return dialog;
    }

    @Override
    public AlertDialog create() {
        // Returns the same instance on every call, and AlertDialog.Builder.show() goes through
        // create(), so it shows this dialog too. Only the setters overridden here reach the
        // dialog.
        return getDialog();
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        // These overrides return this builder typed as AlertDialog.Builder, so chaining
        // setTitleGravity or setMessageGravity after them needs a cast.
        return setMessageRes(messageId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeText(text, listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNeutralText(text, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveText(text, listener);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        // Title ids go through setTitleRes, so a title given as an id also shows or hides the
        // title panel by its text.
        return setTitleRes(titleId);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }

    // The dialog settings that AlertDialog.Builder.create() would apply go to the dialog at once.
    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Listeners are set on the dialog directly, replacing any set before.
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
        return this;
    }
}
