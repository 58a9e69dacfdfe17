/*
 * Describes one kind of column that an imported line can be mapped to: a display label, how many
 * fields it spans and whether it is mandatory. The predefined constants cover date parts, the draw
 * number and ticket numbers, with labels read from the resource bundle. The package-level
 * factories build further number types from a label and field count given by the caller. Equality
 * and hashing use all three values, so two instances with the same label, count and flag are
 * interchangeable as map keys or list entries.
 */
package com.cyleno.wn.importer;

import org.openide.util.NbBundle;

public class FieldType {

    private final String asString;
    private final int fieldCount;
    private final boolean mandatory;

    private FieldType(String asString, int fieldCount, boolean mandatory) {
        this.asString = asString;
        this.fieldCount = fieldCount;
        this.mandatory = mandatory;
    }

    /**
     * Builds a mandatory type spanning fieldCount fields; the label is used exactly as given and
     * is not looked up in the bundle.
     */
    static FieldType createMainNumber(int fieldCount, String label) {
        return new FieldType(label, fieldCount, true);
    }

    /**
     * Gives a result equal to createMainNumber's for the same arguments, because both set
     * mandatory to true.
     */
    static FieldType createBonusNumber(int fieldCount, String label) {
        return new FieldType(label, fieldCount, true);
    }

    /**
     * Placeholder for an unmapped column: a single blank label, one field, not mandatory.
     */
    public final static FieldType NONE = new FieldType(" ", 1, false);
    public final static FieldType Date_Year = new FieldType(NbBundle.getMessage(FieldType.class, "Field_YEAR"), 1, true);
    public final static FieldType Date_Month = new FieldType(NbBundle.getMessage(FieldType.class, "Field_MONTH"), 1, true);
    public final static FieldType Date_DayOfMonth = new FieldType(NbBundle.getMessage(FieldType.class, "Field_DAY"), 1, true);
    public final static FieldType Date_WeekOfYear = new FieldType(NbBundle.getMessage(FieldType.class, "Field_WEEK"), 1, true);
    public final static FieldType Date_DayOfWeek = new FieldType(NbBundle.getMessage(FieldType.class, "Field_DAY_OF_WEEK"), 1, false);
    public final static FieldType Date_YearMonthDay = new FieldType(NbBundle.getMessage(FieldType.class, "Field_YEAR-MONTH-DAY"), 1, false);
    public final static FieldType DrawNumber = new FieldType(NbBundle.getMessage(FieldType.class, "Field_DRAW_NUMBER"), 1, true);
    public final static FieldType PickNNumbers = new FieldType(NbBundle.getMessage(FieldType.class, "Field_ALL_TICKET_NUMBERS"), 1, true);
    public final static FieldType NumberSet = new FieldType(NbBundle.getMessage(FieldType.class, "Field_NUMBER_SET"), 1, false);

    @Override
    public final String toString() {
        return asString;
    }

    public final int getFieldCount() {
        return fieldCount;
    }

    public final boolean isMandatory() {
        return mandatory;
    }

    String getDisplayName() {
        return asString;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FieldType other = (FieldType) obj;
        if ((this.asString == null) ? (other.asString != null) : !this.asString.equals(other.asString)) {
            return false;
        }
        if (this.fieldCount != other.fieldCount) {
            return false;
        }
        if (this.mandatory != other.mandatory) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + (this.asString != null ? this.asString.hashCode() : 0);
        hash = 89 * hash + this.fieldCount;
        hash = 89 * hash + (this.mandatory ? 1 : 0);
        return hash;
    }
}
