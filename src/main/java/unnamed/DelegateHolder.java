package unnamed;

import java.util.Map;

/**
 * Points back to the handler that owns it. As the accessibility channel's handler, it turns a
 * {type: tap|longPress, nodeId} message into a semantics action of its owner (kind 2).
 */
public class DelegateHolder implements ChannelMessageHandler {
    public MultiChannelHandler owner;

    public DelegateHolder() {
    }

    public DelegateHolder(MultiChannelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(Object message, SendCallback reply) {
        Map map = (Map) message;
        Object type = map.get("type");
        AccessibilityActionId action = "tap".equals(type) ? AccessibilityActionId.TAP
                : "longPress".equals(type) ? AccessibilityActionId.LONG_PRESS : null;
        if (action != null) {
            owner.dispatchSemanticsAction(((Number) map.get("nodeId")).intValue(), action);
        }
        reply.reply(null);
    }
}
