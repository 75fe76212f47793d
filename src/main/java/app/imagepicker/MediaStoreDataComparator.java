package app.imagepicker;

import com.miralio.project.girlchat.bean.MediaStoreData;
import com.miralio.project.girlchat.imagepicker.MediaStoreDataLoader;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Stateless comparator for MediaStoreData. The ordering itself lives in the loadInBackground
 * lambda of MediaStoreDataLoader, so change it there. Use INSTANCE rather than creating new
 * instances.
 */
public final class MediaStoreDataComparator implements Comparator, j$.util.Comparator {
    public static final MediaStoreDataComparator INSTANCE = new MediaStoreDataComparator();

    public MediaStoreDataComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be MediaStoreData, or the casts throw ClassCastException.
        return MediaStoreDataLoader._lambda$loadInBackground$0((MediaStoreData) obj, (MediaStoreData) obj2);
    }

    /**
     * The default methods forward to Comparator$_CC so both Comparator interfaces share one
     * implementation.
     */
    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }
}
