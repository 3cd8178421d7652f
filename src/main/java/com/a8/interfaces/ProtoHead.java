/*
 * Supplies an untyped protocol head object.
 */
package com.a8.interfaces;

public interface ProtoHead {
    Object getHead();
}
