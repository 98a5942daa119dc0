/*
 * Declares four constants with no fields or behavior beyond the enum.
 */
package com.zallerex.mobikeapp.ui.home;

public enum HomeRidingSelectionType {

    HIGHLIGHT,

    SELECTION,

    HIGHLIGHT_SELECTION,

    NAVIGATION_DEST

}
