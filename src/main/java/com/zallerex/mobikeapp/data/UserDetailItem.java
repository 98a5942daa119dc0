/*
 * Row model for a user detail list. Rows are built either with the constructor or with a fluent
 * Builder that fills index, title, content, margin, clickable flag and id.
 */
package com.zallerex.mobikeapp.data;

public class UserDetailItem {
    public String title, content;
    public int index;
    public boolean isMargin;
    public boolean isClickable;
    public long id;

    /**
     * Sets only index and title; content stays null, both flags false and id 0 until set.
     */
    public UserDetailItem(int index, String title) {
        this.index = index;
        this.title = title;
    }


    public static class Builder {
        private UserDetailItem item;

        /**
         * Builder constructor
         *
         * @param index 这个Item的序号
         * @param title 这个Item的名称
         */
        public Builder(int index, String title) {
            item = new UserDetailItem(index, title);
        }

        public Builder index(int index) {
            item.index = index;
            return this;
        }

        public Builder title(String title) {
            item.title = title;
            return this;
        }

        public Builder content(String content) {
            item.content = content;
            return this;
        }

        public Builder margin(boolean isMargin) {
            item.isMargin = isMargin;
            return this;
        }

        public Builder clickable(boolean isClickable) {
            item.isClickable = isClickable;
            return this;
        }

        public Builder id(long id) {
            item.id = id;
            return this;
        }

        /**
         * Returns the same item the builder keeps editing, so setter calls after build, or a
         * second build, act on that one object.
         */
        public UserDetailItem build() {
            return item;
        }
    }
}
