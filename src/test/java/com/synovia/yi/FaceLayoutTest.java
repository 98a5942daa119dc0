/*
 * Drives FaceLayout's grid click with a single delete item and checks what the delete key removes
 * from the input box.
 */
package com.synovia.yi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synovia.yi.bean.FaceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The emoji grid's delete key in the input box. */
@RunWith(RobolectricTestRunner.class)
public class FaceLayoutTest {

    @Test
    public void deleteAfterALoneClosingBracketRemovesOnlyIt() {
        Application app = RuntimeEnvironment.getApplication();
        FaceBean delete = new FaceBean();
        delete.setCode("face_delete");
        // One page holding one item, so position 0 in onItemClick is the delete key.
        List<List<FaceBean>> pages = Collections.singletonList(Collections.singletonList(delete));
        EditText input = new EditText(app);
        FaceLayout layout = new FaceLayout(app, new ViewPager(app), pages, input, new LinearLayout(app));
        // The cursor sits at the end, right after a ']' that has no '[' before it; delete removes
        // just that character and leaves "ok".
        input.setText("ok]");
        input.setSelection(3);

        // Parent and view are null; only the position picks the item.
        layout.onItemClick(null, null, 0, 0);

        assertEquals("ok", input.getText().toString());
    }
}
