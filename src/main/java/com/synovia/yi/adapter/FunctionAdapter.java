/*
 * Supplies the items of the chat's "more functions" grid. The status picks between two parallel
 * label and icon arrays: for "yibot", one item with the human-service label and icon; otherwise,
 * camera and picture icons with empty labels. Every position indexes both arrays, and changeStatus
 * swaps them later on.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synovia.yi.R;

/**
 * 聊天界面更多功能adapter
 */
public class FunctionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private String[] centerText;
    private int[] centerImg;
    public static int TAG_CAMERA = 1;
    public static int TAG_PIC = 2;

    /**
     * The arrays are parallel: index 0 of service pairs with the camera icon and index 1 with the
     * picture icon. Each label array must match its icon array in length.
     */
    private String[] service = new String[]{"", ""};
    private String[] yiBot = new String[]{"人工客服"};
    private int[] service_new = new int[]{R.drawable.camera, R.drawable.picture};
    private int[] yiBot_new = new int[]{R.drawable.artificial};
    private final Context context;

    public FunctionAdapter(Context context, String status) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Any status other than "yibot", null included, selects the two-item service set.
        if ("yibot".equals(status)) {
            centerText = yiBot;
            centerImg = yiBot_new;
        } else {
            centerText = service;
            centerImg = service_new;
        }
    }

    /**
     * Only the arrays are swapped here. The grid keeps showing the old items until
     * notifyDataSetChanged is called on this adapter.
     */
    public void changeStatus(String status) {
        if ("yibot".equals(status)) {
            centerText = yiBot;
            centerImg = yiBot_new;
        } else {
            centerText = service;
            centerImg = service_new;
        }
    }

    /**
     * The mode is read from the item count: two labels means the service set is active, and one
     * means the "yibot" set.
     */
    public boolean isService() {
        return centerText.length == 2;
    }

    @Override
    public int getCount() {
        return centerText.length;
    }

    @Override
    public Object getItem(int position) {
        return centerText[position];

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * 数据的绑定
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_more_function_adapter, null);
            vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.layoutMoreItem= convertView.findViewById(R.id.layoutMoreItem);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.iv_img.setImageResource(centerImg[position]);
        vh.tv_title.setText(centerText[position]);
        // The position is stored on the title view's tag, which lets it be read back from the
        // view.
        vh.tv_title.setTag(position);
        return convertView;
    }


    static class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        View layoutMoreItem;
    }

}
