/*
 * Stand-in for the Flutter engine's text input plugin, under the name its build gives it: b is the
 * input method manager and j the input connection of the field being edited, if any.
 */
package io.flutter.plugin.editing;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class b {
    public final InputMethodManager b;
    public InputConnection j;

    public b(InputMethodManager inputMethodManager) {
        this.b = inputMethodManager;
    }
}
