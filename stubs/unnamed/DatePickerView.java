// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view, not served): a bottom dialog with
// wheel columns for the fields the builder's type names (year, month, day, hours, minutes, seconds), kept
// within the builder's date range (1900-2100 when none is set); confirming reports the date. d() = show.
package unnamed;

import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final DatePickerBuilder builder;
    private final PickerFrame frame;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;
    /** The date the wheels show; fields without a column keep the starting date's values. */
    private final Calendar selected;

    DatePickerView(DatePickerBuilder builder) {
        this.builder = builder;
        start = builder.startDate != null ? (Calendar) builder.startDate.clone() : yearStart(1900);
        end = builder.endDate != null ? (Calendar) builder.endDate.clone() : yearEnd(2100);
        selected = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        clampSelected();
        // This stub never reads the builder's centerLabel or lineSpacingMultiplier, and every row
        // carries its unit label. In the library, isCenterLabel(true) puts the label only beside
        // the centre row, and the multiplier sets the spacing between rows.
        frame = new PickerFrame(builder.context, "", PickerFrame.DEFAULT_BUTTON_COLOR, PickerFrame.DEFAULT_BUTTON_COLOR,
                builder.outSideCancelable, this::returnData);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = i;
            wheels[i] = frame.addWheel(builder.contentTextSize, PickerFrame.DEFAULT_CENTER_TEXT_COLOR);
            PickerFrame.setShown(wheels[i], builder.type == null || (i < builder.type.length && builder.type[i]));
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged(field, newVal));
        }
        refill();
    }

    public void d() {
        frame.dialog.show();
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return c;
    }

    private static Calendar yearEnd(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return c;
    }

    private void clampSelected() {
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** The lowest and highest value a field may take, given the fields above it. */
    private int[] range(int index) {
        int field = FIELDS[index];
        int min = selected.getActualMinimum(field);
        int max = selected.getActualMaximum(field);
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < index; i++) {
            atStart &= selected.get(FIELDS[i]) == start.get(FIELDS[i]);
            atEnd &= selected.get(FIELDS[i]) == end.get(FIELDS[i]);
        }
        if (index == 0) {
            min = start.get(field);
            max = end.get(field);
        } else {
            if (atStart) {
                min = Math.max(min, start.get(field));
            }
            if (atEnd) {
                max = Math.min(max, end.get(field));
            }
        }
        return new int[]{min, max};
    }

    /** Rebuilds every column from the selected date, each within the range its upper fields allow. */
    private void refill() {
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            if (field == Calendar.DAY_OF_MONTH) {
                selected.set(Calendar.DAY_OF_MONTH, Math.min(selected.get(Calendar.DAY_OF_MONTH),
                        selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            int[] range = range(i);
            int value = Math.max(range[0], Math.min(range[1], selected.get(field)));
            selected.set(field, value);
            int offset = field == Calendar.MONTH ? 1 : 0;
            String[] texts = new String[range[1] - range[0] + 1];
            for (int v = range[0]; v <= range[1]; v++) {
                texts[v - range[0]] = (v + offset) + LABELS[i];
            }
            PickerFrame.fill(wheels[i], texts, value - range[0]);
        }
    }

    private void onWheelChanged(int index, int wheelValue) {
        int field = FIELDS[index];
        int value = range(index)[0] + wheelValue;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keep the day valid while the month changes, e.g. 31 January -> February.
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(field, value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(field, value);
        }
        clampSelected();
        refill();
    }

    private void returnData() {
        if (builder.listener != null) {
            builder.listener.onTimeSelect(selected.getTime(), null);
        }
    }
}
