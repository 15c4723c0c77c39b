// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view, not served; the app names it
// unnamed.OptionsPicker): a bottom dialog with one to three linked wheel columns; confirming reports the
// chosen indices to the builder's listener. Obfuscated names the app calls: a(List) / a(List,List,List) =
// setPicker, a(int,int,int) = setSelectOptions, d() = show.
package unnamed;

import android.widget.NumberPicker;

import java.util.List;

public class OptionsPicker<T> {
    private final OptionsPickerBuilder builder;
    private final PickerFrame frame;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private int option1;
    private int option2;
    private int option3;

    OptionsPicker(OptionsPickerBuilder builder) {
        this.builder = builder;
        this.option1 = builder.option1;
        // The builder's dividerColor, lineSpacingMultiplier and centerLabel are never passed on,
        // so setting them changes nothing in this stub. Android-PickerView's picker, by contrast,
        // applies the divider colour, line spacing and centred labels to its wheels.
        frame = new PickerFrame(builder.context, builder.titleText, builder.submitColor, builder.cancelColor,
                builder.outSideCancelable, this::returnData);
        wheel1 = frame.addWheel(builder.contentTextSize, builder.textColorCenter);
        wheel2 = frame.addWheel(builder.contentTextSize, builder.textColorCenter);
        wheel3 = frame.addWheel(builder.contentTextSize, builder.textColorCenter);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond(newVal, wheel2.getValue()));
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> fillThird(wheel1.getValue(), newVal, wheel3.getValue()));
    }

    public void a(List<T> optionsItems) {
        setPicker(optionsItems);
    }

    /** One column. */
    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /** Up to three linked columns: options2Items.get(i) belongs to option i of the first column, and so on. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(List<T> options1Items, List options2Items, List options3Items) {
        setPicker(options1Items, options2Items, options3Items);
    }

    private void setPicker(List<T> options1Items, List<? extends List<? extends T>> options2Items,
                           List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        PickerFrame.setShown(wheel2, options2Items != null);
        PickerFrame.setShown(wheel3, options3Items != null);
        applySelection();
    }

    /** The indices selected in each column; applied now and whenever options are set. */
    public void a(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        applySelection();
    }

    public void d() {
        show();
    }

    public void show() {
        frame.dialog.show();
    }

    public boolean isShowing() {
        return frame.dialog.isShowing();
    }

    private void applySelection() {
        if (options1Items == null) {
            return;
        }
        PickerFrame.fill(wheel1, texts(options1Items), option1);
        fillSecond(wheel1.getValue(), option2);
        fillThird(wheel1.getValue(), wheel2.getValue(), option3);
    }

    private void fillSecond(int index1, int index2) {
        if (options2Items == null) {
            return;
        }
        PickerFrame.fill(wheel2, texts(index1 < options2Items.size() ? options2Items.get(index1) : null), index2);
        fillThird(index1, wheel2.getValue(), wheel3.getValue());
    }

    private void fillThird(int index1, int index2, int index3) {
        if (options3Items == null) {
            return;
        }
        List<? extends List<? extends T>> cities = index1 < options3Items.size() ? options3Items.get(index1) : null;
        PickerFrame.fill(wheel3, texts(cities != null && index2 < cities.size() ? cities.get(index2) : null), index3);
    }

    private void returnData() {
        if (builder.listener != null) {
            builder.listener.onOptionsSelect(wheel1.getValue(),
                    options2Items == null ? 0 : wheel2.getValue(),
                    options3Items == null ? 0 : wheel3.getValue(), null);
        }
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof PickerViewData ? ((PickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
