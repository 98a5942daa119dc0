// Stand-in for the web container's image-upload answer, whose SDK no registry serves.
package com.sankuai.meituan.android.knb.image;

/**
 * The "data" of the image-upload service's answer, as Gson reads it.
 */
public class ImageUploadServiceData {
}
