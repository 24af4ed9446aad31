/*
 * Supplies one shared comparator that orders WalletItem instances by the natural order of their
 * type value. compare holds the only logic, and every other method forwards to the Comparator
 * defaults.
 */
package ir.raldero.mobile.android.model.entity;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Singleton comparator ordering by type, as WalletItem.getChildren sorts.
 */
public final class WalletItemComparator implements Comparator<WalletItem> {

    /**
     * Holds no state, so the one instance can be reused across any number of sorts.
     */
    public static final WalletItemComparator INSTANCE = new WalletItemComparator();

    private WalletItemComparator() {}

    @Override
    public int compare(WalletItem i1, WalletItem i2) {
        // Relies on the type's own compareTo. A null type on the first item throws
        // NullPointerException, and items with equal types compare as 0.
        return i1.getType().compareTo(i2.getType());
    }

    @Override
    public Comparator<WalletItem> reversed() {
        // These composition overrides return the same results as the inherited defaults.
        return Comparator.super.reversed();
    }

    @Override
    public <U extends Comparable<? super U>> Comparator<WalletItem> thenComparing(Function<? super WalletItem, ? extends U> function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public <U> Comparator<WalletItem> thenComparing(Function<? super WalletItem, ? extends U> function, Comparator<? super U> comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator<WalletItem> thenComparing(Comparator<? super WalletItem> comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator<WalletItem> thenComparingDouble(ToDoubleFunction<? super WalletItem> function) {
        return Comparator.super.thenComparingDouble(function);
    }

    @Override
    public Comparator<WalletItem> thenComparingInt(ToIntFunction<? super WalletItem> function) {
        return Comparator.super.thenComparingInt(function);
    }

    @Override
    public Comparator<WalletItem> thenComparingLong(ToLongFunction<? super WalletItem> function) {
        return Comparator.super.thenComparingLong(function);
    }
}
