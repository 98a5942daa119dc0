/*
 * Turns a list of guides into a linked chain of HelpCardDialog cards, each labelled with its
 * position such as "2/3". The first card is returned for the dialog to show.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.content.Context
import android.view.View
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarUserGuide
import com.zallerex.mobikeapp.widget.HelpCardDialog

class MocarUserGuideDialog(context: Context) : HelpCardDialog(context) {

    fun buildGuideChain(guides: List<MocarUserGuide>, action: () -> Unit): HelpCardDialog.Card {
        val cardList = arrayListOf<HelpCardDialog.Card>()
        val size = guides.size
        guides.forEachIndexed { index, mocarUserGuide ->
            cardList += createGuideItem(mocarUserGuide, "${index + 1}/${size}")
        }
        (0 until cardList.size).forEach {
            // getOrNull leaves the last card's next as null, which marks the end of the chain in
            // the loop below.
            cardList.getOrNull(it + 1)?.let { next ->
                cardList[it].next = next
            }
        }
        cardList.forEach {
            if (it.next != null) {
                // Read into a local because next is a mutable property; the listener shows this
                // captured successor.
                val next = it.next
                it.button = HelpCardDialog.CardButton(context.getString(R.string.zallerex_spock_help_card_next), View.OnClickListener { showCard(next!!, true) })
            } else {
                // Only the last card gets this button; it dismisses the dialog before running
                // action.
                it.button = HelpCardDialog.CardButton(context.getString(R.string.zallerex_info_known_text), View.OnClickListener {
                    dismiss()
                    action()
                })
            }
        }
        // Throws IndexOutOfBoundsException when guides is empty.
        return cardList[0]
    }

    /**
     * Each content line is prefixed with a newline, so ["a", "b"] becomes "\na\nb".
     */
    private fun createGuideItem(guide: MocarUserGuide, index: String) = HelpCardDialog.Card(
            guide.title,
            guide.content.fold("") { acc, s -> "$acc\n$s" },
            imageUrl = guide.picUrl,
            pageIndicator = index)
}
