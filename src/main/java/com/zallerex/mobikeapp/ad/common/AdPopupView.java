/*
 * Contract for an ad popup that binds ad data, loads an image, adds share channel views, shows and
 * dismisses itself, and receives popup-show events from a paired gift view.
 */
package com.zallerex.mobikeapp.ad.common;

import android.widget.FrameLayout;

import com.zallerex.mobikeapp.ad.common.model.AdsModel;
import com.zallerex.mobikeapp.widget.GiftView;
import com.zallerex.share.widget.ShareView;

import java.util.List;

public interface AdPopupView  extends GiftView.IPopShow{

  void show();
  void bindAdData(AdsModel data);
  void setGiftView(GiftView giftView);
  void loadImage(String imgUrl, String screenShotUrl);
  void addChannelViews(List<FrameLayout> views);
  void dismiss();
  ShareView.OnShareListener getShareCallback();
  boolean isShowing();
  boolean isGiftVisible();

  void release();

}
