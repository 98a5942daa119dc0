/*
 * Holds one offline cache entry read from JSON: a name, url, hash and enabled flag plus the list
 * of BundleResource entries to download. Every field carries @Expose, so a Gson set to skip
 * unexposed fields still reads and writes all of them. The nested ResourceGroup pairs path strings
 * with ResourceBundle entries, and each bundle lists ResourceFile records with path, md5, url and
 * size. The nested classes are inner (non-static), so building one by hand needs an enclosing
 * instance.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OfflineCacheInfo {

    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String hash;
    @Expose
    private boolean enabled;

    //缓存实际需要下载的资源列表
    @Expose
    private List<BundleResource> resources;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public List<BundleResource> getResources() {
        return resources;
    }

    public void setResources(List<BundleResource> resources) {
        this.resources = resources;
    }




    /**
     * Groups path strings with the bundles that serve them; the getters return the lists as
     * stored, null when the JSON omits them.
     */
    public class ResourceGroup {

        @Expose
        private List<String> paths;

        @Expose
        private List<ResourceBundle> bundles;

        public List<String> getPaths() {
            return paths;
        }

        public List<ResourceBundle> getBundles() {
            return bundles;
        }

        public class ResourceFile {

            @Expose
            private String path;

            @Expose
            private String md5;

            @Expose
            private String url;

            @Expose
            private long size;

            //可能为null
            public String getPath() {
                return path;
            }

            public String getMd5() {
                return md5;
            }

            //可能为null
            public String getUrl() {
                return url;
            }

            public long getSize() {
                return size;
            }

        }

        public class ResourceBundle {

            @Expose
            private String name;

            @Expose
            private String version;

            @Expose
            private String url;

            @Expose
            private List<ResourceFile> files;

            public String getName() {
                return name;
            }

            public String getVersion() {
                return version;
            }

            //可能为null
            public String getUrl() {
                return url;
            }

            public List<ResourceFile> getFiles() {
                return files;
            }
        }
    }

}
