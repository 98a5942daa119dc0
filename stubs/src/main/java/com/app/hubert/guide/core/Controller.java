// Stand-in for the NewbieGuide library: lays each page over the activity's content as a mask with
// its guide layouts; a tap moves to the next page and the last one removes the guide.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.List;

public class Controller {
    private final Activity activity;
    private final String label;
    private final List<GuidePage> pages;
    private FrameLayout overlay;
    private int current = -1;

    Controller(Activity activity, String label, List<GuidePage> pages) {
        this.activity = activity;
        this.label = label;
        this.pages = pages;
    }

    public String getLabel() {
        return label;
    }

    public int getCurrentPage() {
        return current;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(current + 1);
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    private void showPage(int index) {
        if (index >= pages.size()) {
            remove();
            return;
        }
        current = index;
        GuidePage page = pages.get(index);
        overlay.removeAllViews();
        overlay.setBackgroundColor(page.getBackgroundColor());
        // Highlighted views are neither cut out of the mask nor used for placement: each layout
        // sits by gravity on the mask, with padding as a bottom margin, while the library places
        // it beside its highlight.
        for (RelativeGuide guide : page.getRelativeGuides()) {
            View view = LayoutInflater.from(activity).inflate(guide.layout, overlay, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, guide.gravity);
            params.bottomMargin = guide.padding;
            overlay.addView(view, params);
        }
    }

    public void remove() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        current = -1;
    }
}
