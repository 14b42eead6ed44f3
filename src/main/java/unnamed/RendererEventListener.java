package unnamed;

import org.videolan.libvlc.RendererDiscoverer;

/** Keeps the player's list of found renderers as its discoverers add and delete them. */
public class RendererEventListener implements RendererDiscoverer.EventListener {
    private final VlcPlayerInstance player;

    public RendererEventListener(VlcPlayerInstance player) {
        this.player = player;
    }

    @Override
    public void onEvent(RendererDiscoverer.Event event) {
        if (event.type == RendererDiscoverer.Event.ItemAdded) {
            player.rendererItems.add(event.getItem());
        } else if (event.type == RendererDiscoverer.Event.ItemDeleted) {
            player.rendererItems.remove(event.getItem());
        }
    }
}
