/*
 * Binds the three views of a phone code row holder by id and clears them again on unbind.
 */
package com.zallerex.mobikeapp.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;

public class PhoneCodeAdapter$PhoneCodeViewHolder_ViewBinding implements Unbinder {
  private PhoneCodeAdapter.PhoneCodeViewHolder target;

  public PhoneCodeAdapter$PhoneCodeViewHolder_ViewBinding(
      PhoneCodeAdapter.PhoneCodeViewHolder target, View source) {
    this.target = target;

    // Letter and number are required: a missing id or wrong view type makes findRequiredViewAsType
    // fail with the field name in its message.
    target.letter = Utils.findRequiredViewAsType(source, R.id.tv_item_phone_number_letter, "field 'letter'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.tv_item_phone_number, "field 'number'", TextView.class);
    // The divider is looked up without that check, so a layout lacking it leaves line null.
    target.line = source.findViewById(R.id.divider_item_phone_number);
  }

  @Override
  public void unbind() {
    PhoneCodeAdapter.PhoneCodeViewHolder target = this.target;
    // A second unbind returns here, since target was cleared by the first.
    if (target == null) {
      return;
    }
    this.target = null;

    target.letter = null;
    target.number = null;
    target.line = null;
  }

}
