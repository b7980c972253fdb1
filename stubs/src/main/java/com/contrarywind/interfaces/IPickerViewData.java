/* Stand-in for Android-PickerView's IPickerViewData (not served by any registry): the text an option shows. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
