/*
 * A minimal immutable optional in which absence is a null value and every empty result shares the
 * single EMPTY instance. map returns empty when the mapper gives null. filter returns this same
 * wrapper when the value is absent or passes the test, and empty when the test fails.
 */
package com.fl.saas.common.util.feature;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A value that may be absent, with the few operations the SDK uses.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? ofNullable(null) : ofNullable(mapper.apply(value));
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        return value == null || predicate.test(value) ? this : ofNullable(null);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
