/*
 * Shows a report's conversation as list rows, where each ReportItem is either a user message,
 * whose pictures fill up to three fixed slots, or a service reply without pictures. getView
 * recycles rows through a ButterKnife-bound ViewHolder, and ViewHolder.bind sets the label, date,
 * content, enabled state and picture slots. Tapping a picture calls showImage. showImage turns the
 * item's image URLs into ImageItem objects via toImageItems and opens ImageShowActivity at the
 * tapped index.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.ReportDetailInfo.ReportItem;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.ui.ImageShowActivity;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReportDetailAdapter extends BaseAdapter
{
    /**
     * Empty by default, so a null list from the constructor gives zero rows instead of a crash. A
     * non-null list is kept by reference, not copied.
     */
    private List<ReportItem> items = Collections.emptyList();
    private Context context;

    public ReportDetailAdapter(Context ctx, List<ReportItem> reportItems)
    {
        if (reportItems != null)
        {
            this.items = reportItems;
        }

        context = ctx;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (view == null)
        {
            view = View.inflate(context, R.layout.layout_report_detail_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }

        holder.bind(items.get(index), view);

        return view;
    }

    /**
     * Each URL becomes one ImageItem stamped with the item's createTime, in list order, so the
     * indexes match the picture slots. It expects a non-null images list, and it is reached only
     * from a picture tap, which exists only when images are present.
     */
    public ArrayList<ImageItem> toImageItems(ReportItem item)
    {
        ArrayList<ImageItem> result = new ArrayList<>();
        for (String i : item.images)
        {
            ImageItem image = new ImageItem();
            image.addTime = item.createTime;
            image.path = i;
            result.add(image);
        }
        return result;
    }


    class ViewHolder
    {
        @BindView(R.id.txt_report_title)
        TextView title;

        @BindView(R.id.txt_report_date)
        TextView date;

        @BindView(R.id.txt_report_content)
        TextView content;

        @BindView(R.id.layout_report_imgs)
        View layoutImgs;

        @BindView(R.id.img_report_one)
        ImageView pictureOne;

        @BindView(R.id.img_report_img_two)
        ImageView pictureTwo;

        @BindView(R.id.img_report_img_three)
        ImageView pictureThree;

        @BindView(R.id.view_report_detail_item_line)
        View line;

        /**
         * A fixed list of the three picture slots in display order. It is built after
         * ButterKnife.bind, so the slot fields are already filled.
         */
        List<ImageView> pictures;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
            pictures = Arrays.asList(pictureOne, pictureTwo, pictureThree);
        }

        public void bind(final ReportItem item, View view)
        {
            // Service replies are enabled and get their divider line at 0.3 alpha; user messages
            // are disabled and get a fully opaque line.
            boolean isService = !item.isUser();

            view.setEnabled(isService);
            title.setEnabled(isService);
            date.setEnabled(isService);
            content.setEnabled(isService);
            float alpha = 1;
            if (isService)
            {
                alpha = 0.3f;
            }
            line.setAlpha(alpha);

            date.setText(item.getFormatDateStr());

            // Empty content clears the text, so a recycled row does not keep the previous item's
            // content.
            if (!TextUtils.isEmpty(item.content))
            {
                content.setText(item.content);
            }
            else
            {
                content.setText("");
            }

            if (item.isUser())
            {
                title.setText(R.string.zallerex_report_detail_user_feedback_label);
                // countImages treats null and empty alike, so a user message without pictures
                // hides the whole picture area.
                if (countImages(item.images) > 0)
                {
                    int count = 0;
                    layoutImgs.setVisibility(View.VISIBLE);
                    ImageView view1;
                    // Each image takes the next slot. More than three images would run past the
                    // end of pictures and throw IndexOutOfBoundsException.
                    for (int i = 0; i < item.images.size(); i++)
                    {
                        String url = item.images.get(i);

                        view1 = pictures.get(count++);
                        view1.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                            .load(url)
                            .a(DiskCacheStrategy.SOURCE)
                            .into(view1);
                        // Copied into a final local so that each listener opens the viewer at its
                        // own image.
                        final int idx = i;
                        view1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showImage(item, idx);
                            }
                        });
                    }

                    // Hides the slots left over from earlier use of a recycled row. With two
                    // images, count ends at 2, so only slot 2 is set to GONE.
                    while (count <= pictures.size() - 1)
                    {
                        pictures.get(count++).setVisibility(View.GONE);
                    }
                }
                else
                {
                    layoutImgs.setVisibility(View.GONE);
                }
            }
            else
            {
                layoutImgs.setVisibility(View.GONE);
                title.setText(R.string.zallerex_report_detail_service_feed_back_label);
            }
        }
    }


    /**
     * The cast holds because toImageItems builds an ArrayList. The index is passed under
     * selected_image_position beside the full list of converted images.
     */
    void showImage(ReportItem item, int idx)
    {
        List<ImageItem> images = toImageItems(item);
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("selected_image_position", idx);
        intent.putExtra("extra_image_items", (ArrayList<ImageItem>)images);
        context.startActivity(intent);
    }

    int countImages(List<String> images)
    {
        // Null and empty lists both count as zero.
        return images == null || images.size() == 0 ? 0 : images.size();
    }
}
