/*
 * Stand-in for libVLC's RendererDiscoverer. The host plays the network: it lists the discovery
 * services in SERVICES and the devices that answer each service in DEVICES. A started discoverer
 * reports each device of its service to its listener as added.
 */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RendererDiscoverer {
    public static final List<Description> SERVICES = new ArrayList<>();
    public static final Map<String, List<RendererItem>> DEVICES = new HashMap<>();

    public final String name;
    public boolean started;
    private EventListener listener;

    public RendererDiscoverer(LibVLC libVlc, String name) {
        this.name = name;
    }

    public static Description[] list(LibVLC libVlc) {
        return SERVICES.toArray(new Description[0]);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        started = true;
        List<RendererItem> devices = DEVICES.get(name);
        if (devices != null && listener != null) {
            for (RendererItem item : devices) {
                listener.onEvent(new Event(Event.ItemAdded, item));
            }
        }
        return true;
    }

    public void stop() {
        started = false;
    }

    public static class Description {
        public final String name;
        public final String longName;

        public Description(String name, String longName) {
            this.name = name;
            this.longName = longName;
        }
    }

    public static class Event {
        public static final int ItemAdded = 0x502;
        public static final int ItemDeleted = 0x503;
        public final int type;
        private final RendererItem item;

        public Event(int type, RendererItem item) {
            this.type = type;
            this.item = item;
        }

        public RendererItem getItem() {
            return item;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
