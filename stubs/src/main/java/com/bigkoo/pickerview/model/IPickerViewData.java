// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves here: an item that shows its own text on a wheel.
package com.bigkoo.pickerview.model;

/**
 * An option that names the text a wheel shows for it.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
