/*
 * Holds both pin views and, when loading changes, shows the one chosen by the configured type and
 * hides the other. The custom type passes the flag on to LoadingPinView's animation. The image
 * type loads loadingParam with Picasso into an ImageTarget for ImagePinView. The type is read
 * inside the loading setter, so configure must run before loading changes.
 */
package com.zallerex.infrastructure.animation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zallerex.infrastructure.map.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * 加载动画的容器
 */
class PinLoadingParent : FrameLayout {

    private var loadingType: PinLoadingType = PinLoadingType.CUSTOM_VIEW
    var loadingParam: String = ""

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // This order fixes the child indices: 0 is LoadingPinView and 1 is ImagePinView, as the
        // casts in the loading setter expect.
        addView(LoadingPinView(context))
        addView(ImagePinView(context))
    }

    var loading = false
        set(value) {
            // Acts only on a change. With the image type, any change, to true or to false, starts
            // a new load.
            if (value != field) {
                field = value
                when (loadingType) {
                    PinLoadingType.CUSTOM_VIEW -> {
                        val view = getChildAt(0) as LoadingPinView
                        view.visibility = View.VISIBLE
                        getChildAt(1).visibility = View.GONE
                        view.loading = value
                    }
                    PinLoadingType.IMAGE_VIEW -> {
                        val view = getChildAt(1) as ImagePinView
                        view.visibility = View.VISIBLE
                        getChildAt(0).visibility = View.GONE

                        val target: Target = ImageTarget(view)
                        // The common map pin drawable is passed as the placeholder while
                        // loadingParam loads.
                        Picasso.with(context).load(loadingParam).noFade().placeholder(R.drawable.common_map_pin).into(target)
                    }
                    else -> {
                    }
                }
            }
        }

    /**
     * Only stores the values. They take effect at the next change of loading.
     */
    fun configure(type: PinLoadingType, param: String) {
        this.loadingType = type
        this.loadingParam = param
    }

}
