/*
 * Types into PasswordView's edit field and checks that each character appears in its own cell of a
 * six-cell group. Input longer than six characters is cut, and the listener receives the current
 * length. The listener is a method reference to List.add, so every reported length is recorded and
 * only the last one is checked.
 */
package com.zallerex.mobikeapp.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

    @Test
    public void typedCodeFillsTheCellsUpToItsLength() {
        PasswordView view = new PasswordView(RuntimeEnvironment.getApplication());
        final List<Integer> lengths = new ArrayList<>();
        view.setListener(lengths::add);
        EditText edit = view.findViewById(R.id.zallerex_password_edit);
        ViewGroup cells = view.findViewById(R.id.zallerex_password_group);
        assertEquals(6, cells.getChildCount());

        edit.setText("123");
        assertEquals("123", view.getText());
        // With "123" the third cell (index 2) holds "3" and the fourth (index 3) stays empty, so
        // cells past the typed length are cleared.
        assertEquals("3", ((TextView) cells.getChildAt(2)).getText().toString());
        assertEquals("", ((TextView) cells.getChildAt(3)).getText().toString());

        // The code is cut at six characters.
        edit.setText("12345678");
        assertEquals("123456", view.getText());
        assertEquals("6", ((TextView) cells.getChildAt(5)).getText().toString());
        // Eight typed characters are cut to six, so the last reported length is 6 and not 8.
        assertEquals(Integer.valueOf(6), lengths.get(lengths.size() - 1));
    }
}
