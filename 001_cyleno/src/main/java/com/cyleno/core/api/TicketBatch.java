package com.cyleno.core.api;

/**
 * A fixed-capacity block of tickets of one config, stored compactly;
 * the unit in which ticket streams are read, filtered and written.
 */
public final class TicketBatch {

    private final TicketConfig config;
    private final int mainCount;
    private final int bonusCount;
    private final int stride;
    private final int capacity;
    private final int[] data;
    private int size;

    TicketBatch(TicketConfig config, int capacity) {
        this.config = config;
        this.mainCount = config.getMainNumberCount();
        this.bonusCount = config.getBonusNumberCount();
        this.stride = mainCount + bonusCount + 1;
        this.capacity = capacity;
        this.data = new int[stride * capacity];
    }

    public TicketConfig getConfig() {
        return config;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return 0 == size;
    }

    public boolean isFull() {
        return size == capacity;
    }

    public void clear() {
        size = 0;
    }

    /**
     * Appends a copy of the ticket.
     *
     * @throws IllegalStateException when the batch is full
     */
    public void add(TicketNumbers t) {
        if (size == capacity) {
            throw new IllegalStateException("Ticket batch is full: " + capacity);
        }
        int off = size * stride;
        for (int i = 0; i < mainCount; i++) {
            data[off++] = t.getNumberAt(i);
        }
        for (int i = 0; i < bonusCount; i++) {
            data[off++] = t.getBonusAt(i);
        }
        data[off] = t.getFlags();
        size++;
    }

    /** Copies the ticket at the index into the buffer. */
    public void get(int index, TicketBuffer buffer) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Ticket index " + index + ", size " + size);
        }
        int off = index * stride;
        System.arraycopy(data, off, buffer.getMainNumbers(), 0, mainCount);
        System.arraycopy(data, off + mainCount, buffer.getBonusNumbers(), 0, bonusCount);
        buffer.setFlags(data[off + mainCount + bonusCount]);
    }

    /** A cursor over the tickets of the batch; call {@link Iterator#moveNext()} before reading the first ticket. */
    public Iterator iterator() {
        return new Iterator();
    }

    /**
     * A cursor over the tickets of a batch that is itself the current ticket.
     */
    public final class Iterator implements TicketNumbers {

        private int index = -1;

        Iterator() {
        }

        /** Moves to the next ticket; false when there is none. */
        public boolean moveNext() {
            if (index + 1 < size) {
                index++;
                return true;
            }
            index = size;
            return false;
        }

        @Override
        public TicketConfig getConfig() {
            return config;
        }

        @Override
        public int getMainNumberCount() {
            return mainCount;
        }

        @Override
        public int getBonusNumberCount() {
            return bonusCount;
        }

        @Override
        public int getNumberAt(int position) {
            return data[index * stride + position];
        }

        @Override
        public int getBonusAt(int position) {
            return data[index * stride + mainCount + position];
        }

        @Override
        public int getFlags() {
            return data[index * stride + mainCount + bonusCount];
        }

        @Override
        public String toString() {
            return Utilities.toString(this);
        }
    }
}
