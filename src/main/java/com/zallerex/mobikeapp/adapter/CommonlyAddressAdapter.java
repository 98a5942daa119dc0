/*
 * Feeds a list view with saved addresses: updateAddresses replaces the adapter's own list and
 * triggers a redraw, and getView fills each row through a view holder kept in the row's tag. How a
 * row looks depends on a shared tab cache. In single-tab mode each row shows its own title and
 * content; otherwise the first two rows are labelled as home and company, and the address title
 * becomes the content line.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.data.CarTabInfoCache;
import com.zallerex.mobikeapp.model.data.CommonlyAddress;

import java.util.ArrayList;
import java.util.List;

public class CommonlyAddressAdapter extends BaseAdapter {
	
	/**
	 * Owned by the adapter: callers' lists are copied in, so later changes to a caller's list do
	 * not show until the next update.
	 */
	private List<CommonlyAddress> addresses = new ArrayList<CommonlyAddress>();
	private Context context;
	@Override
	public Object getItem(int position) {
		return getAddress(position);
	}

	public CommonlyAddressAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Clears first and then copies, so the result holds exactly the new entries. A null argument
	 * throws from addAll after the old entries are already gone.
	 */
	public void updateAddresses(List<CommonlyAddress> addresses) {
		if (this.addresses.size() > 0) {
			this.addresses.clear();
		}
		this.addresses.addAll(addresses);
		notifyDataSetChanged();
	}
	
	public CommonlyAddress getAddress(int position) {
		return addresses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		// A fresh row is inflated and given a holder in its tag; a recycled row reuses that
		// holder, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_commonly_address_layout, null);
			holder = new AddressViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		CommonlyAddress address = addresses.get(position);
        CarTabInfoCache instance = CarTabInfoCache.getInstance(context.getApplicationContext());
		if (instance.isSingleTab()) {
            holder.contentText.setText(TextUtils.isEmpty(address.content) ? "" : address.content);
            holder.titleText.setText(address.title);
            // A positive position marks the address as starred; zero or a negative value leaves
            // the star unselected.
            if(address.position > 0){
                holder.starView.setSelected(true);
            }else{
                holder.starView.setSelected(false);
            }
        } else {
            // Only rows 0 and 1 get the home and company icon and label.
            if (position == 0) {
                holder.starView.setImageResource(R.drawable.address_home_selector);
                holder.titleText.setText(context.getString(R.string.ridehailing_search_home));
            } else if (position == 1) {
                holder.starView.setImageResource(R.drawable.address_company_selector);
                holder.titleText.setText(context.getString(R.string.ridehailing_search_job));
            }
            holder.contentText.setText(address.title);

            if(address.position > 0){
                holder.starView.setSelected(true);
            }else{
                holder.starView.setSelected(false);
            }
		}
		return convertView;
	}

	/**
	 * Caches the three child views of one row so that getView can skip repeated lookups.
	 */
	static class AddressViewHolder {
		View itemView;
		TextView contentText;
		TextView titleText;
		ImageView starView;

		public AddressViewHolder(View view) {
			this.itemView = view;
			contentText = ((TextView)view.findViewById(com.synovia.yi.R.id.content));
			titleText = ((TextView)view.findViewById(R.id.title));
			starView = ((ImageView)view.findViewById(R.id.star));
		}
	}
}
