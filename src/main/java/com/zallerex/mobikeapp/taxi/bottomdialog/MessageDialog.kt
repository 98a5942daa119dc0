/*
 * A bottom-sheet panel that shows up to six preset message choices as toggle buttons, lets the
 * user select at most three, and reports the choice to a listener. Construction inflates the
 * layout and wires the click handlers. showItems resets all selection state and relabels the
 * buttons. Each button click goes through setItemSelect, which keeps stringBuffer, selectedCount
 * and the summary TextView in step. Confirm sends the accumulated text, and view lookups are
 * memoized by findCachedView.
 */
package com.zallerex.mobikeapp.taxi.bottomdialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zallerex.mobikeapp.R

class MessageDialog : FrameLayout {


    /**
     * Holds each selected label followed by a comma, in click order; for example, picking "Wait"
     * then "Hurry" gives "Wait,Hurry,".
     */
    var stringBuffer : StringBuffer = StringBuffer()
    var messeageListener : MessageInputListener? = null

    /**
     * Number of buttons currently selected; setItemSelect keeps it between 0 and 3.
     */
    private var selectedCount : Int = 0

    constructor(context : Context): this(context,null)

    constructor(context : Context,attributeSet: AttributeSet?) : this(context, attributeSet,0)

    /**
     * The other constructors delegate here. Inflation must come before bindClickListeners, because
     * the child ids it looks up exist only after the layout is attached.
     */
    constructor(context: Context, attributeSet: AttributeSet?,defStyle : Int) :
            super(context, attributeSet, defStyle) {
        LayoutInflater.from(context)
                .inflate(R.layout.taxi_bottomsheet_msg, this, true)
        bindClickListeners()
    }

    /**
     * Clears the previous selection before relabeling so old picks are not reported. Entries past
     * the sixth are ignored, and a shorter list leaves the remaining buttons with their earlier
     * text.
     */
    fun showItems(list: List<String>) {
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item1).isSelected = false
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item2).isSelected = false
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item3).isSelected = false
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item4).isSelected = false
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item5).isSelected = false
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item6).isSelected = false
        stringBuffer = StringBuffer()
        selectedCount = 0
        findCachedView<TextView>(R.id.taxi_selected_textview).text = stringBuffer.toString()
        val size = list.size
        for (i in 0 until size) {
            when (i) {
                0 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item1).text = list[i]
                1 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item2).text = list[i]
                2 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item3).text = list[i]
                3 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item4).text = list[i]
                4 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item5).text = list[i]
                5 -> findCachedView<Button>(R.id.taxi_bottomsheet_msg_item6).text = list[i]
            }
        }
    }

    private fun setItemSelect(button: Button) {

        // At most three items can be selected at once; deselecting is always allowed
        if (button.isSelected || selectedCount < 3) {
            val selected = button.isSelected
            button.isSelected = !selected
            if (selected) {
                val s = stringBuffer.toString()
                // Finds the first occurrence of the label plus its comma; the replace length adds
                // 1 for that comma. For example, "Wait,Hurry," with "Wait" deselected gives a1 = 0
                // and removes characters 0 to 5, leaving "Hurry,".
                val a1 = s.indexOf(button.text.toString() + ",")
                if (a1 != -1) {
                    stringBuffer.replace(a1, a1 + button.text.length + 1, "")
                }
                selectedCount--
            } else {
                stringBuffer.append(button.text.toString() + ",")
                selectedCount++
            }
            findCachedView<TextView>(R.id.taxi_selected_textview).text = stringBuffer.toString()
        }
    }

    private fun bindClickListeners() {
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item1).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item1)) }
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item2).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item2)) }
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item3).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item3)) }
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item4).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item4)) }
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item5).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item5)) }
        findCachedView<Button>(R.id.taxi_bottomsheet_msg_item6).setOnClickListener { setItemSelect(findCachedView(R.id.taxi_bottomsheet_msg_item6)) }
        findCachedView<TextView>(R.id.taxi_bottomsheet_msg_cancel).setOnClickListener {
            // The listener is optional; without one, cancel and confirm clicks do nothing.
            if (messeageListener != null) {
                messeageListener!!.onMessageCancelled()
            }
        }
        findCachedView<TextView>(R.id.taxi_bottomsheet_msg_sure).setOnClickListener {
            if (messeageListener != null) {
                // The string keeps its trailing comma and is empty when nothing is selected.
                messeageListener!!.onMessageSelected(stringBuffer.toString())
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds the cache on first use and calls findViewById only on a miss. A null result is stored
     * but counts as a miss, so it is looked up again next time. The cast is unchecked, so a wrong
     * T fails at the caller's use.
     */
    fun <T : View?> findCachedView(viewId: Int): T {
        if (viewCache == null)
            viewCache = HashMap()
        var v: View? = viewCache!![viewId]
        if (v == null) {
            v = findViewById<View?>(viewId)
            viewCache!![viewId] = v
        }
        @Suppress("UNCHECKED_CAST")
        return v as T
    }
}
