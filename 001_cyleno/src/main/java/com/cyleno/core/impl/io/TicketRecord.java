package com.cyleno.core.impl.io;

import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;

/**
 * The record of one ticket in a binary ticket file: one unsigned byte per main
 * number, then one per bonus number ({@link #MASKED} for a masked position),
 * then one byte of flags.
 */
public final class TicketRecord {

    /** The byte value of a masked number. */
    static final int MASKED = 0xFF;

    private TicketRecord() {
    }

    /**
     * The size of the record of one ticket.
     *
     * @param config the config of the tickets.
     * @return the size in bytes.
     */
    public static int getSize(TicketConfig config) {
        return config.getMainNumberCount() + config.getBonusNumberCount() + 1;
    }

    /**
     * Write the record of a ticket.
     *
     * @param t the ticket.
     * @param record the bytes to write into.
     * @param offset where the record starts.
     */
    public static void write(TicketNumbers t, byte[] record, int offset) {
        TicketConfig config = t.getConfig();
        int main = t.getMainNumberCount();
        for (int i = 0; i < main; i++) {
            int n = t.getNumberAt(i);
            record[offset++] = (byte) (config.isMaskedNumber(n) ? MASKED : n);
        }
        for (int i = 0; i < t.getBonusNumberCount(); i++) {
            int n = t.getBonusAt(i);
            record[offset++] = (byte) (config.isMaskedNumber(n) ? MASKED : n);
        }
        record[offset] = (byte) t.getFlags();
    }

    /**
     * Read the record of a ticket.
     *
     * @param record the bytes to read from.
     * @param offset where the record starts.
     * @param buf the buffer to fill.
     */
    public static void read(byte[] record, int offset, TicketBuffer buf) {
        int masked = buf.getConfig().getMaskedNumber();
        int[] numbers = buf.getMainNumbers();
        for (int i = 0; i < numbers.length; i++) {
            int b = record[offset++] & 0xFF;
            numbers[i] = MASKED == b ? masked : b;
        }
        int[] bonuses = buf.getBonusNumbers();
        for (int i = 0; i < bonuses.length; i++) {
            int b = record[offset++] & 0xFF;
            bonuses[i] = MASKED == b ? masked : b;
        }
        buf.setFlags(record[offset] & 0xFF);
    }
}
