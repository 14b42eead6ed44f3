package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

/** The input connection of an edited text field, with cursor moves by character and by line. */
public class EditableConnection extends BaseInputConnection {
    public final SpannableStringBuilder editable;
    public final EditorInfo editorInfo;

    public EditableConnection(View view, SpannableStringBuilder editable, EditorInfo editorInfo) {
        super(view, true);
        this.editable = editable;
        this.editorInfo = editorInfo;
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    /** Moves the cursor one character, or collapses a selection to its side; with extend, moves its end. */
    public boolean moveHorizontally(boolean left, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start < 0 || end < 0) {
            return false;
        }
        int target;
        if (start == end || extend) {
            target = Math.max(0, Math.min(editable.length(), end + (left ? -1 : 1)));
        } else {
            target = left ? Math.min(start, end) : Math.max(start, end);
        }
        setSelection(extend ? start : target, target);
        return true;
    }

    /** Moves the cursor to the same column of the line above or below, or to the text's start or end. */
    public boolean moveVertically(boolean up, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start < 0 || end < 0) {
            return false;
        }
        String text = editable.toString();
        int lineStart = text.lastIndexOf('\n', end - 1) + 1;
        int column = end - lineStart;
        int target;
        if (up) {
            target = lineStart == 0 ? 0 : Math.min(text.lastIndexOf('\n', lineStart - 2) + 1 + column, lineStart - 1);
        } else {
            int next = text.indexOf('\n', end);
            int nextEnd = next < 0 ? -1 : text.indexOf('\n', next + 1);
            target = next < 0 ? text.length() : Math.min(next + 1 + column, nextEnd < 0 ? text.length() : nextEnd);
        }
        setSelection(extend ? start : target, target);
        return true;
    }
}
