/*
 * Makes sure the host shows a SearchTitleBar, installing a new one when the current title bar is
 * of any other kind. It then applies the call's arguments and the page config's search icon to
 * that bar.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.widget.SearchTitleBar;

public class SetSearchBarJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        SearchTitleBar searchTitleBar;
        // 将原来TitleBarController替换为SearchTitleBar
        if (!(jsHost().getTitleBar() instanceof SearchTitleBar)) {
            searchTitleBar = new SearchTitleBar(jsHost().getContext());
            jsHost().setTitleBar(searchTitleBar);
        } else {
            searchTitleBar = (SearchTitleBar) jsHost().getTitleBar();
        }
        // 设置参数
        jsHost().getTitleBar().setTitleContentParams(jsBean().argsJson);
        searchTitleBar.setSearchIcon(jsHost().getPageConfig().getSearchIcon());
        jsCallback();
    }
}
