/*
 * Checks that ObservableCountSingle emits a single Long equal to the number of source items once
 * the source completes (0 for an empty source), that the fused Observable form gives the same
 * count, that an error passes through with no count, and that disposing the consumer removes it
 * from the source.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;

import org.junit.Test;

public class ObservableCountSingleTest {

    @Test
    public void countsTheItemsOnComplete() {
        new ObservableCountSingle<>(Observable.just("a", "b", "c")).test().assertResult(3L);
        new ObservableCountSingle<>(Observable.empty()).test().assertResult(0L);
    }

    @Test
    public void fusedObservableCountsToo() {
        new ObservableCountSingle<>(Observable.range(1, 5)).fuseToObservable().test().assertResult(5L);
    }

    @Test
    public void anErrorPassesThroughWithoutACount() {
        IOException error = new IOException("boom");
        new ObservableCountSingle<>(Observable.just(1).concatWith(Observable.error(error)))
                .test().assertNoValues().assertError(error);
    }

    @Test
    public void disposingDisposesTheSource() {
        PublishSubject<Integer> source = PublishSubject.create();
        // A PublishSubject reports its observers, so once dispose reaches upstream, hasObservers
        // turns false.
        new ObservableCountSingle<>(source).test().dispose();

        org.junit.Assert.assertFalse(source.hasObservers());
    }
}
