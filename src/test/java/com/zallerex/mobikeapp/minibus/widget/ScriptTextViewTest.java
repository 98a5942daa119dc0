package com.zallerex.mobikeapp.minibus.widget;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The text with a script beside it: a script set on a view already laid out makes room for itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptTextViewTest {

    @Test
    public void scriptSetAfterLayoutAsksForANewLayout() {
        ScriptTextView view = new ScriptTextView(RuntimeEnvironment.getApplication());
        view.setText("12");
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setScript("+1", 0, 10);

        assertTrue(view.isLayoutRequested());
    }
}
