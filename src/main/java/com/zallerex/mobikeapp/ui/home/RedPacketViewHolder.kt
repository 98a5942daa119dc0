/*
 * Groups a root view with its text and action TextViews.
 */
package com.zallerex.mobikeapp.ui.home

import android.view.View
import android.widget.TextView

class RedPacketViewHolder(val root: View, val text: TextView, val action: TextView)
