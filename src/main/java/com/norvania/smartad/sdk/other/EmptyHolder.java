package com.norvania.smartad.sdk.other;

/**
 * Final class with no members; it holds no state and cannot be subclassed.
 */
public final class EmptyHolder {
}
