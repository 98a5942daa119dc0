/*
 * A two-value switch for which view presents pin loading.
 */
package com.zallerex.infrastructure.animation

/**
 * How [PinLoadingParent] shows loading: the drawn [LoadingPinView], or an image loaded into
 * [ImagePinView].
 */
enum class PinLoadingType {
    CUSTOM_VIEW, IMAGE_VIEW
}
