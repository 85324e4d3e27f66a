/*
 * Holds a task and, when run, passes three of its fields to a static method on a_2.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
    final b_2 task;

    c(b_2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        a_2.access$2900(this.task.d, this.task.b, this.task.c);
    }
}
