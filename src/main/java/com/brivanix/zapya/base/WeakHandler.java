package com.brivanix.zapya.base;

import android.os.Handler;
import android.os.Message;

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

    /**
     * Hands each message on with the referent; once it is collected, messages are dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        T referent = get();
        if (referent != null) {
            handleMessage(referent, msg);
        }
    }

    protected void handleMessage(T referent, Message msg) {
    }
}
