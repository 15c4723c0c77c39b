/*
 * Holds a dialog's title panel, message text and three buttons, looked up once after inflation and
 * then changed through small setters. Title and message setters take resource ids or text, and
 * hideButton hides one button by its id.
 */
package com.dorvizo.employee.iphone_dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.employee.R;

public class IphoneDialogView extends RelativeLayout {
    private LinearLayout titlePanel;
    private TextView titleView;
    private TextView messageView;

    private Button yesButton;
    private Button noButton;
    private Button cancelButton;

    public IphoneDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IphoneDialogView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Fields are set only here, which the layout inflater calls, so a view built in code with
        // the constructors alone leaves them null.
        titlePanel = (LinearLayout) findViewById(R.id.dialog_title_panel);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);

        yesButton = (Button) findViewById(R.id.dialog_yes);
        noButton = (Button) findViewById(R.id.dialog_no);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        super.onFinishInflate();
    }

    //设置标题
    public void setTitle(int resid) {
        // Unlike the text version, this sets the text without touching the title panel's
        // visibility.
        titleView.setText(resid);
    }

    public void setTitle(CharSequence title) {
        // "".equals matches only an empty String; an empty non-String CharSequence keeps the panel
        // visible.
        if (title == null || "".equals(title)) {
            titlePanel.setVisibility(GONE);
        } else {
            titlePanel.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    //设置内容
    public void setMessage(int resid) {
        messageView.setText(resid);
    }

    public void setMessage(CharSequence message) {
        //加载链接和跳转
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(message);
    }

    //设置标题位置
    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    //设置内容位置
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void hideButton(int btnId) {
        if (btnId == R.id.dialog_yes) {
            // Ids other than the three buttons are ignored.
            yesButton.setVisibility(GONE);
        } else if (btnId == R.id.dialog_no) {
            noButton.setVisibility(GONE);
        } else if (btnId == R.id.dialog_cancel) {
            cancelButton.setVisibility(GONE);
        }
    }
}
