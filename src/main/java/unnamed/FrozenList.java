package unnamed;

import java.util.AbstractList;

/** A list that cannot change after it is made. */
public abstract class FrozenList<E> extends AbstractList<E> {

    public static <E> FrozenList<E> copyOf(E[] items) {
        return new FrozenArrayList<>(items.clone());
    }

    @Override
    public FrozenListIterator<E> listIterator(int index) {
        return new FrozenListIterator<>(this, index);
    }
}
