// Stand-in for the web container's resource handler (com.sankuai.meituan.android.knb.resource):
// "localId" resources are files the page picked, named by their path.
package com.sankuai.meituan.android.knb.resource;

import android.content.Context;
import android.net.Uri;

import com.dianping.titans.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class LocalIdResourceHandler implements CacheManager.ResourceHandler {

    @Override
    public InputStream open(Context context, String url) {
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
