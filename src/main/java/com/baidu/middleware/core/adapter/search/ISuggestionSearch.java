package com.baidu.middleware.core.adapter.search;

import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.SuggestionSearchOption;

/**
 * Internal class interface for {@link com.baidu.middleware.search.SuggestionSearch}
 */
public interface ISuggestionSearch {

    /**
     * new suggestion search object
     */
    void newInstance();

    /**
     * 建议查询结果监听函数， 需要做getAllSuggestions()等完成建议信息显示
     *
     * @param listener 监听函数
     */
    void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener);

    /**
     * 请求suggestion
     *
     * @param option 请求参数
     * @return 是否请求成功。true 成功，false 失败。
     */
    boolean requestSuggestion(SuggestionSearchOption option);

    /**
     * suggestion search destroy
     */
    void destory();
}
