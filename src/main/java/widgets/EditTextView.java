/*
 * A plain EditText subclass with only the context constructor.
 */
package widgets;

import android.content.Context;
import android.widget.EditText;

public class EditTextView extends EditText {
    public EditTextView(Context context) {
        super(context);
    }
}
