// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind.interfaces, not served; the app names it
// unnamed.PickerViewData): an option that gives the text its picker column shows.
package unnamed;

public interface PickerViewData {
    String getPickerViewText();
}
