package com.zallerex.mobikeapp.adapter

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Holder for a data-binding item; the root view is the item view.
 */
open class BindingViewHolder<T : ViewDataBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Sets the variable with id i, then runs the pending bindings before tagging the root with the
     * item, so click handlers can recover the bound item from the tag.
     */
    fun bind(itemData: Any, i: Int) {
        binding.setVariable(i, itemData)
        binding.executePendingBindings()
        val view = binding.root
        view.tag = itemData
    }

    companion object Factory {
        /**
         * 产生BindingViewHolder实例对象。
         * 辅助函数，通过传入的布局 id 来实例化
         */
        fun <T : ViewDataBinding> create(parent: ViewGroup, viewType: Int) = BindingViewHolder<T>(
                DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false))
    }
}
