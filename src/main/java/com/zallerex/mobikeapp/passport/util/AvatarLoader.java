/*
 * Puts an avatar image from a URL into an ImageView through Picasso, using the fallback drawable
 * for a missing URL, while loading and on error.
 */
package com.zallerex.mobikeapp.passport.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a signed-in account's avatar into its view; without an address, or when the image can't be
 * loaded, the view shows the given fallback.
 */
public final class AvatarLoader {

    private AvatarLoader() {
    }

    public static void loadAvatar(ImageView view, String avatarUrl, Drawable fallback) {
        // Both null and an empty string take this branch; the fallback, which may itself be null,
        // is set at once.
        if (TextUtils.isEmpty(avatarUrl)) {
            view.setImageDrawable(fallback);
            return;
        }
        // With a fallback, Picasso shows it while loading and again if loading fails; without one,
        // no placeholder or error image is given.
        if (fallback != null) {
            Picasso.with(view.getContext()).load(avatarUrl).placeholder(fallback).error(fallback).into(view);
        } else {
            Picasso.with(view.getContext()).load(avatarUrl).into(view);
        }
    }
}
