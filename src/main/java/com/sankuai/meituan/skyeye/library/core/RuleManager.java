/*
 * Holds a lazily created singleton that answers rule checks through a RuleParserImpl. The first
 * matchRule call fetches rule text with RuleFetcher and builds the parser from the app's version
 * name and those rules. Until the parser exists, matchRule returns false and isAllowed returns
 * true.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

/**
 * 规则管理
 */
public class RuleManager {
    private static RuleManager instance;
    private RuleParserImpl parser;
    private volatile boolean rulesLoaded;

    private RuleManager() {
    }

    public static RuleManager getInstance() {
        if (instance == null) {
            synchronized (RuleManager.class) {
                if (instance == null) {
                    instance = new RuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 按规则进行检查，首次调用时加载规则
     */
    public boolean matchRule(String type, String checkFor, boolean denyNow) {
        // The flag is set before loading starts, so only the first call loads and calls arriving
        // meanwhile skip loading.
        if (!rulesLoaded) {
            rulesLoaded = true;
            loadRules();
        }

        return parser != null && parser.match(type, checkFor, denyNow);
    }

    public boolean isAllowed(String type) {
        if (TextUtils.isEmpty(type)) {
            return true;
        }

        // An empty type, or no parser yet, counts as allowed.
        return parser == null || parser.allows(type);
    }

    private void loadRules() {
        synchronized (this) {
            String rules = new RuleFetcher(new RuleFetcher.Callback() {
                @Override
                public void onRule(String rule) {
                    // Rules passed to the callback reach only an existing parser, so any delivered
                    // before the assignment below are not added.
                    if (parser != null) {
                        parser.addRule(rule);
                    }
                }
            }).fetch();
            parser = new RuleParserImpl(VersionUtils.getVersionName(Skyeye.getApplication()), rules);
            // Wakes any thread waiting on this manager's monitor.
            notifyAll();
        }
    }
}
