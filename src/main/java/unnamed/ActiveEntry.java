package unnamed;

/** A resource in use and how many holders have acquired it. */
public class ActiveEntry {
    public int acquireCount;
}
