package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Collects single elements and spread elements (arrays, collections, iterables, iterators)
 * and returns them as an array.  Add elements with {@link #add} and {@link #spread}, then
 * retrieve them with {@link #toArray}.
 */
public class SpreadBuilder {
    public final ArrayList<Object> list;

    /**
     * Constructs a new SpreadBuilder with a given initial capacity.
     *
     * @param size initial capacity
     */
    public SpreadBuilder(int size) {
        list = new ArrayList<Object>(size);
    }

    /**
     * @return the number of collected elements.
     */
    public int size() {
        return list.size();
    }

    /**
     * Add an element or spread (in case of arrays, collections, or iterators/iterables) any number of
     * elements.
     *
     * @param element element
     */
    public void spread(Object element) {
        // A null spread adds nothing, whereas add(null) stores a null element.
        if (element == null) {
            return;
        }

        // Only reference arrays match. Primitive arrays are not Object[] and reach the exception
        // below.
        if (element instanceof Object[]) {
            Object[] array = (Object[]) element;
            if (array.length > 0) {
                // Grows the list once instead of once per element.
                list.ensureCapacity(list.size() + array.length);
                Collections.addAll(list, array);
            }
            return;
        }
        // Checked before Iterable because every Collection is also Iterable, and addAll copies in
        // one step.
        if (element instanceof Collection) {
            Collection<?> collection = (Collection<?>) element;
            list.addAll(collection);
            return;
        }
        if (element instanceof Iterable) {
            Iterable<?> iterable = (Iterable<?>) element;
            for (Object o : iterable) {
                list.add(o);
            }
            return;
        }
        // The iterator is consumed and left exhausted.
        if (element instanceof Iterator) {
            Iterator<?> iterator = (Iterator<?>) element;
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
            return;
        }

        // Any other type, such as a Map or a primitive array, is rejected.
        throw new UnsupportedOperationException("Don't know how to spread " + element.getClass());
    }

    /**
     * Add a single element.
     *
     * @param element element
     */
    public void add(Object element) {
        list.add(element);
    }

    /**
     * Return the collected elements, stored in the given array if it is large enough.
     *
     * @param emptyArray array
     * @return array
     */
    public Object[] toArray(Object[] emptyArray) {
        // Follows ArrayList.toArray. A large enough array is filled and the slot after the last
        // element is set to null. Otherwise a new array of the same runtime type is returned.
        return list.toArray(emptyArray);
    }

}
