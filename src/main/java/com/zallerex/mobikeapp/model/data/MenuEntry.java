/*
 * Menu item data that can only be built through MenuEntryBuilder, since the constructor is
 * private: an intent, an int code, a checked flag and an item view type that defaults to NORMAL.
 */
package com.zallerex.mobikeapp.model.data;

import android.content.Intent;

public class MenuEntry {

    private Intent intent;
    private int code;
    private boolean checked;
    private ItemViewType itemViewType = ItemViewType.NORMAL;

    private MenuEntry() {
    }


    public static class MenuEntryBuilder {
        /**
         * The builder fills one shared instance and build returns it every time, so setters called
         * after build also change entries already built.
         */
        private MenuEntry menuEntry = new MenuEntry();


        public MenuEntryBuilder setCode(int code) {
            menuEntry.code = code;
            return this;
        }


        public MenuEntryBuilder setIntent(Intent intent) {
            menuEntry.intent = intent;
            return this;
        }


        /**
         * Only ever sets checked to true; an entry that never passes through this stays unchecked.
         */
        public MenuEntryBuilder setChecked() {
            menuEntry.checked = true;
            return this;
        }

        public MenuEntryBuilder setItemViewType(ItemViewType itemViewType) {
            menuEntry.itemViewType = itemViewType;
            return this;

        }

        public MenuEntry build() {
            return menuEntry;
        }
    }


    public enum ItemViewType {
        NORMAL(0), SWITCH(1);

        ItemViewType(int value) {
            this.value = value;
        }

        public int value;

    }

    public Intent getIntent() {
        return intent;
    }

    public int getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public ItemViewType getItemViewType() {
        return itemViewType;
    }
}
