package com.android.internal.util;

/** Stand-in for the hidden platform interface that ACRA 4.9.2 uses; gone from android-all 15. */
public interface Predicate<T> {
    boolean apply(T t);
}
