/*
 * Supplies one shared, stateless comparator for FailureStrategyDto that callers pass to sort
 * routines. Only compare has its own logic: it reads the integer threshold of each item. Every
 * other method forwards to the Comparator interface defaults.
 */
package ir.raldero.mobile.android.model.entity;

import ir.raldero.mobile.android.model.dto.FailureStrategyDto;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Singleton comparator ordering by ascending pong percent threshold, as
 * Config.getFailureStrategyList sorts.
 */
public final class FailureStrategyDtoComparator implements Comparator<FailureStrategyDto> {

    /**
     * Holds no state, so one shared instance serves every sort, and the private constructor keeps
     * it the only one.
     */
    public static final FailureStrategyDtoComparator INSTANCE = new FailureStrategyDtoComparator();

    private FailureStrategyDtoComparator() {}

    @Override
    public int compare(FailureStrategyDto o1, FailureStrategyDto o2) {
        // Integer.compare avoids the overflow that subtraction could hit. For thresholds 10 and 40
        // it returns a negative value, so 10 sorts first; equal thresholds return 0 and keep their
        // input order under a stable sort.
        return Integer.compare(o1.getPongPercentThreshold(), o2.getPongPercentThreshold());
    }

    @Override
    public Comparator<FailureStrategyDto> reversed() {
        // This method and the overrides below only call the interface defaults, so chaining, for
        // example reversed() then thenComparingInt, behaves as it does for any Comparator.
        return Comparator.super.reversed();
    }

    @Override
    public <U extends Comparable<? super U>> Comparator<FailureStrategyDto> thenComparing(Function<? super FailureStrategyDto, ? extends U> function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public <U> Comparator<FailureStrategyDto> thenComparing(Function<? super FailureStrategyDto, ? extends U> function, Comparator<? super U> comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator<FailureStrategyDto> thenComparing(Comparator<? super FailureStrategyDto> comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator<FailureStrategyDto> thenComparingDouble(ToDoubleFunction<? super FailureStrategyDto> function) {
        return Comparator.super.thenComparingDouble(function);
    }

    @Override
    public Comparator<FailureStrategyDto> thenComparingInt(ToIntFunction<? super FailureStrategyDto> function) {
        return Comparator.super.thenComparingInt(function);
    }

    @Override
    public Comparator<FailureStrategyDto> thenComparingLong(ToLongFunction<? super FailureStrategyDto> function) {
        return Comparator.super.thenComparingLong(function);
    }
}
