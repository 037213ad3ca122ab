/*
 * Walks a CircularBuffer from head to tail against the modCount captured at creation. Once the
 * buffer's modCount differs, hasNext returns false, while next and remove throw
 * ConcurrentModificationException. In a full buffer the walk starts with index equal to tail, so
 * hasElement also reports more elements while the buffer is full and nothing has yet been
 * returned; after a full lap, canRemove is set and the walk stops.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class CircularIterator<E> implements Iterator<E> {
    private boolean canRemove;
    private final int end;
    private int index;
    final CircularBuffer<E> queue;

    CircularIterator(CircularBuffer<E> q) {
        this.queue = q;
        this.index = q.head;
        this.end = this.queue.modCount;
        this.canRemove = false;
    }

    private boolean hasElement() {
        return this.index != this.queue.tail || (this.queue.state == QueueState.Full && !this.canRemove);
    }

    public boolean hasNext() {
        if (this.end != this.queue.modCount) {
            return false;
        }
        return hasElement();
    }

    public E next() {
        if (hasElement()) {
            E e = this.queue.elements[this.index];
            if (this.end != this.queue.modCount || e == null) {
                throw new ConcurrentModificationException();
            }
            this.canRemove = true;
            this.index = this.queue.nextIndex(this.index);
            return e;
        }
        throw new NoSuchElementException();
    }

    public void remove() {
        if (this.canRemove) {
            // The slot just before index holds the element the last next returned.
            int pi = this.queue.prevIndex(this.index);
            if (this.end != this.queue.modCount || this.queue.elements[pi] == null) {
                throw new ConcurrentModificationException();
            }
            // removeAt shifts only elements ahead of this slot and leaves modCount alone, so index
            // still points at the next element and this iterator stays usable.
            this.queue.removeAt(pi, true);
            this.canRemove = false;
            return;
        }
        throw new IllegalStateException();
    }
}
