/*
 * Callback reporting that the item at index was checked or unchecked.
 */
package com.sankuai.titans.widget.media.event;

import android.view.View;

public interface OnItemCheckedListener {
    void onItemChecked(View view, int index, boolean isChecked);
}
