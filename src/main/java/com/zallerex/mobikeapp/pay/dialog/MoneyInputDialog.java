/*
 * A FrameLayout that inflates a money-input bottom-sheet layout into itself and holds min, max and
 * length-limit bounds plus a MoneySelectListener. Construction runs in a fixed order: the bounds
 * get their defaults, the layout is inflated, then initViews and initListeners run. Every other
 * method, including the plain getters and setters, is native.
 */
package com.zallerex.mobikeapp.pay.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.pay.R;

import java.util.HashMap;

import mt.protect.Installer;

public final class MoneyInputDialog extends FrameLayout {
    private HashMap viewCache;
    private int min;
    private int max;
    private int lengthLimit;
    private MoneySelectListener moneySelectListener;
    private View.OnClickListener clickListener;

    // Registers the native implementations of this class's methods.
    static {
        Installer.installClass(MoneyInputDialog.class, 1614807042);
    }

    /**
     * Both shorter constructors delegate to the three-argument one, passing null attributes and a
     * zero default style.
     */
    public MoneyInputDialog(Context context) {
        this(context, null);
    }

    public MoneyInputDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyInputDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults are min 2 and max 95; lengthLimit keeps Java's default of 0 until
        // setLengthLimit is called.
        this.min = 2;
        this.max = 95;
        this.clickListener = new InputClickListener();
        // attachToRoot is true, so the inflated views are added as children of this FrameLayout
        // rather than returned detached.
        LayoutInflater.from(context).inflate(R.layout.carpool_bottomsheet_input_money, (ViewGroup) this, true);
        this.initViews();
        this.initListeners();

    }

    public static final native int readIntState(MoneyInputDialog dialog);

    private final native void initViews();

    private final native void initListeners();

    public final native void refreshState();

    private final native int getInputMoney();

    private final native void submit();

    public final native int getLengthLimit();

    public final native void setLengthLimit(int lengthLimit);

    public final native int getMin();

    public final native void setMin(int value);

    public final native int getMax();

    public final native void setMax(int value);

    public final native MoneySelectListener getMoneySelectListener();

    public final native void setMoneySelectListener(MoneySelectListener value);

    public native View findChildView(int id);

    /**
     * Static nested class, so it holds no reference to an enclosing dialog; its onClick is native.
     */
    private static final class InputClickListener implements View.OnClickListener {
        static {
            Installer.installClass(InputClickListener.class, 4194306);
        }

        @Override
        public final native void onClick(View v);
    }
}
