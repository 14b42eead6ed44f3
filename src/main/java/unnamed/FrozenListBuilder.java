/*
 * When full, the array doubles, to at least 4 (0, 4, 8, 16), and build copies only the filled
 * part, so later adds leave a built list unchanged.
 */
package unnamed;

import java.util.Arrays;

/** Collects items for a FrozenArrayList, sized for the expected count. */
public class FrozenListBuilder<E> {
    private Object[] items;
    private int size;

    public FrozenListBuilder(int expectedSize) {
        items = new Object[Checks.checkNonNegative(expectedSize, "expectedSize")];
    }

    public FrozenListBuilder<E> add(E item) {
        if (size == items.length) {
            items = Arrays.copyOf(items, Math.max(4, size * 2));
        }
        items[size++] = item;
        return this;
    }

    public FrozenArrayList<E> build() {
        return new FrozenArrayList<>(Arrays.copyOf(items, size));
    }
}
