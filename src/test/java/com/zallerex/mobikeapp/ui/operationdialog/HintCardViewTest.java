/*
 * Binds texts into HintCardView and checks three things: title and content show as given, the
 * detail link is cut to a width budget counted in units, and the link is hidden when its text is
 * empty.
 */
package com.zallerex.mobikeapp.ui.operationdialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HintCardViewTest {

    @Test
    public void cardShowsItsTextsAndCutsTheDetailLinkToItsWidth() {
        HintCardView card = new HintCardView(RuntimeEnvironment.getApplication());
        TextView detail = card.findViewById(R.id.check_detail);

        // Twenty letters cost 20 units; the text keeps a through p, 16 units, with nothing
        // appended.
        card.bindData("Title", "Content", null, "abcdefghijklmnopqrst", 0);
        assertEquals("Title", ((TextView) card.findViewById(R.id.hintview_title)).getText().toString());
        assertEquals("Content", ((TextView) card.findViewById(R.id.hintview_content)).getText().toString());
        // ASCII counts one unit, the budget is 16.
        assertEquals("abcdefghijklmnop", detail.getText().toString());

        // Other characters count two units.
        HintCardView wide = new HintCardView(RuntimeEnvironment.getApplication());
        // Ten CJK characters cost 20 units; eight make 16, so the last two are dropped.
        wide.bindData("Title", "Content", null, "查看详情查看详情查看", 0);
        assertEquals("查看详情查看详情", ((TextView) wide.findViewById(R.id.check_detail)).getText().toString());

        // Without an action title the link is hidden.
        HintCardView plain = new HintCardView(RuntimeEnvironment.getApplication());
        plain.bindData("Title", "Content", null, "", 0);
        assertEquals(View.GONE, plain.findViewById(R.id.check_detail).getVisibility());
    }
}
