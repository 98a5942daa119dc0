/*
 * Lists issue options as checkboxes and keeps the ids of the checked ones. Each item is an (id,
 * name) pair. getView ties a row's checkbox to selectedIds, adding or removing that id on every
 * toggle and passing it to the optional listener. joinSelectedIds then sorts the collected ids and
 * joins them with commas, so checking 7, then 2, then 5 yields "2,5,7".
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zallerex.mobikeapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件描述：问题选择列表的适配器
 */
public class IssueSelectAdapter extends BaseAdapter {
    private Context context;

    private OnIssueSelectedListener listener;

    /**
     * getSelectedIds returns this list itself, so callers see later toggles and also the in-place
     * sort done by joinSelectedIds.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private List<Pair<Integer, String>> items; // first:id, second: issue name

    public IssueSelectAdapter(Context context, List<Pair<Integer, String>> items) {
        this.context = context;
        this.items = items;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getCount() {
        // A null item list gives zero rows, so getView is never asked for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if the item list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_issue_child, null);
        }

        Pair<Integer, String> item = (Pair<Integer, String>) getItem(position);
        CheckBox childIssueCbx = (CheckBox) convertView.findViewById(R.id.child_issue_cbx);
        // The listener is set again on every bind, so a recycled checkbox reports the id of its
        // current position. The checked state is restored from selectedIds before the listener is set.
        childIssueCbx.setOnCheckedChangeListener(null);
        childIssueCbx.setChecked(selectedIds.contains(items.get(position).first));
        childIssueCbx.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Integer id = items.get(position).first;
            if (isChecked) {
                selectedIds.add(id);
            } else {
                // id is an Integer, so remove(Object) drops the matching value rather than the
                // element at that index.
                selectedIds.remove(id);
            }

            if (listener != null) {
                listener.onIssueSelected(id);
            }
        });

        if (item != null) {
            childIssueCbx.setText(item.second);
        }
        return convertView;
    }

    public String joinSelectedIds() {
        // Sorts ascending in place before joining, so the string is in id order rather than in the
        // order the boxes were checked.
        Collections.sort(selectedIds, (lhs, rhs) -> lhs > rhs ? 1 : -1);
        return TextUtils.join(",", selectedIds);
    }

    public void setListener(OnIssueSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnIssueSelectedListener {
        void onIssueSelected(int id);
    }
}
