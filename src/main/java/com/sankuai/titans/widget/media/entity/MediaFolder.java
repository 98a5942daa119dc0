/*
 * Holds one media folder's name, path, modification time and its MediaItem list. Items come in
 * either as a whole list through setItems, which prunes null or invalid-path entries in place, or
 * one by one through addItem, which filters by path, file size and extension. Equality and hashing
 * use only name and path, never the items.
 */
package com.sankuai.titans.widget.media.entity;

import android.text.TextUtils;

import com.sankuai.titans.widget.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFolder {

    private String name;

    private String path;// 文件夹

    private List<MediaItem> items = new ArrayList<>();

    private long lastModified;

    /**
     * Distinct folders are equal only when both names are non-empty and both name and path match;
     * an empty name equals nothing but the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFolder)) return false;

        MediaFolder that = (MediaFolder) o;

        boolean thisNameNotEmpty = !TextUtils.isEmpty(this.name);
        boolean thatNameNotEmpty = !TextUtils.isEmpty(that.name);

        if (thisNameNotEmpty && thatNameNotEmpty) {
            if (!TextUtils.equals(this.name, that.name)) {
                return false;
            }
            return TextUtils.equals(this.path, that.path);
        }

        return false;
    }

    /**
     * Skips empty parts and combines the rest with the usual 31 multiplier, so equal folders
     * always share a hash.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(this.name)) {
            return TextUtils.isEmpty(this.path) ? 0 : this.path.hashCode();
        } else {
            int result = this.name.hashCode();
            if (TextUtils.isEmpty(this.path)) {
                return result;
            } else {
                result = 31 * result + this.path.hashCode();
                return result;
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        if(items==null){
            return;
        }
        int size = items.size();
        // drop null items and items whose path is not usable, in place
        int index = 0;
        // Runs once per original element while index moves only past kept items, because each
        // remove shifts the next element into that slot: [a, null, b] ends as [a, b].
        for (int i = 0; i < size; i++) {
            MediaItem item = items.get(index);
            if(item != null && WidgetUtils.isValidPath(item.getDisplayPath())){
                index++;
            }else{
                items.remove(index);
            }
        }
        this.items = items;
    }

    public List<String> getItemPaths(){
        List<String> paths = new ArrayList<>(items.size());
        for (MediaItem mi : items) {
            paths.add(mi.getDisplayPath());
        }
        return paths;
    }


    /**
     * Rejected items are dropped silently; a maxLen of zero or less turns the size check off.
     */
    public void addItem(int mediaId, String path, int mediaType, long size, long maxLen, String exceptExt,String parmitExt) {
       if(!WidgetUtils.isValidPath(path)){
           return;
       }
        //判断文件是否超过了指定的
        if (maxLen > 0 && (new File(path)).length() > maxLen) {
            return;
        }
       //屏蔽掉不允许的文件格式
        if(!TextUtils.isEmpty(exceptExt)){
            String ext = "";
            int index = path.lastIndexOf(".");
            if (index >= 0 && (index+1) != path.length() ) {
                ext = path.substring(index+1);
            }
            if(exceptExt.toLowerCase().contains(ext.toLowerCase())){
                return;
            }
        }
        //屏蔽掉不允许的文件格式
        if(!TextUtils.isEmpty(parmitExt)){
            String ext = "";
            int index = path.lastIndexOf(".");
            if (index >= 0 && (index+1) != path.length() ) {
                ext = path.substring(index+1);
            }
            if(!parmitExt.toLowerCase().contains(ext.toLowerCase())){
                return;
            }
        }
        items.add(new MediaItem(mediaId, path, mediaType, size));
    }
}
