/*
 * Growable array-backed FIFO queue of non-null elements whose head and tail indices wrap around
 * the array. Because head equals tail both when empty and when full, a separate state field tells
 * the two apart; it is refreshed after every add and removal, and size, peek, clear and the
 * iterator all read it. modCount rises on add, head removal and clear, and CircularIterator
 * compares it to detect outside changes. Nothing here locks, so callers such as ObjectPool
 * synchronize around it.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CircularBuffer<E> extends AbstractCollection<E> implements Queue<E>, Serializable, Cloneable {
    /**
     * Slots outside the live range from head up to tail are kept null, and CircularIterator treats
     * a null in range as a concurrent change.
     */
    transient E[] elements;
    /**
     * head is the first element's slot and tail the next free slot; the two are equal both when
     * empty and when full.
     */
    transient int head;
    /**
     * removeAt leaves this unchanged, so an iterator's own remove keeps that iterator valid.
     */
    transient int modCount;
    transient QueueState state;
    transient int tail;

    public CircularBuffer() {
        this(16);
    }

    public CircularBuffer(int initialCapacity) {
        this.elements = (E[]) new Object[capacityFor(initialCapacity)];
        this.head = 0;
        this.tail = 0;
        this.state = QueueState.Empty;
        this.modCount = 0;
    }

    private int capacityFor(int c) {
        // Rounds up to a power of two of at least 16: a request of 20 gives highestOneBit(19) =
        // 16, shifted to 32; 16 gives 8, shifted to 16; 5 gives 16. Past 2^30 the shift overflows
        // to a negative number and the raw request is used.
        int r = Integer.highestOneBit(Math.max(c, 16) - 1) << 1;
        return r > 0 ? r : c;
    }

    private void checkNonNull(E element) {
        if (element == null) {
            throw new NullPointerException();
        }
    }

    private void checkNotEmpty() {
        if (this.state == QueueState.Empty) {
            throw new NoSuchElementException();
        }
    }

    private boolean addLast(E e) {
        checkNonNull(e);
        // Grow must come first, because in a full buffer the tail slot is the head's occupied
        // slot.
        grow();
        this.elements[this.tail] = e;
        this.tail = nextIndex(this.tail);
        // Right after an add, head == tail can only mean the array has just filled.
        updateState(true);
        this.modCount++;
        return true;
    }

    /**
     * Doubles only a full array and unrolls it so the oldest element lands at 0: capacity 16 with
     * head 5 copies slots 5..15 to 0..10 and slots 0..4 to 11..15, leaving head 0 and tail 16.
     */
    private void grow() {
        if (this.state == QueueState.Full) {
            if (Integer.MAX_VALUE == this.elements.length) {
                throw new IllegalStateException();
            }
            int oc = this.elements.length;
            int nc = oc << 1;
            // A doubled length past the int range wraps negative and is clamped to
            // Integer.MAX_VALUE.
            if (nc < 0) {
                nc = Integer.MAX_VALUE;
            }
            Object[] ne = new Object[nc];
            System.arraycopy(this.elements, this.head, ne, 0, oc - this.head);
            System.arraycopy(this.elements, 0, ne, oc - this.head, this.head);
            this.head = 0;
            this.tail = oc;
            this.state = QueueState.Normal;
            this.elements = (E[]) ne;
        }
    }

    /**
     * Callers check for empty first; clearing the slot keeps the rule that freed slots are null.
     */
    private E removeHead() {
        E res = this.elements[this.head];
        this.elements[this.head] = null;
        this.head = nextIndex(this.head);
        updateState(false);
        this.modCount++;
        return res;
    }

    /**
     * Removes only the first equal element, through the iterator; null never matches because nulls
     * cannot be added.
     */
    private boolean removeObject(Object e) {
        if (e == null) {
            return false;
        }
        Iterator<E> it = iterator();
        while (it.hasNext()) {
            if (it.next().equals(e)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private void updateState(boolean isAdd) {
        if (this.head == this.tail) {
            this.state = isAdd ? QueueState.Full : QueueState.Empty;
        } else {
            this.state = QueueState.Normal;
        }
    }

    /**
     * When the given array is too short, a new array of the same component type is allocated; when
     * it is longer, a null is written just after the last element. A wrapped or full buffer is
     * copied in two runs: length 16, head 14, tail 3 copies slots 14..15, then 0..2.
     */
    private <T> T[] toArrayInternal(T[] a) {
        int size = size();
        Object[] result = a;
        if (size > a.length) {
            result = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
        }
        if (this.head < this.tail) {
            System.arraycopy(this.elements, this.head, result, 0, size);
        } else if (size != 0) {
            int len = this.elements.length;
            System.arraycopy(this.elements, this.head, result, 0, len - this.head);
            System.arraycopy(this.elements, 0, result, len - this.head, this.tail);
        }
        if (size < result.length) {
            result[size] = null;
        }
        return (T[]) result;
    }

    int prevIndex(int index) {
        if (index - 1 < 0) {
            return this.elements.length - 1;
        }
        return index - 1;
    }

    int nextIndex(int index) {
        if (index + 1 >= this.elements.length) {
            return 0;
        }
        return index + 1;
    }

    /**
     * The iterator calls this with front true: elements between head and i move one slot toward i,
     * head advances and the old head slot is cleared. With head 2 and i 4, slot 4 takes slot 3,
     * slot 3 takes slot 2 and head becomes 3.
     */
    final void removeAt(int i, boolean front) {
        int slot;
        int pslot;
        // shift the neighbouring elements over the removed slot, then clear the freed end
        if (front) {
            slot = i;
            while (slot != this.head) {
                pslot = prevIndex(slot);
                this.elements[slot] = this.elements[pslot];
                slot = pslot;
            }
            this.head = nextIndex(this.head);
        } else {
            slot = i;
            while (slot != this.tail) {
                pslot = nextIndex(slot);
                this.elements[slot] = this.elements[pslot];
                slot = pslot;
            }
            this.tail = prevIndex(this.tail);
        }
        this.elements[slot] = null;
        updateState(false);
    }

    /**
     * Always returns true, as does offer; a null element throws NullPointerException.
     */
    public boolean add(E e) {
        return addLast(e);
    }

    /**
     * Throws NoSuchElementException when empty, where pollFirst and poll return null.
     */
    public E removeFirst() {
        checkNotEmpty();
        return removeHead();
    }

    public E pollFirst() {
        if (this.state == QueueState.Empty) {
            return null;
        }
        return removeHead();
    }

    public E getFirst() {
        checkNotEmpty();
        return this.elements[this.head];
    }

    /**
     * A do-while is needed because a full buffer has head == tail, so a plain while loop would
     * clear nothing.
     */
    public void clear() {
        if (this.state != QueueState.Empty) {
            int slot = this.head;
            do {
                this.elements[slot] = null;
                slot = nextIndex(slot);
            } while (slot != this.tail);
        }
        this.head = 0;
        this.tail = 0;
        this.state = QueueState.Empty;
        this.modCount++;
    }

    public Object clone() {
        return copy();
    }

    public boolean contains(Object object) {
        if (object == null) {
            return false;
        }
        for (E e : this) {
            if (object.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * super.clone copies the indices, state and modCount, and the array is cloned so the two
     * buffers stop sharing slots while still sharing the elements. The class implements Cloneable,
     * so the catch branch is not reached.
     */
    public CircularBuffer<E> copy() {
        CircularBuffer<E> result;
        try {
            result = (CircularBuffer<E>) super.clone();
            result.elements = this.elements.clone();
        } catch (CloneNotSupportedException e) {
            result = null;
        }
        return result;
    }

    public E element() {
        return getFirst();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public Iterator<E> iterator() {
        return new CircularIterator<>(this);
    }

    public boolean offer(E e) {
        return addLast(e);
    }

    public E peek() {
        if (this.state == QueueState.Empty) {
            return null;
        }
        return this.elements[this.head];
    }

    public E poll() {
        return pollFirst();
    }

    public E remove() {
        return removeFirst();
    }

    public boolean remove(Object object) {
        return removeObject(object);
    }

    public int size() {
        if (this.state == QueueState.Full) {
            return this.elements.length;
        }
        // A full buffer counts the whole array; otherwise a wrapped range is counted in two parts:
        // length 16, head 14, tail 3 gives 2 + 3 = 5.
        return this.head <= this.tail ? this.tail - this.head : (this.elements.length - this.head) + this.tail;
    }

    public Object[] toArray() {
        return toArrayInternal(new Object[size()]);
    }

    public <T> T[] toArray(T[] array) {
        return toArrayInternal(array);
    }
}
