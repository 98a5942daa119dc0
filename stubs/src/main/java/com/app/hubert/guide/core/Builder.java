// Stand-in for the NewbieGuide library: collects a guide's pages and shows it once per label,
// or every time when alwaysShow is set.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private String label;
    private boolean alwaysShow;
    private final List<GuidePage> pages = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Controller show() {
        Controller controller = new Controller(activity, label, pages);
        SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
        // A null label becomes the key null here, whereas the library throws when show is called
        // without a label.
        if (alwaysShow || !prefs.getBoolean(String.valueOf(label), false)) {
            prefs.edit().putBoolean(String.valueOf(label), true).apply();
            controller.show();
        }
        return controller;
    }
}
