/*
 * A bottom-sheet view for choosing 1 to 4 people, shown as four buttons. The choice is held as a
 * zero-based index. Tapping a button, or calling setPeopleCount, marks exactly that button
 * selected and enables the confirm button. Confirm reports the index plus one through onSelect.
 * The view with the cancel id reports onConfirm instead.
 */
package com.zallerex.mobikeapp.carpool.index.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zallerex.mobikeapp.R
import kotlinx.android.synthetic.main.bottomsheet_common.view.*

class PeopleSelectDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    // Zero-based: index 0 means one person, and the reported count is always selectedIndex + 1.
    private var selectedIndex = 0

    var peopleSelectlistener: DialogListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bottomsheet_common, this, true)
        // The !! makes construction throw if the inflated layout lacks any of these ids.
        val title: TextView = findViewById(R.id.carpool_bottomsheet_common_title)!!
        val item1: Button = findViewById(R.id.carpool_bottomsheet_common_item1)!!
        val item2: Button = findViewById(R.id.carpool_bottomsheet_common_item2)!!
        val item3: Button = findViewById(R.id.carpool_bottomsheet_common_item3)!!
        val item4: Button = findViewById(R.id.carpool_bottomsheet_common_item4)!!
        title.text = context.getString(R.string.carpool_index_people_count)
        item1.text = context.getString(R.string.carpool_bottomsheet_people, "1")
        item2.text = context.getString(R.string.carpool_bottomsheet_people, "2")
        item3.text = context.getString(R.string.carpool_bottomsheet_people, "3")
        item4.text = context.getString(R.string.carpool_bottomsheet_people, "4")
        // Confirm stays disabled until some selection is made, so onSelect cannot fire with the
        // untouched default.
        carpool_bottomsheet_common_button.isEnabled = false
        bindClickListeners()
    }

    // Clears all four buttons before setting one, so at most one is selected. An index outside
    // 0..3 is still stored and still enables confirm, but leaves no button selected.
    private fun setItemSelect(index: Int) {
        selectedIndex = index
        carpool_bottomsheet_common_button.isEnabled = true
        carpool_bottomsheet_common_item1.isSelected = false
        carpool_bottomsheet_common_item2.isSelected = false
        carpool_bottomsheet_common_item3.isSelected = false
        carpool_bottomsheet_common_item4.isSelected = false
        when (index) {
            0 -> carpool_bottomsheet_common_item1.isSelected = true
            1 -> carpool_bottomsheet_common_item2.isSelected = true
            2 -> carpool_bottomsheet_common_item3.isSelected = true
            3 -> carpool_bottomsheet_common_item4.isSelected = true
        }
    }

    // Converts a 1-based count to the index: count 3 gives index 2 and selects item3. A count of 0
    // would store -1, and confirm would then report 0.
    fun setPeopleCount(count: Int) {
        setItemSelect(count - 1)
    }

    private fun bindClickListeners() {
        carpool_bottomsheet_common_item1.setOnClickListener {
            setItemSelect(0)
        }
        carpool_bottomsheet_common_item2.setOnClickListener {
            setItemSelect(1)
        }
        carpool_bottomsheet_common_item3.setOnClickListener {
            setItemSelect(2)
        }
        carpool_bottomsheet_common_item4.setOnClickListener {
            setItemSelect(3)
        }
        carpool_bottomsheet_cancel.setOnClickListener {
            peopleSelectlistener?.onConfirm()
        }
        // Example: after tapping item2, selectedIndex is 1 and onSelect receives 2.
        carpool_bottomsheet_common_button.setOnClickListener {
            peopleSelectlistener?.onSelect(selectedIndex + 1)
        }
    }
}
