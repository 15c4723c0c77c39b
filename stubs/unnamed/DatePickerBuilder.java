// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview.builder, not served; the app names it
// unnamed.DatePickerBuilder): the settings of a date/time picker, built into a DatePickerView. Obfuscated
// names the app calls: a(boolean[])=setType, f(boolean)=isCenterLabel, i(int)=setContentTextSize,
// a(float)=setLineSpacingMultiplier, d(boolean)=setOutSideCancelable, a(Calendar)=setDate,
// a(Calendar,Calendar)=setRangDate, a()=build.
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class DatePickerBuilder {
    /** Gets the chosen date when the user confirms. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    final Context context;
    final OnTimeSelectListener listener;
    /** Which of year, month, day, hours, minutes, seconds have a column. */
    boolean[] type = {true, true, true, false, false, false};
    boolean centerLabel = true;
    int contentTextSize = 18;
    float lineSpacingMultiplier = 1.6f;
    boolean outSideCancelable = true;
    Calendar date;
    Calendar startDate;
    Calendar endDate;

    public DatePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public DatePickerBuilder a(boolean[] type) {
        this.type = type;
        return this;
    }

    public DatePickerBuilder f(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public DatePickerBuilder i(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public DatePickerBuilder a(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public DatePickerBuilder d(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public DatePickerBuilder a(Calendar date) {
        this.date = date;
        return this;
    }

    public DatePickerBuilder a(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public DatePickerView a() {
        return new DatePickerView(this);
    }
}
