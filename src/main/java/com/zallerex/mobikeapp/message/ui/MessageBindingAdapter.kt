@file:JvmName("MessageBindingAdapter")

package com.zallerex.mobikeapp.message.ui

import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

fun bindText(textView: TextView, s: String?): Unit? {
    return s?.let {
        textView.text = it
    }
}

fun loadImage(image: ImageView, s: String?): Unit? {
    return s?.let {
        Glide.with(image.context)
            .load(it)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(image)
        Unit
    }
}

fun bindTitle(titleView: TextView, s: String?, b: Boolean?) {
    // Nothing changes unless both values are present. False removes all compound drawables; true
    // puts the dot at the start.
    if (s != null && b != null) {
        titleView.text = s
        if (!b) {
            titleView.setCompoundDrawables(null, null, null, null)
        } else {
            val drawable = R.drawable.msg_item_top_red_dot
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        }
    }
}

fun bindDate(date: TextView, l: Long?): Unit? {
    return l?.let {
        // Milliseconds rendered as year/month/day in the device time zone.
        date.text = DateFormat.format("yyyy/MM/dd", it)
    }
}

fun bindOutDate(outDate: TextView, l: Long?): Unit? {
    return l?.let {
        // Zero or a future time hides the label; only a past time shows it.
        outDate.visibility = if (it == 0L || it > System.currentTimeMillis()) View.GONE else View.VISIBLE
    }
}

fun bindArrowVisibility(arrowRight: ImageView, s: String?) {
    // Null or empty hides the arrow.
    val visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
    arrowRight.visibility = visibility
}
