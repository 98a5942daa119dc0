/*
 * The code lives in the EditText's own text. A TextWatcher reports every change, and the box
 * drawing, the completeness check and the full value all read that text. Setup is a chain of
 * setters that return the view, and several depend on order: setMaskLength before mask and
 * refresh, setPasswordMode before setNumberInput, and setAutoFocus before the view is attached.
 * release detaches the watcher and drops every listener when the page goes away.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.meituan.android.yoda.interfaces.EventCallback;
import com.meituan.android.yoda.interfaces.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A code input of a fixed length: it tells its listeners each change of the text and whether the
 * code is complete, can hide the code and take digits only, and can refuse copy and paste. Given
 * a box size it draws one framed box per character (style 1: a box each, 0: one underline each)
 * instead of the plain text line. Masked, it asks only for the hidden part of a value whose start
 * and end are known (shown around it) and reports whether that part is complete; the full value
 * is the prefix, the typed part and the suffix.
 */
public class TextInputView extends BaseEditText {

    /**
     * 0 means no length was set. The code then never counts as complete, and onDraw falls back to
     * the plain text line.
     */
    private int maxLength;
    private boolean autoFocus;
    private EventListener<Boolean> completeListener;
    private EventListener<String> inputListener;
    private EventCallback keyEnterListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint charPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float boxSize;
    private float boxSpacing;
    private int frameStyle;
    /**
     * Never null, so getFullStr and the hint can join prefix and suffix without checks.
     */
    private String prefix = "";
    private String suffix = "";
    /**
     * The number of hidden characters to type. 0 turns off mask, the starred hint and the done-key
     * clear callback.
     */
    private int maskLength;
    private boolean showSuccess;
    private EventListener<Boolean> validityListener;
    private EventCallback clearListener;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text is reported first, then completeness, to the complete
            // listener before the validity listener.
            if (inputListener != null) {
                inputListener.onEvent(s.toString());
            }
            // With maxLength 6, "1234" gives false and "123456" gives true; deleting a character
            // after that sends false again.
            boolean complete = maxLength > 0 && s.length() == maxLength;
            if (completeListener != null) {
                completeListener.onEvent(complete);
            }
            if (validityListener != null) {
                validityListener.onEvent(complete);
            }
            if (showSuccess) {
                // The end drawable is the platform's checked box once the code is complete, and it
                // is removed (0) otherwise.
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, complete ? android.R.drawable.checkbox_on_background : 0, 0);
            }
        }
    };

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(watcher);
        framePaint.setStyle(Paint.Style.STROKE);
        charPaint.setTextAlign(Paint.Align.CENTER);
        setOnEditorActionListener((view, actionId, event) -> {
            if (keyEnterListener != null) {
                keyEnterListener.onEvent();
            }
            // The clear listener fires only for a masked input whose typed part has exactly
            // maskLength characters.
            if (clearListener != null && maskLength > 0 && length() == maskLength) {
                clearListener.onEvent();
            }
            // Returning false leaves the action unhandled here, so the platform's default handling
            // for it still runs.
            return false;
        });
    }

    public TextInputView setFrameColor(int color) {
        framePaint.setColor(color);
        return this;
    }

    public TextInputView setCharColor(int color) {
        charPaint.setColor(color);
        return this;
    }

    public TextInputView setFrameWidth(float width) {
        framePaint.setStrokeWidth(width);
        return this;
    }

    public TextInputView setBoxSpacing(float spacing) {
        boxSpacing = spacing;
        return this;
    }

    public TextInputView setBoxSize(float size) {
        boxSize = size;
        return this;
    }

    public TextInputView setCharSize(float size) {
        charPaint.setTextSize(size);
        return this;
    }

    public TextInputView setFrameStyle(int style) {
        frameStyle = style;
        return this;
    }

    public TextInputView setKeyboardType(int inputType) {
        setInputType(inputType);
        return this;
    }

    /** The end of an ID number: digits and X, shown in capitals. */
    public TextInputView setIdCardMode() {
        // Keeps the filters already set, such as a length limit, and adds AllCaps after them,
        // which turns a typed x into X.
        InputFilter[] filters = getFilters();
        InputFilter[] withCaps = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withCaps, 0, filters.length);
        withCaps[filters.length] = new InputFilter.AllCaps();
        setFilters(withCaps);
        return this;
    }

    public TextInputView setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        return this;
    }

    public TextInputView setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
        return this;
    }

    public TextInputView setMaskLength(int length) {
        maskLength = length;
        return this;
    }

    /** Asks only for the hidden part: as many characters as the mask is long. */
    public TextInputView mask() {
        if (maskLength > 0) {
            // With maskLength 0, mask leaves the current limit alone, so setMaskLength must be
            // called first.
            setMaxLength(maskLength);
        }
        return this;
    }

    /** Shows the known start and end around the part to type. */
    public TextInputView refresh() {
        StringBuilder hint = new StringBuilder(prefix);
        for (int i = 0; i < maskLength; i++) {
            hint.append('*');
        }
        // A prefix of "138", maskLength 4 and a suffix of "5678" give the hint "138****5678".
        setHint(hint.append(suffix));
        // Clearing the text runs the watcher, so the listeners hear "" and false right away.
        setText("");
        return this;
    }

    /** Marks the input once the part typed is complete. */
    public TextInputView setShowSuccess(boolean showSuccess) {
        this.showSuccess = showSuccess;
        return this;
    }

    public TextInputView setOnValidityListener(EventListener<Boolean> listener) {
        this.validityListener = listener;
        return this;
    }

    /** Hears the keyboard's done key on a complete masked input. */
    public TextInputView setOnClearListener(EventCallback listener) {
        this.clearListener = listener;
        return this;
    }

    /** Hears the keyboard's enter (done) key. */
    public TextInputView setOnKeyEnterListener(EventCallback listener) {
        this.keyEnterListener = listener;
        return this;
    }

    public TextInputView setMaxLength(int length) {
        maxLength = length;
        List<InputFilter> filters = new ArrayList<>();
        // Every existing LengthFilter is dropped and the other filters are kept. Repeated calls
        // therefore leave one limit, the last one, and an AllCaps filter survives.
        for (InputFilter filter : getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(length));
        setFilters(filters.toArray(new InputFilter[0]));
        return this;
    }

    public TextInputView setPasswordMode() {
        // The OR keeps the current class and flags and adds the hidden variation.
        setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    public TextInputView setNumberInput() {
        // The setInputType call replaces the whole type, so whether the code was hidden is read
        // first and carried over as the number password variation.
        boolean password = (getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
        setInputType(InputType.TYPE_CLASS_NUMBER | (password ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        return this;
    }

    /** No long-press menu and no selection actions, so the code can't be copied or pasted. */
    public TextInputView disableCopyPaste() {
        setLongClickable(false);
        setTextIsSelectable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Refusing to create the action mode means no cut, copy or paste bar appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        return this;
    }

    public TextInputView setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public TextInputView setOnCompleteListener(EventListener<Boolean> listener) {
        this.completeListener = listener;
        return this;
    }

    public TextInputView setOnInputListener(EventListener<String> listener) {
        this.inputListener = listener;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFocus) {
            // Focus is requested on attach, so setAutoFocus only has an effect if called before
            // the view joins a window.
            requestFocus();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Boxes need both a box size and a length; without either, the EditText draws as usual.
        if (boxSize <= 0 || maxLength <= 0) {
            super.onDraw(canvas);
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        // Either password variation shows the characters as bullets in the boxes.
        boolean hidden = (getInputType() & (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) != 0;
        // Boxes are centred vertically in the view.
        float top = (getHeight() - boxSize) / 2f;
        Paint.FontMetrics metrics = charPaint.getFontMetrics();
        for (int i = 0; i < maxLength; i++) {
            // Padding 0, box size 40 and spacing 10 put the boxes' left edges at 0, 50, 100 and so
            // on.
            float left = getPaddingLeft() + i * (boxSize + boxSpacing);
            if (frameStyle == 1) {
                canvas.drawRect(left, top, left + boxSize, top + boxSize, framePaint);
            } else {
                // Any style other than 1 draws only the bottom edge of each box.
                canvas.drawLine(left, top + boxSize, left + boxSize, top + boxSize, framePaint);
            }
            if (i < text.length()) {
                String shown = hidden ? "\u2022" : String.valueOf(text.charAt(i));
                // The baseline is offset from the box centre by half of ascent plus descent, which
                // centres the character vertically; charPaint's centre alignment centres it across
                // the box.
                canvas.drawText(shown, left + boxSize / 2f, top + boxSize / 2f - (metrics.ascent + metrics.descent) / 2f, charPaint);
            }
        }
    }

    /** The value: the known prefix, what was typed and the known suffix. */
    public String getFullStr() {
        // For example, "138" + "1234" + "5678" gives "13812345678".
        return prefix + (getText() == null ? "" : getText().toString()) + suffix;
    }

    public void clear() {
        setText("");
    }

    /** Stops telling the page of changes, once its views go. */
    public void release() {
        // The editor action listener stays set, but with its listeners null it does nothing.
        removeTextChangedListener(watcher);
        completeListener = null;
        inputListener = null;
        keyEnterListener = null;
        validityListener = null;
        clearListener = null;
    }
}
