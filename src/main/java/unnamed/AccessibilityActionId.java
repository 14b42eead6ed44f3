package unnamed;

/** A semantics action that the accessibility channel asks the engine to perform on a node. */
public enum AccessibilityActionId {
    TAP,
    LONG_PRESS
}
