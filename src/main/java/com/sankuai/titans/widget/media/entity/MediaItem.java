/*
 * Describes one media-store entry by its id, file path, type and size, and turns the id into a
 * content URI; type 2 means video and any other value means image.
 */
package com.sankuai.titans.widget.media.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.sankuai.titans.widget.WidgetUtils;

public class MediaItem {

    private int mediaId;
    private String path;
    private int mediaType=1;
    private long size;

    public MediaItem(int mediaId, String path, int mediaType, long size) {
        this.mediaId = mediaId;
        this.path = path;
        this.mediaType = mediaType;
        this.size = size;
    }

    public Uri toUri() {
        Uri uri;
        if (mediaType == 2) {
            uri = ContentUris
                    .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
        } else {
            uri = ContentUris
                    .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
        }
        return uri;
    }


    /**
     * Identity rests on mediaId alone, so two items with the same id but different paths are equal
     * and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(o instanceof MediaItem){
            MediaItem item  = (MediaItem)o;
            return mediaId == item.mediaId ;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.mediaId;
    }

    /**
     * MediaFolder validates and collects this value, so on newer platforms it holds a URI string
     * rather than a filesystem path.
     */
    public String getDisplayPath() {
        // from API 29 on, media is addressed by its content URI instead of a file path
        if (WidgetUtils.getSdkVersion() >= 29) {
            return toUri().toString();
        }
        return path;
    }

    public String getPath() {
        return path;
    }


    public long getSize() {
        return size;
    }


    public int getMediaType() {
        return mediaType;
    }
}
