// Stand-in for the NewbieGuide library (com.app.hubert.guide), which no registry the build uses
// serves: the guide pages are laid over the activity's content, one at a time.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
