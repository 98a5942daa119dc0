/*
 * Carries one public SyncCategory field and declares no constructor, so the field stays null until
 * it is assigned.
 */
package com.zallerex.mobikeapp.model.event;

import com.zallerex.mobikeapp.sync.SyncCategory;

public class SyncCategoryEvent {

    public SyncCategory category;
}
