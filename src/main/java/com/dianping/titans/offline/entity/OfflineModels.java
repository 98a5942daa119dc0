/*
 * Groups three Gson-mapped page models: a PageGroup holds an index and a list of PageItem, and
 * each PageItem carries display fields plus one PageResource naming a file by name, path and size.
 * Every toString returns the object's JSON from JsonUtils, so logging one prints its exposed
 * fields, nested objects included.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;

import com.dianping.titans.service.JsonUtils;

import java.util.List;

public class OfflineModels {
   /**
    * Describes one file backing a page; size is whatever number the JSON carries, zero if missing.
    */
   public static class PageResource {
        @Expose
        private String name;
        @Expose
        private String path;
        @Expose
        private long size;

        @Override
        public String toString() {
            // Going through JsonUtils makes toString mirror the JSON shape rather than a
            // Java-style dump.
            return JsonUtils.toJson(this);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {this.name = name;}

        public String getPath() {
            return path;
        }

        public void setPath(String path) {this.path = path;}

        public long getSize() {
            return size;
        }

        public void setSize(long size) {this.size = size;}

    }

   /**
    * One displayable page entry; level, name, author, desc, cover and url are plain data, and
    * resource links to the file behind it.
    */
   public static class PageItem {

        @Expose
        private int level;
        @Expose
        private String name;
        @Expose
        private String author;
        @Expose
        private String desc;
        @Expose
        private String cover;
        @Expose
        private String url;
        @Expose
        private PageResource resource;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {this.level = level;}

        public String getName() {
            return name;
        }

        public void setName(String name) {this.name = name;}

        //可能为null
        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {this.author = author;}

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {this.desc = desc;}

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {this.url = url;}

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {this.cover = cover;}

        public PageResource getResource() {
            return resource;
        }

        public void setResource(PageResource resource) {this.resource = resource;}

    }

   /**
    * An ordered bucket of pages; index is read as-is from JSON and items stays null when the key
    * is absent.
    */
   public static class PageGroup {

        @Expose
        private int index;
        @Expose
        private List<PageItem> items;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        public int getIndex() {
            return index;
        }

        //可能为null
        public List<PageItem> getItems() {
            return items;
        }

    }

}
