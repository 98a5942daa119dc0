/*
 * A plain serializable record of one MediaStore picture. Its identity is the path alone, so list
 * contains and remove match by path.
 */
package com.zallerex.mobikeapp.imagepicker.bean;

import java.io.Serializable;

/**
 * One picture on the device, as the picker hands it back in "extra_result_items".
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public String mimeType;
    public long addTime;

    /** Two items are the same picture when their paths are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        // An item with a null path equals no other item but itself, while hashCode puts all such
        // items at 0.
        return path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
