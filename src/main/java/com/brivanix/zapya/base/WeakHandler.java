package com.brivanix.zapya.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> reference;

    public WeakHandler(T referenceItem) {
        this.reference = new WeakReference<>(referenceItem);
    }

    /**
     * Returns null once the referent has been collected; callers must check.
     */
    public T get() {
        return this.reference.get();
    }
}
