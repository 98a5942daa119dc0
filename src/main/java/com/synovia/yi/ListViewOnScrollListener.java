/*
 * Loads older chat history when the user scrolls to the top, and tracks whether the chat view is
 * near its bottom. When a drag starts with the first row visible, it hides the unread-count label,
 * shows a spinner, and half a second later prepends up to ten earlier messages to the list passed
 * in, then refreshes the adapter. onScroll separately records whether the last visible row is
 * within five rows of the end, and getScrollBottom exposes that flag.
 */
package com.synovia.yi;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synovia.yi.adapter.ChatMessageAdapter;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.manager.YIMessage;

import java.util.ArrayList;
import java.util.List;

public class ListViewOnScrollListener implements OnScrollListener {

	private ChatMessageAdapter chatListAdapter;
	private ProgressBar progressBar;
	private ListView lv_chat;
	private TextView tv_noRedMsgNum;
	private List<YINewsBean> list;
	// 最后可见位置距离列表末尾不超过该条数时视为在底部
	private final int OVER_NUMBER_NO_TO_BOTTOM = 5;

	public ListViewOnScrollListener(ChatMessageAdapter chatListAdapter, ProgressBar progressBar, ListView lv_chat,
			TextView tv_noRedMsgNum, List<YINewsBean> list) {
		super();
		this.chatListAdapter = chatListAdapter;
		this.progressBar = progressBar;
		this.lv_chat = lv_chat;
		this.tv_noRedMsgNum = tv_noRedMsgNum;
		this.list = list;
	}

	private boolean wheatherIsQueryHistory = false;

	private int pageSize = 1;

	private boolean isScrollBottom = true;
	private boolean mIsQuery = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lv_chat.getFirstVisiblePosition() == 0) {
			if (tv_noRedMsgNum.getVisibility() == View.VISIBLE) {
				tv_noRedMsgNum.setVisibility(View.GONE);
			}

			if (mIsQuery) {// 正在查询或已无更多历史数据时不再查询
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// The no-argument Handler binds to the calling thread's looper, here the UI
				// thread, so the query and view updates run there.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						queryWithSqlite();
					}
				}, 500);
			}
		}
	}

	private void queryWithSqlite() {
		// Set before querying and cleared only when rows come back, so an empty result blocks any
		// further loads for this listener.
		mIsQuery = true;
		pageSize++;
		// Uses the oldest held message as the anchor, so the list must not be empty here.
		ArrayList<YINewsBean> olderMessage = YIMessage.getInstance().getMessageByMessageId(list.get(0).getMessageId(),
				10);
		if (olderMessage.size() == 0) {// 没有查询到更多记录
											
			progressBar.setVisibility(View.GONE);
		} else {

			progressBar.setVisibility(View.GONE);
			list.addAll(0, olderMessage);
			chatListAdapter.notifyDataSetChanged();
			// Selecting the newest prepended row keeps the user near their old position, e.g. ten
			// loaded gives row 9.
			lv_chat.setSelection(olderMessage.size() - 1);
			mIsQuery = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 30 items, last visible 20 gives 10 > 5, so not at the bottom, while last visible 26
		// gives 4, so at the bottom.
		if (totalItemCount - lv_chat.getLastVisiblePosition() > OVER_NUMBER_NO_TO_BOTTOM) {
			isScrollBottom = false;
		} else {
			isScrollBottom = true;
		}

	}

	public boolean getScrollBottom() {
		return isScrollBottom;
	}

}
