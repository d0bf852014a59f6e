// Stand-in for Registrate (com.tterrag.registrate.util.nullness.NonNullUnaryOperator).
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullUnaryOperator<T> extends NonNullFunction<T, T> {
}
