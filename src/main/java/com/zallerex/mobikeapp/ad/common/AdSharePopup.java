/*
 * Shows a full-screen ad popup with an image, an optional share channel bar and a close button,
 * and animates it into or out of a paired gift view. The constructor inflates the layout into a
 * PopupWindow. Then bindAdData picks the layout by ad type, loadImage and addChannelViews fill it,
 * and show displays it at the bottom of the activity's decor view. Closing it or tapping the image
 * shrinks the content toward the gift view and dismisses the window, and a gift state change
 * brings the popup back, growing out of the gift. Share channel taps reach shareTo through
 * ShareChannelListener, which builds share data from the bound ad and reports the result by toast.
 */
package com.zallerex.mobikeapp.ad.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zallerex.android.ScreenKt;
import com.zallerex.android.graphics.DrawableFactoryKt;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.ad.common.model.AdsBean;
import com.zallerex.mobikeapp.ad.common.model.AdsModel;
import com.zallerex.mobikeapp.ad.common.model.ShareInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.R;
import com.zallerex.mobikeapp.widget.GiftView;
import com.zallerex.mobikeapp.widget.ShapeImageView;
import com.zallerex.share.ShareManager;
import com.zallerex.share.SharePlat;
import com.zallerex.share.ShareType;
import com.zallerex.share.model.ShareData;
import com.zallerex.share.model.ZallerexShareImage;
import com.zallerex.share.utils.ShareImageSaver;
import com.zallerex.share.widget.ShareView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSharePopup implements AdPopupView,ShapeImageView.ShapeClickListener {

  private ShapeImageView  displayImage;
  private ImageView       closeButton;
  private LinearLayout    shareChannelLayout;
  private RelativeLayout  contentLayout;
  private RelativeLayout  rootLayout;
  private AdsModel        adData;
  private GiftView        giftView;
  private LinearLayout    shareParentLayout;
  private PopupWindow     popupWindow;
  private ShareChannelListener shareCallback;

  private int screenWidth;
  private int screenHeight;
  /**
   * Screen height minus 130dp in pixels, set in the constructor; animate moves the close button by
   * screenHeight - bottomOffset, which is 130dp in pixels, e.g. 260px at density 2.
   */
  private int bottomOffset;

  /**
   * Weak reference to the host activity; the constructor, show, shareTo and the share completion
   * callback each fetch it again and skip their work when it has been cleared.
   */
  private WeakReference<Activity> activityRef;

  /**
   * Result callback handed to ShareManager: completion toasts only while the activity is still
   * reachable, failure and cancel always toast.
   */
  private com.zallerex.share.ShareCallback shareListener = new com.zallerex.share.ShareCallback() {
    @Override
    public void onComplete(SharePlat platform)
    {
      Activity activity = activityRef.get();
      if (activity != null)
      {
        ToastUtilsKt.showToast(R.string.zallerex_shared);
      }
    }

    @Override
    public void onFailed(SharePlat platform)
    {
      ToastUtilsKt.showToast(R.string.zallerex_failed_share);
    }

    @Override
    public void onCancel(SharePlat platform)
    {
      ToastUtilsKt.showToast(R.string.zallerex_cancel_share);
    }
  };

  public AdSharePopup(Activity activity, PopupWindow.OnDismissListener listener)
  {
    activityRef = new WeakReference<>(activity);
    // If a null activity was passed, no window or views are built and popupWindow stays null, so
    // show, dismiss and isShowing act as if no window exists.
    Activity activity1 = activityRef.get();
    if (activity1 != null) {
      screenHeight = activity1.getResources().getDisplayMetrics().heightPixels;
      screenWidth =  activity1.getResources().getDisplayMetrics().widthPixels;

      View rootView = LayoutInflater.from(activity).inflate(R.layout.ads_popup_window_layout,null);
      popupWindow = new PopupWindow(rootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.setOutsideTouchable(false);
      popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0000000")));
      // Sizes the window to the full screen pixel dimensions read above.
      popupWindow.update(0, 0, screenWidth, screenHeight);
      // The caller's listener runs on every dismissal, including the one at the end of the shrink
      // animation.
      popupWindow.setOnDismissListener(listener);
      shareCallback = new ShareChannelListener();

      initViews(rootView);
      // vertical position the close button travels to, 130dp above the screen bottom
      bottomOffset  = screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity1
          .getResources()
          .getDisplayMetrics());
    }
  }

  private void initViews(View parentView)
  {
    rootLayout         = (RelativeLayout) parentView.findViewById(R.id.ads_popup_layout);
    contentLayout      = (RelativeLayout) parentView.findViewById(R.id.pop_content);
    displayImage       = (ShapeImageView) parentView.findViewById(R.id.ads_pop_display);
    closeButton        = (ImageView)      parentView.findViewById(R.id.pop_close);
    shareChannelLayout = (LinearLayout)   parentView.findViewById(R.id.ads_pop_share_channel);
    shareParentLayout  = (LinearLayout) parentView.findViewById(R.id.ad_share_parent_layout);

    // The close button shrinks the popup into the gift view, or dismisses it directly when no gift
    // view is set.
    closeButton.setOnClickListener(v -> hideWithAnimation(false));

    // Taps on the image arrive at onClicked.
    displayImage.setListener(this);

    Activity activity = activityRef.get();
    if (activity != null){
      closeButton.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0,
          -3355444, ScreenKt.dpToPx(36)));
    }
  }

  @Override
  public void loadImage(String imgUrl, String screenShotUrl)
  {
    displayImage.loadImage(rootLayout,imgUrl,screenShotUrl);
  }

  @Override
  public void addChannelViews(List<FrameLayout> views)
  {
    // Null or empty lists do nothing; each call appends, so views added earlier stay in the bar.
    if (views != null && views.size() > 0){
      for (FrameLayout frameLayout : views)
      shareChannelLayout.addView(frameLayout);
    }
  }

  @Override
  public void show()
  {
    Activity activity = activityRef.get();
    // Shows only when not already showing and the activity is alive, so repeated calls do not show
    // the window twice.
    if (popupWindow != null && !popupWindow.isShowing() && activity != null)
    {
      popupWindow.showAtLocation(activity.getWindow().getDecorView(),Gravity.BOTTOM,0,0);
    }
  }

  @Override
  public void dismiss()
  {
    if (popupWindow != null && popupWindow.isShowing())
    {
      popupWindow.dismiss();
    }
  }

  @Override
  public void bindAdData(AdsModel data)
  {
    // Stored even when there is no popup marketing entry; shareTo and onClicked read it later.
    adData = data;
    AdsBean popupData = data.getPopupMarketing();
    if (popupData != null)
    {
      // Default params fill the parent, so ads of any type other than 2 show the image at full
      // size; a null marketing entry leaves the layout untouched.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
      // type 2 ads show the share channel bar below the image
      if (popupData.getType() != 2)
      {
        shareParentLayout.setVisibility(View.GONE);
      }else {
        shareParentLayout.setVisibility(View.VISIBLE);
        params.addRule(RelativeLayout.ABOVE,R.id.ad_share_parent_layout);
        displayImage.setSpecialRadius(false);
      }
      displayImage.setLayoutParams(params);
    }
  }

  @Override
  public ShareView.OnShareListener getShareCallback()
  {
    return shareCallback;
  }

  final class ShareChannelListener implements ShareView.OnShareListener{

    @Override
    public void onShare(View view, SharePlat platform)
    {
      shareTo(platform);
    }
  }

  /**
   * Guards run in order: cleared activity, platform not available, no ad data, no popup marketing
   * entry, no share info; only the platform check shows a toast, the others return silently.
   */
  protected void shareTo(SharePlat platform){
    Activity activity = activityRef.get();
    if (activity == null){
      return;
    }
    if (!ShareImageSaver.isPlatformAvailable(activity,platform)){
      ToastUtilsKt.showToast(R.string.zallerex_app_not_install);
      return;
    }
    if (adData == null){
      return;
    }
    AdsBean popBean = adData.getPopupMarketing();
    if (popBean == null){
      return;
    }
    ShareInfo shareInfo = adData.getShareInfo();
    if (shareInfo == null){
      return;
    }
    ShareData.Builder builder = new ShareData.Builder();
    // WEIXIN gets the share title and chat content; any other platform gets the moments content as
    // both title and content, with the share icon as image.
    builder.withPlatform(platform)
           .withType(ShareType.DEFAULT)
           .withTitle(platform == SharePlat.WEIXIN ? shareInfo.getShareTitle():shareInfo.getShare2MomentsContent())
           .withContent(platform == SharePlat.WEIXIN ? shareInfo.getShare2ChatContent():shareInfo.getShare2MomentsContent())
           .withImage(new ZallerexShareImage(shareInfo.getShareIcon(),null));
    // The share result is reported through shareListener.
    ShareManager.INSTANCE.share(activityRef.get() ,builder.build() , shareListener);


    // Click event logged once the share has been started: the friend button for WEIXIN, the moment
    // button for any other platform.
    PageEventsKt.sendButtonClickWithType(platform == SharePlat.WEIXIN ? "SHARE_TO_WECHAT_FRIEND_BUTTON" : "SHARE_TO_WECHAT_MOMENT_BUTTON", FrontEnd.PageName.VEHICLE_SHARE_COUPON_PAGE,
        FrontEnd.PageType.POP_PAGE, null);
  }

  @Override
  public void setGiftView(GiftView giftView)
  {
    this.giftView= giftView;
    if (this.giftView != null){
      // Registering this popup makes the gift view call onGiftStateChanged.
      this.giftView.setIPopShow(this);
    }
  }

  @Override
  public void onClicked()
  {
    Map<String,Object> args = new HashMap<>();
    if (adData!= null && adData.getPopupMarketing()!=null)
    {
      args.put("event_id",adData.getPopupMarketing().getMarketingId());
      if (adData.getPopupMarketing().getType() == 2){
        args.put("share_to","WECHAT_FRIEND,WECHAT_MOMENT");
      }
    }
    // The click event is sent whether or not ad data is bound, then the popup shrinks into the
    // gift view.
    PageEventsKt.sendButtonClickWithType("VEHICLE_GET_COUPON_BUTTON", FrontEnd.PageName.VEHICLE_SHARE_COUPON_PAGE,
        FrontEnd.PageType.POP_PAGE, null);

    hideWithAnimation(false);
  }

  // enter == false shrinks the popup into the gift view and dismisses it; enter == true runs it the other way
  private void animate(final  boolean enter ,long duration){
    // Shrinking runs every animator from 0 to 1; growing back runs 1 to 0, so each update listener
    // below plays in reverse.
    float startValue = (!enter) ? 0f : 1f;
    float endValue   = (!enter) ? 1f : 0f;
    final AnimatorSet animatorSet = new AnimatorSet();
    ValueAnimator translationYAnimator = createAnimator("translationY", startValue, endValue);
    ValueAnimator alphaAnimator = createAnimator("alpha",startValue,endValue);
    ValueAnimator scaleAnimator = createAnimator("scale",startValue,endValue);
    ValueAnimator translationAnimator = createAnimator("translation",startValue,endValue);

    translationYAnimator.setInterpolator(new LinearInterpolator());
    translationYAnimator.addUpdateListener(valueAnimator -> {
      float value = (float) valueAnimator.getAnimatedValue();
      // At value 1 the close button is 130dp in pixels lower, e.g. 260px at density 2; at 0 it is
      // in place.
      float offset = (screenHeight - bottomOffset) * value;
      closeButton.setTranslationY(offset);
    });

    alphaAnimator.addUpdateListener(valueAnimator -> {
      float value = (float) valueAnimator.getAnimatedValue();
      // The gift fades in while the content fades out, their alphas always summing to 1.
      giftView.setAlpha(value);
      contentLayout.setAlpha(1f - value);
    });

    translationAnimator.setInterpolator(new AccelerateInterpolator());
    translationAnimator.addUpdateListener(valueAnimator -> {
      float value = (float) valueAnimator.getAnimatedValue();
      float translateX = (screenWidth - giftView.getViewWidth());
      float translateY = giftView.getY();
      // The content is moved toward the gift view's position. For example, with screenWidth 1080,
      // gift width 200, content x 60 and value 1, the x shift is (880 - 60 + 100) = 920px; y uses
      // the gift's y minus the content's y minus half the gift width.
      popupWindow.getContentView().setTranslationX((translateX - contentLayout.getX()+giftView.getViewWidth()/2f) * value);
      popupWindow.getContentView().setTranslationY((translateY - contentLayout.getY()-giftView.getViewWidth()/2f) * value);
    });

    scaleAnimator.setInterpolator(new AccelerateInterpolator());
    scaleAnimator.addUpdateListener(valueAnimator -> {
      float value = (float) valueAnimator.getAnimatedValue();
      // Scale is 1 - value: 0.5 at the midpoint, 0 when fully collapsed into the gift.
      popupWindow.getContentView().setScaleX(1.0f-1.0f * value);
      popupWindow.getContentView().setScaleY(1.0f-1.0f * value);
    });

    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Before a shrink the gift is made visible and given a timeout of 0 so it is on screen as
        // the popup collapses into it.
        if (!enter){
          giftView.setVisibility(View.VISIBLE);
          giftView.setTimeOut(0);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // After growing back the gift is hidden; after shrinking the window is dismissed, which
        // fires the dismiss listener.
        if (enter){
          giftView.setVisibility(View.INVISIBLE);
        }else{
          dismiss();
        }
      }
    });

    // All four animators share one duration and start together, so the motion, fade and scale stay
    // in step.
    animatorSet.playTogether(translationYAnimator,alphaAnimator,scaleAnimator,translationAnimator);
    animatorSet.setDuration(duration);
    animatorSet.start();
  }



  /**
   * The flag is passed as animate's enter: false shrinks into the gift, true grows out of it; with
   * no gift view the popup is simply dismissed.
   */
  private void hideWithAnimation(boolean left)
  {
    if (giftView != null)
    {
      animate(left, 300);
    }else{
      dismiss();
    }
  }

  private ValueAnimator createAnimator(String prop,float ...values)
  {
    // The property name only labels the holder; no target object is set, and the listeners read
    // the value through getAnimatedValue.
    return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat(prop, values));
  }

  @Override
  public void onGiftStateChanged(boolean visible)
  {
    // Runs whatever the visible argument is: the window is shown, then grown back out of the gift
    // view.
    show();
    hideWithAnimation(true);
  }

  @Override
  public boolean isShowing()
  {
    return popupWindow != null && popupWindow.isShowing();
  }

  @Override
  public boolean isGiftVisible()
  {
    // True only with a gift view set and VISIBLE; the INVISIBLE state set after growing back
    // counts as not visible.
    return giftView != null && giftView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void release()
  {
    // Drops the window reference; afterwards show and dismiss do nothing and isShowing returns
    // false.
    if (popupWindow != null){
      popupWindow = null;
    }
  }
}
