/*
 * Every key event reaching dispatchKeyEvent is offered to the keyboard manager first, and it falls
 * to FrameLayout's own dispatch only when the manager reports it unhandled.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/** The engine's view: it owns the keyboard role and routes the key events it is given through it. */
public class EngineView extends FrameLayout implements KeyboardViewDelegate {
    public final io.flutter.plugin.editing.b textInputPlugin;
    public final MultiChannelHandler keyboardManager;
    private final ChannelMessenger messenger;

    public EngineView(Context context, ChannelMessenger messenger, io.flutter.plugin.editing.b textInputPlugin) {
        super(context);
        this.messenger = messenger;
        this.textInputPlugin = textInputPlugin;
        // The messenger is assigned before this line, so getBinaryMessenger already returns it if
        // the manager asks during construction.
        this.keyboardManager = new MultiChannelHandler(this);
    }

    @Override
    public ChannelMessenger getBinaryMessenger() {
        return messenger;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyboardManager.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
