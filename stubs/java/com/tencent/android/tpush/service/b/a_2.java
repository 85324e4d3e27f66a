package com.tencent.android.tpush.service.b;

/**
 * Stand-in for the XG push SDK's internal class whose accessor c.java calls; the SDK's internals
 * are not rebuilt, so the accessor does nothing.
 */
class a_2 {
    static void access$2900(Object d, Object b, Object c) {
    }
}
