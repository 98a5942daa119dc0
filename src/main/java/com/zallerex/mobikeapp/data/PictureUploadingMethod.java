/*
 * Integer codes for the two picture upload backends, 1 and 2.
 */
package com.zallerex.mobikeapp.data;

public interface PictureUploadingMethod {
    int QINIU = 1;
    int TENCENT_CLOUD = 2;

}
