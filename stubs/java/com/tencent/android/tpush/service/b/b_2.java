package com.tencent.android.tpush.service.b;

/**
 * Stand-in for an internal task of the XG push SDK that c.java reads; the SDK's internals are not
 * rebuilt. It only holds the three values the task carries.
 */
class b_2 {
    Object b;
    Object c;
    Object d;
}
