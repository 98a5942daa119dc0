/*
 * Holds a fixed two-item array of pay methods and the index of the chosen one. Rows show as
 * checked text; the caller moves the check with setSelectedPos and reads the choice with
 * getPayMethod.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.util.AccountManager;

/**
 * Lists the ways to pay (Alipay, WeChat Pay), one of them chosen; the first at start.
 */
public class PayMethodAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The array order is the row order, so position 0 is the first method and the default choice.
     */
    private final AccountManager.PayMethod[] payMethods = {
            new AccountManager.PayMethod(AccountManager.PayApproach.ALI_PAY, R.string.pay_method_alipay),
            new AccountManager.PayMethod(AccountManager.PayApproach.WX_PAY, R.string.pay_method_wxpay)
    };
    private int selectedPos = 0;

    public PayMethodAdapter(Context context) {
        this.context = context;
    }

    /**
     * All rows are redrawn, so the old check clears and the new one shows. The index has to be 0
     * or 1, because getPayMethod indexes the array with it.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public AccountManager.PayMethod getPayMethod() {
        return payMethods[selectedPos];
    }

    @Override
    public int getCount() {
        return payMethods.length;
    }

    @Override
    public Object getItem(int position) {
        return payMethods[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the array never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only one row layout, so any recycled view can be reused as it is.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pay_method_item, null);
        }
        CheckedTextView nameView = (CheckedTextView) convertView.findViewById(R.id.pay_method_item_text);
        nameView.setText(payMethods[position].nameRes);
        // Set on every bind, so a recycled row drops the check it had at its old position.
        nameView.setChecked(selectedPos == position);
        return convertView;
    }
}
