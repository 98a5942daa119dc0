/*
 * View extensions for this sheet's content. Each read searches the receiver's subtree for the id
 * and throws through !! when the id is absent, so read them only on a view inflated from this
 * layout.
 */
package kotlinx.android.synthetic.main.bottomsheet_common.view

import android.view.View
import android.widget.Button
import com.zallerex.mobikeapp.R

/**
 * The views of layout bottomsheet_common that its views name directly, looked up by id.
 */
val View.carpool_bottomsheet_common_item1: Button
    get() = findViewById<Button>(R.id.carpool_bottomsheet_common_item1)!!

val View.carpool_bottomsheet_common_item2: Button
    get() = findViewById<Button>(R.id.carpool_bottomsheet_common_item2)!!

val View.carpool_bottomsheet_common_item3: Button
    get() = findViewById<Button>(R.id.carpool_bottomsheet_common_item3)!!

val View.carpool_bottomsheet_common_item4: Button
    get() = findViewById<Button>(R.id.carpool_bottomsheet_common_item4)!!

val View.carpool_bottomsheet_common_button: Button
    get() = findViewById<Button>(R.id.carpool_bottomsheet_common_button)!!

/**
 * Only the cancel entry is a plain View, so it offers View members such as click listeners but no
 * Button text methods.
 */
val View.carpool_bottomsheet_cancel: View
    get() = findViewById<View>(R.id.carpool_bottomsheet_cancel)!!
