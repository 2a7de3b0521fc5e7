/*
 * A no-argument factory; AdType uses it to create manager instances.
 */
package com.fl.saas.common.util.feature;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
