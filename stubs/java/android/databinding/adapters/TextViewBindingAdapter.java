// Stand-in for the data-binding adapters library's TextViewBindingAdapter (not served): only the
// text setter the generated bindings call.
package android.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

/**
 * Setters that bound TextView expressions go through.
 */
public class TextViewBindingAdapter {

    /**
     * Sets the text unless the view already shows the same plain characters, so that a rebind with
     * an unchanged value keeps the cursor and selection. Null counts as "".
     */
    public static void setText(TextView view, CharSequence text) {
        if (!(text instanceof Spanned) && String.valueOf(text == null ? "" : text).contentEquals(view.getText())) {
            return;
        }
        view.setText(text);
    }
}
