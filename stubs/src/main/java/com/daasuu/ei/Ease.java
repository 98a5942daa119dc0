// Stand-in for the EasingInterpolator library's easing names (not served); only the easing the
// app uses.
package com.daasuu.ei;

public enum Ease {
    QUART_IN_OUT
}
