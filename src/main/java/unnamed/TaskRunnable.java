package unnamed;

import org.videolan.libvlc.MediaPlayer;

/** Kind 17: takes a snapshot of the media player's current picture. */
public class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((MediaPlayer) target).takeSnapshot();
    }
}
