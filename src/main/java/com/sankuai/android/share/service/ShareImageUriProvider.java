/*
 * Resolves a local image path to a content Uri that another app can be handed, recording an early
 * failure on the CallContext. When read-external-storage permission is granted, it first looks the
 * path up in the MediaStore images table. Otherwise, or when nothing matches, it falls back to a
 * FileProvider Uri under the authority packageName + ".ShareFileProvider".
 */
package com.sankuai.android.share.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.meituan.android.nom.annotation.NomApiInterface;
import com.meituan.android.nom.lyingkit.CallContext;

import java.io.File;

public class ShareImageUriProvider {

    @NomApiInterface
    public Uri getImageContentUri(CallContext callContext, Context cxt, String imagePath) {
        if (null == cxt) {
            // Only this early exit sets a result code; the later failure paths just return null.
            callContext.setResultCode("1");
            callContext.setResultMessage("context为空，获取本地图片uri失败，直接返回空");
            return null;
        }
        String providerPath = cxt.getPackageName() + ".ShareFileProvider";
        Uri uri = null;
        // Without the permission the MediaStore query is skipped entirely, and only the
        // FileProvider route is tried.
        if (ActivityCompat.checkSelfPermission(cxt, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = cxt.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{imagePath}, null);
            // The _ID of the first matching row is appended, e.g. id 42 gives
            // EXTERNAL_CONTENT_URI/42. A path with no row leaves uri null, which triggers the
            // fallback.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = Uri.withAppendedPath(baseMediaUri, String.valueOf(id));
            }
            if (cursor != null)
                cursor.close();
        }
        if (uri == null) {
            File file = new File(imagePath);
            try {
                // getUriForFile fails when the authority is not declared or the file lies outside
                // the provider's configured paths; that failure becomes a null return.
                uri = FileProvider.getUriForFile(cxt, providerPath, file);
            } catch (Exception e) {
                uri = null;
            }
        }
        return uri;
    }
}
