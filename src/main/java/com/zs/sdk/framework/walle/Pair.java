/*
 * Immutable holder of two values; ApkUtil uses it to return the signing block together with its
 * file offset.
 */
package com.zs.sdk.framework.walle;

/**
 * 两个值的组合
 */
final class Pair<A, B> {

    private final A mFirst;
    private final B mSecond;

    Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }
}
