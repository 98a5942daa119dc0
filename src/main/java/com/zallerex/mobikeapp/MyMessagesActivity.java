/*
 * Shows the user's messages in a pull-to-refresh list, fetched from ApiClient ten at a time with
 * the id of the last loaded message as the paging cursor. A pull from the top runs
 * refreshMessages, which resets the cursor and replaces the list, and a pull from the bottom runs
 * loadMoreMessages, which appends the next page after the cursor. The messages list and
 * lastMessageId are shared by both loads, by MessageAdapter and by the click listener, so each
 * load ends with notifyDataSetChanged. A tap on a message that has a uri opens it in the web
 * screen.
 */
package com.zallerex.mobikeapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.data.MessageDataInfo;
import com.zallerex.mobikeapp.data.MessageDataInfo.MessageData;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.widget.EmptyView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyMessagesActivity extends BaseActivity {

    SwipyRefreshLayout refreshLayout;

    /**
     * Paging cursor: the id of the last message in the list, 0 before any load. While it is 0,
     * loadMoreMessages only stops the spinner, so paging can start only after a refresh has
     * returned at least one message.
     */
    long lastMessageId = 0;
    MessageAdapter adapter = null;
    /**
     * Rows read by the adapter and the click listener. A refresh swaps in the server's list and a
     * load-more appends to it; each change is followed by notifyDataSetChanged.
     */
    List<MessageData> messages = new ArrayList<MessageData>();
    /**
     * Read from the intent before initViews runs, because initViews uses it to pick the empty-list
     * text.
     */
    private boolean newMessageNotify = false;

    /**
     * Size of a row's title image, computed once in initViews and applied to every row that has an
     * image.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_messages);
        Intent intent = getIntent();
        if (intent != null) {
            newMessageNotify = intent.getBooleanExtra("new_message_notify", false);
        }
        // initViews must run before the spinner is set and before the first load, since both use
        // refreshLayout.
        initViews();
        // Shows the spinner before the first load. The load callbacks clear it, or it is cleared
        // at once when offline.
        refreshLayout.setRefreshing(true);
        refreshMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.my_messages_listview);
        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyImg(R.drawable.no_message_img);
        // Started with new_message_notify true, an empty list shows the new_message_obsolete text
        // instead of the usual empty hint.
        if (newMessageNotify) {
            emptyView.setEmptyText(R.string.new_message_obsolete);
        } else {
            emptyView.setEmptyText(R.string.empty_message_hint);
        }
        listView.setEmptyView(emptyView);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_messages_swipy_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top reloads from the start; a pull from any other direction asks
                // for the page after lastMessageId.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshMessages();
                } else {
                    loadMoreMessages();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes messages directly, matching the adapter's rows; a message
                // with an empty uri does nothing on tap.
                MessageData msgData = messages.get(position);
                if (!TextUtils.isEmpty(msgData.uri)) {
                    AppUtils.startWebActivity(MyMessagesActivity.this, msgData.uri, msgData.title);
                }
            }
        });

        adapter = new MessageAdapter();
        // compute item image params
        itemWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 20.0f);
        // Height is 40% of the width, rounded to nearest: 1020 * 0.4 + 0.5 = 408.5, cast down to
        // 408.
        itemHeight = (int) (itemWidth * 0.4f + 0.5);
        listView.setAdapter(adapter);
    }

    /**
     * A refresh resets the cursor to 0 and replaces the whole list. When offline, nothing is
     * requested and the spinner is just stopped.
     */
    final void refreshMessages() {
        // The cursor is reset only when a request is sent, so an offline pull keeps the current
        // list and cursor.
        if (AppUtils.isNetworkAvailable(this)) {
            lastMessageId = 0;
            ApiClient.getInstance().loadMessages(lastMessageId, 10, new TaskCallback<MessageDataInfo>() {
                @Override
                public void onTaskSuccess(TaskResponse<MessageDataInfo> tasks) {
                    // The spinner is stopped on every answer before success is checked, so a
                    // failed load does not leave it spinning.
                    refreshLayout.setRefreshing(false);
                    if (tasks.isSuccessful()) {
                        MessageDataInfo info = tasks.getResult();
                        if (info.isSuccessful()) {
                            // The list becomes the server's records and the cursor the last
                            // record's id: a page with ids 90 down to 81 sets lastMessageId to 81,
                            // and the next pull from the bottom asks loadMessages(81, 10).
                            messages = info.data.records;
                            if (!messages.isEmpty()) {
                                lastMessageId = messages.get(messages.size() - 1).id;
                            }
                            adapter.notifyDataSetChanged();
                        } else if (info.result == ApiResult.RESULT_ERR) {
                            // Only a RESULT_ERR answer shows a toast with the server's errMsg; a
                            // failed task or any other result shows nothing.
                            AppUtils.showToast(MyMessagesActivity.this, getString(R.string.get_messages_err_hint) + info.errMsg);
                        }
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    final void loadMoreMessages() {
        // A cursor of 0 means no refresh has yet brought any message, so nothing is asked and the
        // spinner is stopped.
        if (lastMessageId > 0) {
            if (AppUtils.isNetworkAvailable(this)) {
                ApiClient.getInstance().loadMessages(lastMessageId, 10, new TaskCallback<MessageDataInfo>() {
                    @Override
                    public void onTaskSuccess(TaskResponse<MessageDataInfo> tasks) {
                        refreshLayout.setRefreshing(false);
                        if (tasks.isSuccessful()) {
                            MessageDataInfo info = tasks.getResult();
                            if (info.isSuccessful()) {
                                // The new page is appended and the cursor moves to its last id; an
                                // empty page leaves the cursor on the previous last message.
                                messages.addAll(info.data.records);
                                if (!messages.isEmpty()) {
                                    lastMessageId = messages.get(messages.size() - 1).id;
                                }
                                adapter.notifyDataSetChanged();
                            } else if (info.result == ApiResult.RESULT_ERR) {
                                AppUtils.showToast(MyMessagesActivity.this, getString(R.string.get_messages_err_hint) + info.errMsg);
                            }
                        }
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private class ViewHolder {
        ImageView titleImage;
        TextView dateText;
        TextView titleText;
        TextView bodyText;
    }

    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int pos) {
            return messages.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Item ids are just positions.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is recycled; its views are looked up once and
            // kept in a ViewHolder in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyMessagesActivity.this).inflate(R.layout.my_message_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleImage = (ImageView) convertView.findViewById(R.id.my_message_title_img);
                holder.dateText = (TextView) convertView.findViewById(R.id.my_message_item_date);
                holder.titleText = (TextView) convertView.findViewById(R.id.my_message_item_title_text);
                holder.bodyText = (TextView) convertView.findViewById(R.id.my_message_item_body_text);

                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            MessageData data = (MessageData) getItem(pos);
            // Both branches set the image's visibility, because a recycled row may have shown an
            // image for an earlier message.
            if (!TextUtils.isEmpty(data.image)) {
                // The image is 2 px narrower than itemWidth, centred, with a 1 px top margin, and
                // stretched to fill that box with FIT_XY.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth - 2, itemHeight);
                lp.setMargins(0, 1, 0, 0);
                lp.gravity = Gravity.CENTER;
                viewHolder.titleImage.setLayoutParams(lp);
                viewHolder.titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.titleImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.m.c(viewHolder.titleImage.getContext())
                        .a(data.image).a(viewHolder.titleImage);
            } else {
                viewHolder.titleImage.setVisibility(View.GONE);
            }
            viewHolder.dateText.setText(AppUtils.formatDate(data.timestamp));
            viewHolder.titleText.setText(data.title);
            viewHolder.bodyText.setText(data.body);
            return convertView;
        }
    }
}
