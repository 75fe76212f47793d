/*
 * Orders MediaStoreData objects with MediaStoreDataLoader.compareByDateTakenDesc. INSTANCE is a
 * shared instance, usable because the class holds no state. It implements the raw Comparator type,
 * so compare casts both arguments to MediaStoreData.
 */
package app.imagepicker;

import com.miralio.project.girlchat.bean.MediaStoreData;
import com.miralio.project.girlchat.imagepicker.MediaStoreDataLoader;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

public final class MediaStoreDataComparator implements Comparator {
    public static final MediaStoreDataComparator INSTANCE = new MediaStoreDataComparator();

    public MediaStoreDataComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Any argument that is not MediaStoreData throws ClassCastException here.
        return MediaStoreDataLoader.compareByDateTakenDesc((MediaStoreData) first, (MediaStoreData) second);
    }

    /**
     * The default methods forward to Comparator's default methods so both Comparator interfaces share one
     * implementation.
     */
    @Override
    public Comparator reversed() {
        // The returned comparator flips the order given by compare.
        return Comparator.super.reversed();
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator.super.thenComparingDouble(toDoubleFunction);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator.super.thenComparingInt(toIntFunction);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator.super.thenComparingLong(toLongFunction);
    }
}
