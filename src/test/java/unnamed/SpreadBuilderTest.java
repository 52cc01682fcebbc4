/*
 * Checks SpreadBuilder, which collects single elements and the contents of arrays, collections,
 * iterables and iterators into one ordered list, then copies it out through toArray. Single nulls
 * are kept, while a null spread adds nothing. Maps and primitive arrays are refused, and a refused
 * spread adds nothing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SpreadBuilderTest {

    @Test
    public void collectsSingleAndSpreadElementsInOrder() {
        Iterator<String> iterator = Arrays.asList("e", "f").iterator();
        Iterable<String> iterable = () -> Arrays.asList("d").iterator();
        // The initial size 2 is a capacity hint only; the builder ends up holding 8 elements.
        SpreadBuilder builder = new SpreadBuilder(2);
        builder.add("a");
        builder.add(null);
        builder.spread(new String[]{"b", "c"});
        builder.spread(new ArrayDeque<>(Collections.singletonList("c2")));
        builder.spread(iterable);
        builder.spread(iterator);
        // A null spread and an empty array both add nothing, so the total stays at 8.
        builder.spread(null);
        builder.spread(new Object[0]);

        assertArrayEquals(new Object[]{"a", null, "b", "c", "c2", "d", "e", "f"}, builder.toArray(new Object[0]));
        assertEquals(8, builder.size());
        // Spreading an iterator consumes it fully.
        assertFalse(iterator.hasNext());
    }

    @Test
    public void toArrayFillsALargeEnoughArrayAndEndsItWithNull() {
        // toArray follows the Collection contract: a large enough target is filled in place, and
        // the slot after the last element is set to null.
        SpreadBuilder builder = new SpreadBuilder(1);
        builder.add("a");
        String[] target = {"x", "y", "z"};

        assertSame(target, builder.toArray(target));
        // One element goes in slot 0, slot 1 becomes null, and slot 2 keeps "z".
        assertArrayEquals(new String[]{"a", null, "z"}, target);
    }

    @Test
    public void refusesWhatItCannotSpread() {
        SpreadBuilder builder = new SpreadBuilder(1);

        // Both refusals throw before adding anything, so size stays 0.
        assertThrows(UnsupportedOperationException.class, () -> builder.spread(Collections.emptyMap()));
        assertThrows(UnsupportedOperationException.class, () -> builder.spread(new int[]{1}));
        assertEquals(0, builder.size());
    }
}
