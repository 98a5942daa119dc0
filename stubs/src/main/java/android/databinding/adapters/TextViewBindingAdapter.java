// Stand-in: data binding's TextView adapter (com.android.databinding:adapters is not served).
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/** The text setter that bindings call for android:text. */
public class TextViewBindingAdapter {

    /** Sets the text unless the view already shows the same characters; null shows as empty. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence shown = view.getText();
        CharSequence wanted = text == null ? "" : text;
        if (TextUtils.equals(shown, wanted)) {
            return;
        }
        view.setText(text);
    }
}
