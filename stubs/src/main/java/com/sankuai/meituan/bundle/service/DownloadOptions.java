// Stand-in for the group's offline-bundle SDK (com.sankuai.meituan.bundle.service): how a
// downloaded bundle is kept.
package com.sankuai.meituan.bundle.service;

public class DownloadOptions {
    /** Whether the downloaded zip is unpacked into the bundle's directory. */
    public boolean unzip;
}
