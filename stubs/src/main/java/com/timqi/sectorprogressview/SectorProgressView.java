// Stand-in for SectorProgressView (com.timqi.sectorprogressview), which no registry serves: the
// profile's avatar upload progress, a view the screen only shows and hides.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only passes its constructors on to View, so it draws nothing, while the library's view paints a
 * progress sector.
 */
public class SectorProgressView extends View {

    public SectorProgressView(Context context) {
        super(context);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
