/*
 * Fills the fields of a ReportDetailAdapter.ViewHolder from a row view and later clears them
 * again, following the ButterKnife binding pattern. The constructor looks up each required child
 * by id and casts it to the field's type. unbind detaches the holder and nulls every field it set,
 * and it may run only once.
 */
package com.zallerex.mobikeapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;

public class ReportDetailAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private ReportDetailAdapter.ViewHolder holder;

    public ReportDetailAdapter$ViewHolder_ViewBinding(ReportDetailAdapter.ViewHolder paramViewHolder, View view)
    {
        // Kept so that unbind can reach the same holder; null means the bindings were already
        // cleared.
        this.holder = paramViewHolder;
        // findRequiredViewAsType fails with a message that names the quoted field when the id is
        // not found, rather than leaving the field null.
        paramViewHolder.title = Utils.findRequiredViewAsType(view, R.id.txt_report_title, "field 'title'", TextView.class);
        paramViewHolder.date = Utils.findRequiredViewAsType(view, R.id.txt_report_date, "field 'date'", TextView.class);
        paramViewHolder.content = Utils.findRequiredViewAsType(view, R.id.txt_report_content, "field 'content'", TextView.class);
        paramViewHolder.layoutImgs = Utils.findRequiredView(view, R.id.layout_report_imgs, "field 'layoutImgs'");
        paramViewHolder.pictureOne = Utils.findRequiredViewAsType(view, R.id.img_report_one, "field 'pictureOne'", ImageView.class);
        paramViewHolder.pictureTwo = Utils.findRequiredViewAsType(view, R.id.img_report_img_two, "field 'pictureTwo'", ImageView.class);
        paramViewHolder.pictureThree = Utils.findRequiredViewAsType(view, R.id.img_report_img_three, "field 'pictureThree'", ImageView.class);
        paramViewHolder.line = Utils.findRequiredView(view, R.id.view_report_detail_item_line, "field 'line'");
    }

    public void unbind()
    {
        ReportDetailAdapter.ViewHolder holder = this.holder;
        // Clearing this.holder before nulling the fields makes a second unbind throw.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.title = null;
        holder.date = null;
        holder.content = null;
        holder.layoutImgs = null;
        holder.pictureOne = null;
        holder.pictureTwo = null;
        holder.pictureThree = null;
        holder.line = null;
    }
}
