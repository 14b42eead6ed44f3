/*
 * Stand-in for libVLC's Media: it keeps its location, options and decoder choice. The host sets
 * duration and adds the names of the video tracks, as a real decoder would learn them; nothing is
 * decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    public final Uri uri;
    public final List<String> options = new ArrayList<>();
    public boolean hwDecoderEnabled = true;
    public long duration = -1;
    public final List<String> videoTracks = new ArrayList<>();
    public boolean released;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled || force;
    }

    public void release() {
        released = true;
    }
}
