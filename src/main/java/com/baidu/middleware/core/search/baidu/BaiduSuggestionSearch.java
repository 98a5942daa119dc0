/*
 * Adapts the Baidu map SDK's suggestion search to the middleware's ISuggestionSearch interface.
 * The constructor creates the SDK searcher. requestSuggestion copies the keyword and city into an
 * SDK option and fires the request. An SDK callback then converts the reply into a middleware
 * SuggestionResult and hands it to the listener set through setOnGetSuggestionResultListener.
 * After destory the SDK searcher is null, and requestSuggestion throws until newInstance is called
 * again. The listener is read when the reply arrives, so a listener set after the request still
 * receives it.
 */
package com.baidu.middleware.core.search.baidu;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.ISuggestionSearch;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.core.util.baidu.BaiduLatLngUtil;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.SuggestionInfo;
import com.baidu.middleware.search.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class BaiduSuggestionSearch implements ISuggestionSearch {
	private SuggestionSearch mSdkSugSrch;
	private OnGetSuggestionResultListener mListener;
	private static final String TAG = BaiduSuggestionSearch.class.getSimpleName();

	@Override
	public void newInstance() {
		// Guarded so that repeated calls, including the one from the constructor, keep a single
		// SDK searcher.
		if (mSdkSugSrch == null) {
			mSdkSugSrch = SuggestionSearch.newInstance();
		}

	}

	public BaiduSuggestionSearch() {
		newInstance();
	}

	@Override
	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (option == null) {
			throw new IllegalArgumentException("option can not be null");
		}

		if (mSdkSugSrch == null) {
			throw new NullPointerException("must call newInstance at first");
		}
		// A new SDK callback is installed on every request and replaces the previous one; it is
		// the only route by which results reach mListener.
		mSdkSugSrch.setOnGetSuggestionResultListener(new com.baidu.mapapi.search.sug.OnGetSuggestionResultListener(){

			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				if (mListener == null) {
					WLog.d(TAG, "OnGetSuggestionResultListener is null");
					return;
				}
				// The result starts as NO_ERROR, so a null SDK reply is passed on with that state
				// and no suggestions.
				com.baidu.middleware.search.SuggestionResult suggestionResult =
						new com.baidu.middleware.search.SuggestionResult(ERRORNO.NO_ERROR);
				if (result != null) {
					HttpStateUtil.transMapSDKState(result.error, suggestionResult);
				}

				if (result == null) {
					mListener.onGetSuggestionResult(suggestionResult);
					return;
				}
				if (SearchResult.ERRORNO.NO_ERROR != result.error) {
					WLog.d(TAG, String.valueOf(result.error));
					HttpStateUtil.transMapSDKState(result.error, suggestionResult);
					mListener.onGetSuggestionResult(suggestionResult);
					return;
				}
				// A successful reply with no list is reported as RESULT_NOT_FOUND, while an empty
				// list gives a result with an empty suggestion list.
				List<SuggestionResult.SuggestionInfo> infoList = result.getAllSuggestions();
				if (infoList == null) {
					suggestionResult.setError(ERRORNO.RESULT_NOT_FOUND);
					mListener.onGetSuggestionResult(suggestionResult);
					return;
				}
				ArrayList<SuggestionInfo> suggestionInfoList = new ArrayList<SuggestionInfo>();
				for (SuggestionResult.SuggestionInfo info : infoList) {
					SuggestionInfo suggestionInfo = new SuggestionInfo();
					suggestionInfo.address = info.district;
					suggestionInfo.key = info.key;
					// Entries without a point leave pt and type unset; converted points are tagged
					// with the coordinate type configured in MidInitializer.
					if (info.pt != null) {
						suggestionInfo.pt = BaiduLatLngUtil.transFromBaidu(info.pt);
						suggestionInfo.type = MidInitializer.getCoordType();
					}
					suggestionInfo.uid = info.uid;
					suggestionInfoList.add(suggestionInfo);
				}
				suggestionResult.setSuggestionInfo(suggestionInfoList);
				mListener.onGetSuggestionResult(suggestionResult);
			}
		});
		com.baidu.mapapi.search.sug.SuggestionSearchOption sdkOption =
				new com.baidu.mapapi.search.sug.SuggestionSearchOption();
		sdkOption.keyword(option.mKeyword);
		sdkOption.city(option.mCity);
		mSdkSugSrch.requestSuggestion(sdkOption);
		// Returns true once the request is dispatched; outcomes, including errors, arrive only
		// through the listener.
		return true;
	}

	@Override
	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.mListener = listener;
	}

	@Override
	public void destory() {
		if (mSdkSugSrch != null) {
			mSdkSugSrch.destroy();
			mSdkSugSrch = null;
		}

	}

}
