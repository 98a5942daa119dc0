/*
 * Renders favorite items as list rows and marks the ones selected while editing. getView passes
 * each item, its selection state and the edit flag to the static bindView. bindView inflates or
 * reuses a row, caches its child views in a ViewHolder2 tag, and hands the row to one of four bind
 * methods chosen by the item's type string. Because rows are recycled, each bind method hides
 * every part it does not use and resets the title's max lines and icons. The edit-mode step runs
 * last and sets the checkbox and the background.
 */
package com.sankuai.android.favorite.rx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sankuai.android.favorite.R;
import com.sankuai.android.favorite.rx.model.DealInfo;
import com.sankuai.android.favorite.rx.model.Deal;
import com.sankuai.android.favorite.rx.model.FavoriteDetail;
import com.sankuai.android.favorite.rx.model.FavoriteItem;
import com.sankuai.android.favorite.rx.model.PoiInfo2;
import com.sankuai.android.favorite.rx.util.DimenUtil;
import com.sankuai.android.favorite.rx.util.ImageLoader;
import com.sankuai.android.favorite.rx.widget.IconTextLoader;
import com.sankuai.android.spawn.utils.CollectionUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: FavoriteItemAdapter
 * Package: com.sankuai.android.favorite.rx.adapter
 */
public class FavoriteItemAdapter extends BaseListAdapter<FavoriteItem> {

    /**
     * Read in getView for every row to decide whether the checkbox shows.
     */
    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, so the checkboxes appear or hide at
     * once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public FavoriteItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Selection comes from the inherited selectedItems by equals. context and picasso are
        // fields of the base adapter.
        FavoriteItem item = getItem(position);
        return bindView(convertView, parent, item, containsItem(item), editMode, context, picasso);
    }

    /**
     * Static, so other lists can draw the same row. A convertView passed in must come from an
     * earlier call, because the bind methods cast its tag to ViewHolder2.
     */
    public static View bindView(View convertView, ViewGroup parent, FavoriteItem item, boolean selected, boolean editMode, Context context, Picasso picasso) {
        View view;
        // The findViewById lookups run once per inflated row. A reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.favorite_list_layout, parent, false);
            ViewHolder2 holder = new ViewHolder2();
            holder.itemContainer = (FrameLayout) view.findViewById(R.id.list_item);
            holder.frontContainer = (LinearLayout) view.findViewById(R.id.front_container);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.freeTag = (ImageView) view.findViewById(R.id.free_tag);
            holder.albumImage = (ImageView) view.findViewById(R.id.image_album);
            holder.albumImageBackground = (ImageView) view.findViewById(R.id.image_album_background);
            holder.timeOut = (TextView) view.findViewById(R.id.time_out);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
            holder.poiNumber = (TextView) view.findViewById(R.id.poi_number);
            holder.albumSubTitle = (TextView) view.findViewById(R.id.album_sub_title);
            holder.scoreContainer = (LinearLayout) view.findViewById(R.id.score_container);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.avgPrice = (TextView) view.findViewById(R.id.avg_price);
            holder.dealPriceContainer = (LinearLayout) view.findViewById(R.id.deal_price_container);
            holder.dealPrice = (TextView) view.findViewById(R.id.deal_price);
            holder.dealOriginalPrice = (TextView) view.findViewById(R.id.deal_original_price);
            holder.dealDiscount = (TextView) view.findViewById(R.id.deal_discount);
            holder.addrContainer = (LinearLayout) view.findViewById(R.id.poi_addr_container);
            holder.addrCate = (TextView) view.findViewById(R.id.addr_cate);
            view.setTag(holder);
        } else {
            view = convertView;
        }

        // A type is bound only when its matching payload is non-null. For example, type "deal"
        // needs item.deal, and type "album" needs item.dealInfo. A "poi" item whose poi is null
        // matches no branch.
        final String type = item.type;
        if (TextUtils.equals(type, "deal") && item.deal != null) {
            bindDeal(view, item.deal, context, picasso);
        } else if (TextUtils.equals(type, "poi") && item.poi != null) {
            bindPoi(view, item.poi, context, picasso);
        } else if (TextUtils.equals(type, "article") && item.poiInfo != null) {
            bindArticle(view, item.poiInfo, context, picasso);
        } else if (TextUtils.equals(type, "album") && item.dealInfo != null) {
            bindAlbum(view, item.dealInfo, context, picasso);
        }

        final ViewHolder2 holder = (ViewHolder2) view.getTag();
        // The checked state is set in both edit-mode branches because a recycled checkbox keeps
        // its last state. Outside edit mode the checkbox is only hidden.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selected) {
                holder.checkBox.setChecked(true);
                // Selected rows get a color background. Unselected rows and rows outside edit mode
                // get the shared item drawable.
                holder.itemContainer.setBackgroundResource(R.color.favorite_selector_black);
            } else {
                holder.checkBox.setChecked(false);
                holder.itemContainer.setBackgroundResource(R.drawable.favorite_listitem_background_new);
            }
        } else {
            holder.itemContainer.setBackgroundResource(R.drawable.favorite_listitem_background_new);
            holder.checkBox.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows the plain thumbnail, the free tag, a status label, a one-line title, the subtitle and
     * the price block. The score and address areas are hidden.
     */
    private static void bindDeal(View view, Deal deal, Context context, Picasso picasso) {
        ViewHolder2 holder = (ViewHolder2) view.getTag();

        holder.image.setVisibility(View.VISIBLE);
        holder.albumImage.setVisibility(View.GONE);
        holder.albumImageBackground.setVisibility(View.GONE);

        // The placeholder shows while picasso loads the thumbnail URL built from deal.imageUrl.
        ImageLoader.load(context, picasso, ImageLoader.thumbnailUrl(deal.imageUrl), R.drawable.favorite_bg_loading_poi_list, holder.image);

        // Only the value 1 counts as free. Any other value hides the tag.
        if (deal.free == 1) {
            holder.freeTag.setVisibility(View.VISIBLE);
        } else {
            holder.freeTag.setVisibility(View.GONE);
        }

        String status = getStatusText(deal, context);
        if (TextUtils.isEmpty(status)) {
            holder.timeOut.setVisibility(View.GONE);
        } else {
            holder.timeOut.setText(status);
            holder.timeOut.setVisibility(View.VISIBLE);
        }

        holder.title.setMaxLines(1);
        holder.title.setText(deal.title);
        // Clears icons that a recycled poi row may have left on the title.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (TextUtils.isEmpty(deal.distanceText)) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setText(deal.distanceText);
            holder.distance.setVisibility(View.VISIBLE);
        }

        holder.subTitle.setVisibility(View.VISIBLE);

        holder.scoreContainer.setVisibility(View.GONE);

        holder.subTitle.setText(deal.subTitle);

        holder.poiNumber.setVisibility(View.GONE);
        holder.albumSubTitle.setVisibility(View.GONE);

        holder.dealPriceContainer.setVisibility(View.VISIBLE);
        holder.addrContainer.setVisibility(View.GONE);

        // Formats deal.price with the favorite_price string resource, so that resource's
        // placeholder must fit the type of deal.price.
        holder.dealPrice.setText(String.format(context.getString(R.string.favorite_price), deal.price));
        // A discount text wins over the original price. With a discount, the original price is
        // hidden. With no discount and originalPrice 0, both are hidden.
        if (!TextUtils.isEmpty(deal.discount)) {
            holder.dealDiscount.setVisibility(View.VISIBLE);
            holder.dealDiscount.setText(deal.discount);
            holder.dealOriginalPrice.setVisibility(View.GONE);
        } else {
            holder.dealDiscount.setVisibility(View.GONE);
            if (deal.originalPrice > 0) {
                holder.dealOriginalPrice.setVisibility(View.VISIBLE);
                holder.dealOriginalPrice.setText(String.format(context.getString(R.string.favorite_original_with_rmb), deal.originalPrice));
            } else {
                holder.dealOriginalPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a shop row: a thumbnail from poi.address, a one-line title with optional icons, the
     * rating bar, an average price and an address-and-phone line.
     */
    private static void bindPoi(View view, FavoriteDetail poi, Context context, Picasso picasso) {
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        holder.image.setVisibility(View.VISIBLE);
        holder.albumImage.setVisibility(View.GONE);
        holder.albumImageBackground.setVisibility(View.GONE);

        ImageLoader.load(context, picasso, ImageLoader.thumbnailUrl(poi.address), R.drawable.favorite_bg_loading_poi_list, holder.image);

        holder.title.setMaxLines(1);
        holder.title.setText(poi.name);

        // Holds up to two local icons. The booking icon is added when count is 1 or the badge type
        // is 1 (&& binds tighter than ||), and the seat icon is added when hasBooking is true. For
        // example, count 1 with hasBooking true yields both icons.
        List<Bitmap> bitmaps = new ArrayList<>();
        if (poi.count == 1 || poi.badge != null && poi.badge.type == 1) {
            bitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.favorite_ic_booking));
        }
        if (poi.hasBooking) {
            bitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.favorite_ic_seat));
        }

        holder.freeTag.setVisibility(View.GONE);
        holder.timeOut.setVisibility(View.GONE);

        // 打标签
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The check passes when bitmaps is non-empty even if poi.tags is null; the loader then
        // gets no tag items.
        if (poi.tags != null && !CollectionUtils.isEmpty(poi.tags.items) || !CollectionUtils.isEmpty(bitmaps)) {
            // 20dp is converted to pixels and passed twice as the icon size.
            final int iconSize = DimenUtil.dpToPx(context, 20.0F);
            new IconTextLoader(context, holder.title, null, picasso, poi.tags != null ? poi.tags.items : null, 0, iconSize, iconSize, bitmaps).load();
        }

        if (TextUtils.isEmpty(poi.distanceText)) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setText(poi.distanceText);
            holder.distance.setVisibility(View.VISIBLE);
        }

        holder.scoreContainer.setVisibility(View.VISIBLE);
        holder.subTitle.setVisibility(View.GONE);
        holder.poiNumber.setVisibility(View.GONE);
        holder.albumSubTitle.setVisibility(View.GONE);

        // The rating bar is fed poi.price, cast to float.
        holder.ratingBar.setRating((float)poi.price);
        // A poi.score at or below zero hides the average-price text. Any positive score is
        // formatted into favorite_avg_price.
        if (poi.score <= 0.0) {
            holder.avgPrice.setVisibility(View.GONE);
        } else {
            holder.avgPrice.setVisibility(View.VISIBLE);
            holder.avgPrice.setText(String.format(context.getString(R.string.favorite_avg_price), poi.score));
        }

        holder.dealPriceContainer.setVisibility(View.GONE);
        holder.addrContainer.setVisibility(View.VISIBLE);

        // Both values start as empty strings, so null is never printed. With location "A" and
        // phone "B" the text is "A  B". With only phone "B" it is "B", and with neither it is
        // empty.
        String addr = "", phone = "";
        if (!TextUtils.isEmpty(poi.locationText)) {
            addr = poi.locationText;
        }
        if (!TextUtils.isEmpty(poi.phone)) {
            phone = poi.phone;
        }
        if (!TextUtils.isEmpty(addr)) {
            holder.addrCate.setText(addr + "  " + phone);
        } else {
            holder.addrCate.setText(phone);
        }
    }

    /**
     * Binds an article row: a thumbnail from poi.address, a title of up to two lines, a subtitle
     * taken from poi.latitude, and every other optional area hidden.
     */
    private static void bindArticle(View view, PoiInfo2 poi, Context context, Picasso picasso) {
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        holder.image.setVisibility(View.VISIBLE);
        holder.albumImage.setVisibility(View.GONE);
        holder.albumImageBackground.setVisibility(View.GONE);

        ImageLoader.load(context, picasso, ImageLoader.thumbnailUrl(poi.address), R.drawable.favorite_bg_loading_poi_list, holder.image);

        // Allows two lines here against one for deals and shops. Every bind sets max lines because
        // a recycled row keeps the last value.
        holder.title.setMaxLines(2);
        holder.title.setText(poi.name);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        holder.subTitle.setVisibility(View.VISIBLE);
        holder.subTitle.setText(poi.latitude);
        holder.poiNumber.setVisibility(View.GONE);
        holder.albumSubTitle.setVisibility(View.GONE);
        holder.distance.setVisibility(View.GONE);

        holder.scoreContainer.setVisibility(View.GONE);

        holder.freeTag.setVisibility(View.GONE);
        holder.timeOut.setVisibility(View.GONE);

        holder.dealPriceContainer.setVisibility(View.GONE);
        holder.addrContainer.setVisibility(View.GONE);
    }

    /**
     * Binds an album row. It uses the separate album image pair and its own placeholder in place
     * of the plain thumbnail, which is hidden.
     */
    private static void bindAlbum(View view, DealInfo album, Context context, Picasso picasso) {
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        holder.image.setVisibility(View.GONE);
        holder.albumImage.setVisibility(View.VISIBLE);
        holder.albumImageBackground.setVisibility(View.VISIBLE);

        ImageLoader.load(context, picasso, ImageLoader.thumbnailUrl(album.address), R.drawable.favorite_bg_loading_album_list, holder.albumImage);

        holder.title.setMaxLines(2);
        holder.title.setText(album.name);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        holder.albumSubTitle.setVisibility(View.VISIBLE);
        // The album subtitle shows album.imageUrl, and the poiNumber view shows album.phone as
        // text.
        holder.albumSubTitle.setText(album.imageUrl);

        holder.poiNumber.setVisibility(View.VISIBLE);
        holder.poiNumber.setText(album.phone);


        holder.subTitle.setVisibility(View.GONE);
        holder.distance.setVisibility(View.GONE);
        holder.scoreContainer.setVisibility(View.GONE);

        holder.freeTag.setVisibility(View.GONE);
        holder.timeOut.setVisibility(View.GONE);

        holder.dealPriceContainer.setVisibility(View.GONE);
        holder.addrContainer.setVisibility(View.GONE);

    }

    /**
     * Returns a status label for the deal, or null when none applies. deal.endTime is compared in
     * seconds against the current time, which is divided down from milliseconds.
     */
    private static String getStatusText(Deal deal, Context context) {
        final boolean shouldClose = deal.endTime - System.currentTimeMillis() / 1000 <= 0;
        // 360 * 12 * 60 is 259200 seconds, which is 72 hours. For example, an end 100000 seconds
        // away counts as about to end, and one 300000 seconds away does not.
        final boolean aboutToEnd = !shouldClose && deal.endTime - System.currentTimeMillis() / 1000 < 360 * 12 * 60;
        final boolean soldOut = deal.soldOut == 1;

        // Order matters: an ended deal reads as ended even if it is sold out, and sold out
        // outranks about to end.
        if (shouldClose) {
            return context.getString(R.string.favorite_msg_collects_end);
        } else if (soldOut) {
            return context.getString(R.string.favorite_sold_out);
        } else if (aboutToEnd) {
            return context.getString(R.string.favorite_msg_collects_about_to_end);
        } else {
            return null;
        }
    }

    /**
     * Holds the child views of one row, looked up once at inflation and stored as the row's tag.
     * The fields are package-private, so only this package reads them directly.
     */
    public static class ViewHolder2 {
        FrameLayout itemContainer;
        LinearLayout frontContainer;
        CheckBox checkBox;
        ImageView image;
        ImageView freeTag;
        ImageView albumImage;
        ImageView albumImageBackground;
        TextView timeOut;
        TextView title;
        TextView distance;
        TextView subTitle;
        TextView poiNumber;
        TextView albumSubTitle;
        LinearLayout scoreContainer;
        RatingBar ratingBar;
        TextView avgPrice;
        LinearLayout dealPriceContainer;
        TextView dealPrice;
        TextView dealOriginalPrice;
        TextView dealDiscount;
        LinearLayout addrContainer;
        TextView addrCate;
    }
}
