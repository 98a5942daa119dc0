/*
 * Supplies the cells of the emoji face grid. Each FaceBean key names a PNG under the assets folder
 * "xiao/". The "face_delete" key is shown only when it sits in the last cell. Cell views are
 * reused through a tag-held ViewHolder to avoid repeated findViewById calls.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synovia.yi.R;
import com.synovia.yi.bean.FaceBean;

import java.util.List;

public class FaceAdapter extends BaseAdapter {

    private List<FaceBean> list;
    private LayoutInflater mInflater;
    private Context context;

    public FaceAdapter(Context context, List<FaceBean> list) {
        super();
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * 获取ListView对应的item的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so a new cell is inflated and
        // its holder is stored in the view's tag. Later calls read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chat_face, null);
            holder.iv_face = (ImageView) convertView
                    .findViewById(R.id.iv_face);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FaceBean bean = list.get(position);
        // A null bean returns the cell unchanged, so a recycled cell would still show its earlier
        // face.
        if (bean != null) {
            try {
                // For the key "smile", the asset opened is "xiao/smile.png". A missing asset
                // throws into the catch below, and that cell keeps its previous image.
                Bitmap bitmap = BitmapFactory
                        .decodeStream(context.getAssets().open(
                                "xiao/" + bean.getKey() + ".png"));
                // The delete button is visible only in the last cell. Elsewhere it is set
                // INVISIBLE rather than GONE, so the cell still takes up its grid slot.
                if (bean.getKey().equals("face_delete") && position != getCount() - 1) {
                    holder.iv_face.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv_face.setImageBitmap(bitmap);
                    holder.iv_face.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Caches the face image view so that a recycled cell skips findViewById.
     */
    private class ViewHolder {
        ImageView iv_face;// 表情图标
    }

}
