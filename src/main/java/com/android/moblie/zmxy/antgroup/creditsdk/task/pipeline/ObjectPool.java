/*
 * Bounded free list: release resets Resettable objects, then stores them under the pool's own lock
 * while fewer than maxSize are held. Subclasses take objects back out of pool.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import android.support.annotation.NonNull;

public abstract class ObjectPool<T> {
    private final int maxSize;
    protected final CircularBuffer<T> pool;

    public ObjectPool(int initialCapacity, int maxSize) {
        this.maxSize = maxSize;
        this.pool = new CircularBuffer<>(initialCapacity);
    }

    public void release(@NonNull T object) {
        // Every released object is reset, whether it is kept or not.
        if (object instanceof Resettable) {
            ((Resettable) object).reset();
        }
        synchronized (this) {
            // Once maxSize objects are held, extra released objects are not stored.
            if (this.pool.size() < this.maxSize) {
                this.pool.add(object);
            }
        }
    }
}
