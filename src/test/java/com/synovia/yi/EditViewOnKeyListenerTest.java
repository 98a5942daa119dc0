/*
 * Checks that a delete key press, with the cursor after plain words that follow a mention, is left
 * to the text field: the listener returns false, and neither the text nor the list of mentioned
 * names changes.
 */
package com.synovia.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

/** The delete key after a mention in the chat input. */
@RunWith(RobolectricTestRunner.class)
public class EditViewOnKeyListenerTest {

    @Test
    public void deleteAfterPlainWordsFollowingAMentionIsNotTakenAsTheMention() {
        LinkedList<String> atList = new LinkedList<>(Arrays.asList("bob"));
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setText("@bob how are you ");
        // Puts the cursor at the very end, after the trailing space.
        input.setSelection(input.getText().length());

        // The first two constructor arguments are null, so the path taken here must not use them.
        boolean consumed = new EditViewOnKeyListener(null, null, atList)
                .onKey(input, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

        assertFalse(consumed);
        assertEquals("@bob how are you ", input.getText().toString());
        assertEquals(1, atList.size());
    }
}
