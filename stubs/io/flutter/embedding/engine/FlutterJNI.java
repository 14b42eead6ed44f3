/*
 * Stand-in for the Flutter engine's FlutterJNI, the bridge into the native engine. There is no
 * native engine here: each semantics action dispatched to it is kept, in order, as
 * {virtualViewId, action, args}.
 */
package io.flutter.embedding.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityActionId;

public class FlutterJNI {
    public final List<Object[]> dispatchedActions = new ArrayList<>();

    public void dispatchSemanticsAction(int virtualViewId, AccessibilityActionId action) {
        dispatchSemanticsAction(virtualViewId, action, null);
    }

    public void dispatchSemanticsAction(int virtualViewId, AccessibilityActionId action, Serializable args) {
        dispatchedActions.add(new Object[]{virtualViewId, action, args});
    }
}
