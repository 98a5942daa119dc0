// Stand-in for the NewbieGuide library: one page of a guide, its mask colour and highlights.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private int backgroundColor;
    private final List<View> highLights = new ArrayList<>();
    private final List<RelativeGuide> relativeGuides = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public GuidePage addHighLight(View view, RelativeGuide relativeGuide) {
        // Only the view is kept here; the library wraps it in a rectangular highlight.
        highLights.add(view);
        relativeGuides.add(relativeGuide);
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<View> getHighLights() {
        return highLights;
    }

    public List<RelativeGuide> getRelativeGuides() {
        return relativeGuides;
    }
}
