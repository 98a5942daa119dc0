/*
 * Shows recharge packages in a RecyclerView, where each package's viewType selects the row layout
 * and one position is marked as selected. Rows come from BindingViewHolder and are bound with the
 * package as a data-binding variable. Tapping a package row reports its index to the optional
 * listener. Changing the package list or the selected position redraws every row.
 */
package com.zallerex.mobikeapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.RechargePresentInfo.PackagesBean
import com.zallerex.mobikeapp.databinding.RechargePackageItemBinding

class RechargePresentAdapter(list: List<PackagesBean>, private val listener: OnPackageSelectedListener?) : RecyclerView.Adapter<BindingViewHolder<RechargePackageItemBinding>>() {
    /**
     * setPackages replaces this reference with the caller's list itself, not a copy.
     */
    private var packages: List<PackagesBean> = list

    /**
     * Starts at 0, so the first row shows as selected before any choice is made. The setter
     * redraws all rows so the earlier selection is cleared. Out-of-range values are accepted but
     * make getSelectedPackage return null.
     */
    var selectedPosition: Int = 0
        set(selectedPosition) {
            field = selectedPosition
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: BindingViewHolder<RechargePackageItemBinding>, position: Int) {
        bindPackage(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<RechargePackageItemBinding> {
        return createBindingHolder(parent, viewType)
    }

    fun createBindingHolder(parent: ViewGroup, i: Int): BindingViewHolder<RechargePackageItemBinding> {

        // viewType 0 inflates a package row and is the only type given a click listener. 1 and
        // every other value inflate tip layouts.
        when (i) {
            1 ->
                return BindingViewHolder.create(parent, R.layout.insufficient_tip)
            0 -> {
                val holder: BindingViewHolder<RechargePackageItemBinding> = BindingViewHolder.create(parent, R.layout.item_present_recharge_package)
                if (listener != null) {
                    // The index comes from the row's tag, which bind sets to the current package,
                    // so it stays correct after recycling. indexOf returns the first equal
                    // element, or -1 if the package is no longer in the list.
                    holder.binding.root.setOnClickListener { listener.onPackageSelected(packages.indexOf(holder.binding.root.tag)) }
                }
                return holder
            }
            else -> return BindingViewHolder.create(parent, R.layout.recharge_tip)
        }
    }
    fun setPackages(list: List<PackagesBean>) {
        packages = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the list fall back to type 0.
        return if (position >= 0 && position < packages.size) packages[position].viewType else 0
    }

    fun bindPackage(holder: BindingViewHolder<RechargePackageItemBinding>, position: Int) {
        val info = packages[position]
        // 6 is the data binding variable id for the item
        holder.bind(info, 6)
        // Only package rows get the selected state. Title, subtitle and root are set together so
        // the row's selected styling applies as one. For example, with selectedPosition 2, row 2
        // is selected and rows 0 and 1 are not.
        if (info.viewType == 0) {
            holder.binding.title.isSelected = position == selectedPosition
            holder.binding.subtitle.isSelected = position == selectedPosition
            holder.binding.itemRootview.isSelected = position == selectedPosition
        }
    }

    override fun getItemCount(): Int {
        return packages.size
    }

    /**
     * A bounds-checked lookup: both -1 and packages.size give null.
     */
    fun getPackageAt(position: Int): PackagesBean? {
        return if (position >= 0 && position < packages.size) packages[position] else {
            null
        }
    }

    fun getSelectedPackage(): PackagesBean? {
        return if (selectedPosition >= 0 && selectedPosition < packages.size)
            packages[selectedPosition]
        else
            null
    }

    companion object {

    }
    /**
     * Receives the index computed in createBindingHolder. The adapter does not change
     * selectedPosition on a click, so the caller must set it to move the highlight.
     */
    interface OnPackageSelectedListener {
        fun onPackageSelected(position: Int)
    }

}
