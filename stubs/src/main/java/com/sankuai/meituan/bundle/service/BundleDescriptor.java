// Stand-in for the group's offline-bundle SDK (com.sankuai.meituan.bundle.service): a bundle
// file, by its hash, its address and its size.
package com.sankuai.meituan.bundle.service;

public class BundleDescriptor {
    public String hash;
    public String url;
    public long size;
}
