package unnamed;

/** Hears that a loader was released. */
public interface ReleaseListener {
    void onLoaderReleased();
}
