/*
 * Builds a deal share image by placing the loaded picture and the deal fields into an inflated
 * layout and snapshotting it. The content is checked against three field groups (name, location,
 * price). When fewer than two groups have text, the plain loaded image is returned instead of the
 * composed card.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.AppShareIdProvider;
import com.sankuai.android.share.util.DisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * 团购 精选模版 分享图片生成
 */
public class DealTemplate extends BaseTemplate {

    private ImageView imageBack;
    private TextView poiName, groupName, addressName, landMarkName, groupPrice, marketPrice;
    private View rootView;

    public DealTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // Inflated with a null parent, so the root's layout params are dropped and only
        // captureView decides the view's size.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_deal_template_layout, null);
        imageBack = (ImageView) rootView.findViewById(R.id.img_back);
        poiName = (TextView) rootView.findViewById(R.id.poi_name);
        groupName = (TextView) rootView.findViewById(R.id.group_name);
        addressName = (TextView) rootView.findViewById(R.id.address_name);
        landMarkName = (TextView) rootView.findViewById(R.id.land_market_name);
        groupPrice = (TextView) rootView.findViewById(R.id.group_price);
        marketPrice = (TextView) rootView.findViewById(R.id.market_price);
    }

    /**
     * 加载图片
     *
     * @param shareData
     */
    @Override
    public void loadImage(MiniProgramBaseBean shareData, final RenderCallback callback) {
        // The bitmap arrives asynchronously in ImageTarget, which calls showContent only while an
        // Activity context is still alive.
        Picasso.with(context).load(DisplayUtils.getDisplayUrl(shareData.imageUrl)).into(new ImageTarget(shareData,callback));
    }

    @Override
    protected void showContent(MiniProgramBaseBean shareData, Bitmap imgBitmap, final RenderCallback callback) {
        // true here means too little content, and the loaded bitmap is then passed back unchanged
        // as the share image.
        if (isContentSufficient(shareData)) {
            if (callback != null) {
                callback.onSuccess(imgBitmap);
            }
            return;
        }
        imageBack.setImageBitmap(imgBitmap);
        AppShareIdProvider.setText(poiName, shareData.dealPoiName);
        groupName.setText(shareData.dealGroupName);
        AppShareIdProvider.setText(addressName, shareData.addressName);
        AppShareIdProvider.setText(landMarkName, shareData.landMarkName);
        AppShareIdProvider.setText(groupPrice, shareData.dealGroupPrice);
        AppShareIdProvider.setText(marketPrice, shareData.dealMarketPrice);
        if (callback != null) {
            // The template's views keep the values set above, so a reused instance starts from the
            // previous bean's texts.
            callback.onSuccess(captureView(rootView));
        }

    }

    private boolean isContentSufficient(MiniProgramBaseBean shareData) {
        int count = 0;
        // count is assigned rather than incremented because this is the first group. Each group
        // adds at most one, however many of its fields are filled.
        if (!TextUtils.isEmpty(shareData.dealPoiName) || !TextUtils.isEmpty(shareData.dealGroupName)){
            count = 1;
        }
        if (!TextUtils.isEmpty(shareData.addressName) || !TextUtils.isEmpty(shareData.landMarkName)){
            ++count;
        }
        if (!TextUtils.isEmpty(shareData.dealGroupPrice) || !TextUtils.isEmpty(shareData.dealMarketPrice)){
            ++count;
        }
        // Example: name "A" and price "9.9" with no address or landmark give count 2, so the card
        // is drawn. A name alone gives 1, and the plain image is used.
        if (count < 2) {
            return true;
        }

        return false;
    }
}
