/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all is an AAR of Android-native
 * libraries that cannot load on the JVM or under Robolectric). It keeps the options it was built
 * with and whether it was released; it decodes no media.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    public final Context context;
    public final List<String> options;
    public boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }
}
