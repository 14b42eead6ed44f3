/*
 * Stand-in for libVLC's RendererItem: a device found by a renderer discoverer.
 */
package org.videolan.libvlc;

public class RendererItem {
    public final String name;
    public final String displayName;

    public RendererItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }
}
