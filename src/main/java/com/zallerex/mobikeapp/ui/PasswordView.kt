/*
 * Shows a fixed-length code as a row of equal-width cells backed by one inflated edit field. The
 * constructor reads styled attributes, inflates the layout and then builds one TextView per
 * password position. The edit field's text watcher and focus listener both lead into
 * updatePasswordText, which copies each typed character into its cell and moves the selected
 * background to the next empty cell. Callers read the value with getText and learn of length
 * changes through listener, which is called after the cells are refreshed.
 */
package com.zallerex.mobikeapp.ui

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.infrastructure.theme.R

/**
 * 密码输入框
 */
class PasswordView : LinearLayout, TextWatcher, View.OnFocusChangeListener {


    private var gridColor: Int = Color.BLACK
    private var textColor: Int = Color.WHITE
    private var textSize: Int = 30
    private var passwordLength: Int = 6
    private var placeholder: String = ""//占位符
    private val maskChar: String = "●"
    private lateinit var passwordEdit: AppCompatEditText
    private lateinit var passwordGroup: LinearLayout
    private val textViews: ArrayList<TextView> = ArrayList()
    private var lineWidth = 0    // lineWidth in px
    private var lineColor = 0
    private var selectedBackground: Int = 0
    private var unselectedBackground: Int = 0
    var listener: OnLengthChangedListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // All attributes are read before setupViews runs, since the cells it builds take their
        // count, size and colours from these fields.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZallerexPasswordView)
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.ZallerexPasswordView_zallerexLineWidth, 0)
        textSize = typedArray.getDimensionPixelOffset(R.styleable.ZallerexPasswordView_zallerexTextSize, 30)
        // The attribute arrives in pixels and is converted to sp because setupViews passes it to
        // setTextSize, which takes sp; for example, 60 px at a scaled density of 2.0 gives 30.
        textSize = pxToSp(context, textSize.toFloat())
        gridColor = typedArray.getColor(R.styleable.ZallerexPasswordView_zallerexGridColor, Color.BLACK)
        lineColor = typedArray.getColor(R.styleable.ZallerexPasswordView_zallerexLineColor, 0)
        textColor = typedArray.getColor(R.styleable.ZallerexPasswordView_zallerexTextColor, Color.WHITE)
        passwordLength = typedArray.getInteger(R.styleable.ZallerexPasswordView_zallerexPasswordLength, 6)
        // A resource id of 0 means no drawable, and updateBackground then leaves the cell's plain
        // gridColor background in place.
        selectedBackground = typedArray.getResourceId(R.styleable.ZallerexPasswordView_zallerexTextSelectedBG, 0)
        unselectedBackground = typedArray.getResourceId(R.styleable.ZallerexPasswordView_zallerexTextUnSelectedBG, 0)
        typedArray.recycle()
        val inflate = LayoutInflater.from(context).inflate(R.layout.zallerex_password_view, this)
        // The inflated layout must contain both ids, or the non-null assertions throw during
        // construction.
        passwordEdit = inflate.findViewById(R.id.zallerex_password_edit)!!
        passwordGroup = inflate.findViewById(R.id.zallerex_password_group)!!
        setupViews()
    }

    private fun setupViews() {
        // One cell is built per password position, and textViews and passwordGroup's children end
        // up in the same order, so updatePasswordText can address a cell through either.
        for (i in 0 until passwordLength) {
            val textView: TextView = TextView(context)
            textView.setBackgroundColor(gridColor)
            // Cells start unselected, and the selected look appears only once the field gains
            // focus or its text changes.
            updateBackground(textView, false)
            textView.gravity = Gravity.CENTER
            textView.setTextSize(textSize.toFloat())
            textView.setIncludeFontPadding(false)
            textView.setTextColor(textColor)//设置字体颜色
            if (i == 0) {
                // 第一格不加左边距
                textView.layoutParams = createChildLayoutParams(true)
            } else
                textView.layoutParams = createChildLayoutParams(false)
            textViews.add(textView)
            passwordGroup.addView(textView)
        }
        passwordEdit.addTextChangedListener(this)
        passwordEdit.onFocusChangeListener = this
        // Capping input at passwordLength keeps every text index within textViews, which
        // updatePasswordText relies on when it indexes cells by character position.
        passwordEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(passwordLength))
    }

    private fun createChildLayoutParams(firstChild: Boolean): LayoutParams {
        // Zero width with weight 1 gives every cell an equal share of the row, and the left margin
        // on all but the first cell leaves a lineWidth gap between neighbours.
        val childLayoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
        if (!firstChild) {
            childLayoutParams.leftMargin = lineWidth
        }
        childLayoutParams.gravity = Gravity.CENTER_VERTICAL
        return childLayoutParams
    }

    fun setInputType(inputType: Int) {
        passwordEdit.inputType = inputType
    }

    fun getText(): String {
        return passwordEdit.text.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        updatePasswordText()
        // The listener is called after the cells are refreshed, and it receives 0 when the
        // editable is null.
        listener?.onLengthChanged(s?.length ?: 0)
    }

    /**
     * With passwordLength 6 and two characters typed, cells 0 and 1 show those characters
     * unselected, cell 2 is cleared and selected, cell 3 is set unselected, and cells 4 and 5 are
     * left alone.
     */
    private fun updatePasswordText() {
        val length = passwordEdit.text?.length ?: 0// 输入框的文本长度
        val text = passwordEdit.text.toString()
        for (i in 0 until passwordLength) {
            if (i < length) {
                textViews[i].text = text[i].toString()
                val textView = passwordGroup.getChildAt(i)
                updateBackground(textView, false)
            } else if (i == length) {
                textViews[i].text = ""
                val textView = passwordGroup.getChildAt(i)
                updateBackground(textView, true)
            } else if (i == length + 1) {
                // Only the cell just after the cursor is reset, which covers a single-character
                // deletion where that cell held the selection.
                val textView = passwordGroup.getChildAt(i)
                updateBackground(textView, false)
            }
        }
        // 输入长度达到密码长度时，选中最后一格
        if (length == passwordLength) {
            // When all positions are filled, the loop never reaches i == length, so the last cell
            // is selected here instead.
            val textView = passwordGroup.getChildAt(length - 1)
            updateBackground(textView, true)
        }
    }

    /**
     * 更新背景
     */
    private fun updateBackground(v: View, isSelected: Boolean) {
        // When the matching resource id is 0, nothing changes and the view keeps whatever
        // background it last had.
        if (isSelected && selectedBackground != 0) {
            v.setBackgroundResource(selectedBackground)
        } else if (!isSelected && unselectedBackground != 0) {
            v.setBackgroundResource(unselectedBackground)
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Gaining focus refreshes the cells so the selected cell shows, while losing focus changes
        // nothing.
        if (hasFocus)
            updatePasswordText()
    }

    interface OnLengthChangedListener {
        fun onLengthChanged(length: Int)
    }
    fun getEditText():EditText{
        return  passwordEdit
    }
    /**
     * The result is px divided by scaledDensity, plus 0.5, then truncated, which rounds half up.
     */
    private fun pxToSp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        return (px / scale + 0.5f).toInt()
    }
}
