package com.cyleno.wn.update;

/**
 * Reads a pick-N draw written as one number (e.g. "123" or "0457") in a field
 * of the line. The processed line holds the kept fields (e.g. the date)
 * followed by the N digits of that number, one field each.
 */
public class PickNSplitLineProcessor implements DefaultCalendarDateReader.SplitLineProcessor {

    private final int numberFieldIndex;
    private final int digitCount;
    private final int firstKeptFieldIndex;
    private final int lastKeptFieldIndex;

    /**
     * @param numberFieldIndex index of the field holding the draw
     * @param digitCount count of digits of the draw (N); a shorter number has leading zeros left out
     * @param firstKeptFieldIndex index of the first field to keep in front of the digits
     * @param lastKeptFieldIndex index of the last field to keep in front of the digits
     */
    public PickNSplitLineProcessor(int numberFieldIndex, int digitCount, int firstKeptFieldIndex, int lastKeptFieldIndex) {
        this.numberFieldIndex = numberFieldIndex;
        this.digitCount = digitCount;
        this.firstKeptFieldIndex = firstKeptFieldIndex;
        this.lastKeptFieldIndex = lastKeptFieldIndex;
    }

    @Override
    public String[] processSplitLine(String[] line) {
        if (line.length <= numberFieldIndex || line.length <= lastKeptFieldIndex) {
            return null;
        }
        String number = line[numberFieldIndex].trim();
        if (number.isEmpty() || number.length() > digitCount) {
            return null;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return null;
            }
        }
        while (number.length() < digitCount) {
            number = "0" + number; // NOI18N
        }
        int keptCount = lastKeptFieldIndex - firstKeptFieldIndex + 1;
        String[] res = new String[keptCount + digitCount];
        System.arraycopy(line, firstKeptFieldIndex, res, 0, keptCount);
        for (int i = 0; i < digitCount; i++) {
            res[keptCount + i] = String.valueOf(number.charAt(i));
        }
        return res;
    }
}
