/*
 * Lists phone codes in a RecyclerView where positions named in letterPositions are letter header
 * rows and all other positions are clickable code rows. getItemViewType decides the row kind,
 * createHolder inflates the matching layout, and bindHolder fills it. Taps on a code report its
 * adapter position to OnCodeClickListener. Both lists index the same positions, with headers
 * stored as entries of phoneCodes.
 */
package com.zallerex.mobikeapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallerex.mobikeapp.R;

import java.util.List;

public class PhoneCodeAdapter extends RecyclerView.Adapter {

  private List<String> phoneCodes;
  private List<Integer> letterPositions;
  private PhoneCodeAdapter.OnCodeClickListener clickListener;

  public PhoneCodeAdapter(List<String> phoneCodes, List<Integer> letterPositions,
      OnCodeClickListener onCodeClickListener) {
    this.phoneCodes = phoneCodes;
    this.letterPositions = letterPositions;
    this.clickListener = onCodeClickListener;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((PhoneCodeViewHolder)holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public PhoneCodeViewHolder createHolder(ViewGroup parent, int viewType){
    final View itemView = LayoutInflater.from(parent.getContext())
        .inflate(viewType == 1 ? R.layout.item_phone_code_letter : R.layout.item_phone_code, parent, false);
    return new PhoneCodeViewHolder(itemView);
  }

  public void bindHolder(PhoneCodeAdapter.PhoneCodeViewHolder holder, int position){
    int itemType = getItemViewType(position);
    String string = phoneCodes.get(position);
    if(itemType == 1){
      holder.letter.setText(string);
    } else {
      // The position is kept as the view's tag at bind time and read back in the click handler, so
      // the listener gets the row's bound position.
      holder.number.setTag(position);
      holder.number.setText(string);
      holder.number.setOnClickListener(_view ->{
        if(clickListener != null){
          clickListener.onCodeClick((int)_view.getTag());
        }
      });
      // hide the divider above the next letter header
      holder.line.setVisibility(getItemViewType(position+1) == 1 ? View.GONE : View.VISIBLE);
    }
  }

  @Override public int getItemCount() {
    // Header rows are counted too, since they are entries of phoneCodes.
    return phoneCodes.size();
  }

  @Override public int getItemViewType(int position) {
    // A linear search of letterPositions on every call: 1 marks a header, 0 a code row.
    return letterPositions.contains(position) ? 1 : 0;
  }

  public static class PhoneCodeViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_item_phone_number_letter) public TextView letter;
    @BindView(R.id.tv_item_phone_number) public TextView number;
    @BindView(R.id.divider_item_phone_number) public View line;

    public PhoneCodeViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public interface OnCodeClickListener{
    void onCodeClick(int position);
  }
}
