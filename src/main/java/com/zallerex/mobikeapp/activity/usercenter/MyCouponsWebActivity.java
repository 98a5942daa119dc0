package com.zallerex.mobikeapp.activity.usercenter;

import com.zallerex.mobikeapp.web.AndroidWebActivity;

/**
 * The rider's coupons, a web page opened from the drawer's coupon entry and from the membership
 * card list; it shows the page its intent names.
 */
public final class MyCouponsWebActivity extends AndroidWebActivity {
}
