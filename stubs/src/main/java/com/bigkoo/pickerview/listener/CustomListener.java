// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves here: the hook for the picker's own layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Gets the picker's custom layout once it is inflated, to wire its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
