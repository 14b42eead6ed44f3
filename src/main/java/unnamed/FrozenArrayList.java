package unnamed;

/** A FrozenList over an array that nobody else holds. */
public class FrozenArrayList<E> extends FrozenList<E> {
    private final Object[] items;

    FrozenArrayList(Object[] items) {
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
