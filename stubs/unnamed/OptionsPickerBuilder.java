// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview.builder, not served; the app
// names it unnamed.OptionsPickerBuilder): the settings of an option picker, built into an OptionsPicker.
// The app calls it both under the library's obfuscated names and under readable ones:
// a(int)=setSubmitColor, b(int)=setCancelColor, c(String)=setTitleText, j(int)=setContentTextSize,
// k(int)=setDividerColor, l(int)=setTextColorCenter (also called setTextColor), n(int)=setSelectOptions
// (also setSelectedOption), a(float)=setLineSpacingMultiplier, b(boolean)=setOutSideCancelable,
// setCenterLabel(boolean)=isCenterLabel, a()=build.
package unnamed;

import android.content.Context;
import android.view.View;

public class OptionsPickerBuilder {
    /** Gets the chosen index of each column (0 for columns not shown) when the user confirms. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    final Context context;
    final OnOptionsSelectListener listener;
    int submitColor = PickerFrame.DEFAULT_BUTTON_COLOR;
    int cancelColor = PickerFrame.DEFAULT_BUTTON_COLOR;
    String titleText = "";
    int contentTextSize = 18;
    int dividerColor = PickerFrame.DEFAULT_DIVIDER_COLOR;
    int textColorCenter = PickerFrame.DEFAULT_CENTER_TEXT_COLOR;
    int option1;
    float lineSpacingMultiplier = 1.6f;
    boolean outSideCancelable = true;
    boolean centerLabel = true;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder a(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public OptionsPickerBuilder b(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public OptionsPickerBuilder c(String titleText) {
        return setTitleText(titleText);
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public OptionsPickerBuilder j(int contentTextSize) {
        return setContentTextSize(contentTextSize);
    }

    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public OptionsPickerBuilder k(int dividerColor) {
        return setDividerColor(dividerColor);
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OptionsPickerBuilder l(int textColorCenter) {
        return setTextColor(textColorCenter);
    }

    /** The colour of the selected row's text. */
    public OptionsPickerBuilder setTextColor(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    public OptionsPickerBuilder n(int option1) {
        return setSelectedOption(option1);
    }

    /** The first column's index selected when the options are set. */
    public OptionsPickerBuilder setSelectedOption(int option1) {
        this.option1 = option1;
        return this;
    }

    public OptionsPickerBuilder a(float lineSpacingMultiplier) {
        return setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public OptionsPickerBuilder b(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public <T> OptionsPicker<T> a() {
        return build();
    }

    public <T> OptionsPicker<T> build() {
        return new OptionsPicker<>(this);
    }
}
