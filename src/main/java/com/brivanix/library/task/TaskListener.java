package com.brivanix.library.task;

/**
 * Told how a task of DbThreadManager ended: done, or given up because it failed.
 */
public interface TaskListener {
    void onComplete();

    void onCancel();
}
