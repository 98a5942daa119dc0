/*
 * A FrameLayout, not a dialog window, for picking an amount: init inflates a bottom-sheet layout,
 * sets the title and four button labels (5, 10 and 15 with the user's currency unit, then an
 * 'other' entry) and calls setupClickListeners. That call, setTitle, setItemSelect and each item
 * listener's onClick are natives bound via Installer.installClass when their class is initialized.
 */
package com.zallerex.mobikeapp.pay.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zallerex.mobikeapp.pay.R
import com.zallerex.mobikeapp.util.UserPreferences
import mt.protect.Installer

class MoneySelectDialog(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The secondary constructors supply no attributes and defStyle 0; the two-argument one is the
     * form LayoutInflater uses when the view appears in XML.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object {
        init {
            // Registers the native implementations of this class
            Installer.installClass(MoneySelectDialog::class.java, 1077936131)
        }
    }

    private var selectedItem = -1
    /**
     * This is not a constructor parameter, so it stays null until the owner assigns it after
     * construction.
     */
    var moneySelectListener: MoneySelectListener? = null

    external fun setTitle(title: String)

    private external fun setupClickListeners()

    /**
     * Each item listener holds the view it belongs to, so its native onClick can act on that
     * MoneySelectDialog.
     */
    private class ItemOneClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemOneClickListener::class.java, -2143289342)
            }
        }

        override external fun onClick(item: View)
    }

    private class ItemTwoClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemTwoClickListener::class.java, -1606418430)
            }
        }

        override external fun onClick(item: View)
    }

    private class ItemThreeClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemThreeClickListener::class.java, -1069547518)
            }
        }

        override external fun onClick(item: View)
    }

    private class ItemFourClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemFourClickListener::class.java, -532676606)
            }
        }

        override external fun onClick(item: View)
    }

    private class ItemFiveClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemFiveClickListener::class.java, 4194307)
            }
        }

        override external fun onClick(item: View)
    }

    private class ItemSixClickListener(private val dialog: MoneySelectDialog) : View.OnClickListener {
        companion object {
            init {
                Installer.installClass(ItemSixClickListener::class.java, 541065219)
            }
        }

        override external fun onClick(item: View)
    }

    private external fun setItemSelect(position: Int)

    /**
     * Runs after selectedItem and moneySelectListener are initialized, since Kotlin runs property
     * initializers and init blocks in declaration order.
     */
    init {
        // attachToRoot set to true makes the inflated views children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.bottomsheet_common, this, true)
        // The !! throws NullPointerException if the inflated layout lacks this id, which fails
        // construction of the view.
        val title = findViewById<TextView>(R.id.carpool_bottomsheet_common_title)!!

        title.setText(context?.getString(R.string.carpool_bottomsheet_money))
        val text1 = findViewById<Button>(R.id.carpool_bottomsheet_common_item1)!!
        // The unit is appended straight after the digits, so a unit of "$" gives "5$" with no
        // space.
        text1.setText("5"+UserPreferences.getInstance().currency.unit)
        val text2 = findViewById<Button>(R.id.carpool_bottomsheet_common_item2)!!
        text2.setText("10"+UserPreferences.getInstance().currency.unit)
        val text3 = findViewById<Button>(R.id.carpool_bottomsheet_common_item3)!!
        text3.setText("15"+UserPreferences.getInstance().currency.unit)
        val text4 = findViewById<Button>(R.id.carpool_bottomsheet_common_item4)!!
        text4.setText(context.getString(R.string.carpool_bottomsheet_money_other))
        // Called last, once the layout is inflated and every label is set.
        setupClickListeners()
    }
}
