/*
 * Records which import column maps to which field type, along with default values and draw labels,
 * and checks them against the draw configuration and schedule from WinningNumbersImpl. The
 * constructor builds the fixed list of fields that can be mapped. The panel writes the selections
 * through map, and the index getters return the columns mapped for a field or a ticket position.
 * checkMapping, checkDefaults and isDefaultsRequired report what is still wrong or missing. Only
 * mapped columns have entries, so each lookup scans the mapping, and an unmapped column reads as
 * FieldType.NONE.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;

public class FieldMapping {

    /**
     * Fields offered for mapping, in a fixed order: main number, optional PickNNumbers, one field
     * per distinct bonus pool, optional DrawNumber, the date fields, and optional NumberSet.
     */
    private final ArrayList<? extends FieldType> allFields;

    private final FieldType mainNumberField;

    /**
     * Holds the field for each bonus ticket position. Positions drawing from the same pool share
     * one FieldType instance.
     */
    private final FieldType[] bonusFields;

    /**
     * Several columns may map to the same field, and checkFieldMapping counts them. NONE is never
     * stored.
     */
    private final Map<Integer, FieldType> mapping = // mapping column index to fieldtype
            new HashMap<Integer, FieldType>(200);

    private final Map<FieldType, String> defaults = // default values of fields
            new HashMap<FieldType, String>(20);

    private final Map<Integer, String> drawLabels = // mapping draw number to draw label
            new HashMap<Integer, String>(20);

    public FieldMapping() {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        TicketConfig config = wn.getDrawConfig();

        ArrayList<FieldType> fields = new ArrayList<FieldType>(20);
        // 1st col: numbers
        mainNumberField = FieldType.createMainNumber(
                config.getMainNumberCount(),
                config.getBonusNumberCount() == 0 ?
                    NbBundle.getMessage(FieldMapping.class, "Lbl_TICKET_NUMBER") :
                    NbBundle.getMessage(FieldMapping.class, "Lbl_MAIN_NUMBER"));
        fields.add(mainNumberField);
        // 2nd col: number count
        if (!config.isSingleMainPool()) { // multi pool
            fields.add(FieldType.PickNNumbers);
        }

        // bonus
        Map<String, FieldType> pool2field = // poolId -> FieldType in order to ensure that one bonus pool is only represented by one FieldType
                new HashMap<String, FieldType>(config.getBonusNumberCount());
        bonusFields = new FieldType[config.getBonusNumberCount()];
        // For example, bonus positions with pool ids p1, p1 and p2 create two fields: f1, with
        // getBonusNumberCount("p1") columns, and f2. bonusFields then becomes [f1, f1, f2].
        for (int i = 0; i < config.getBonusNumberCount(); i++) {
            String poolId = config.getBonusNumberPoolId(i);
            FieldType field = pool2field.get(poolId);
            if (null == field) {
                String label = config.getBonusPoolLabel(poolId);
                // A pool without its own label falls back to the generic bonus label.
                if (null == label) {
                    label = NbBundle.getMessage(FieldMapping.class, "Lbl_BONUS");
                }
                int count = config.getBonusNumberCount(poolId);
                field = FieldType.createBonusNumber(count, label);
                fields.add(field);
                pool2field.put(poolId, field);
            }
            bonusFields[i] = field;
        }


        DrawSchedule schedule = wn.getDrawSchedule();
        // draw number
        if (schedule.isDrawNumberUsed()) {
            fields.add(FieldType.DrawNumber);
        }

        // date columns
        if (schedule.getDateType().equals(DateType.YearAndMonthAndDay)) {
            fields.add(FieldType.Date_Year);
            fields.add(FieldType.Date_Month);
            fields.add(FieldType.Date_DayOfMonth);
            fields.add(FieldType.Date_YearMonthDay);
        } else {
            fields.add(FieldType.Date_Year);
            fields.add(FieldType.Date_WeekOfYear);
            fields.add(FieldType.Date_DayOfWeek);
        }

        if (schedule.getDrawLabelCount() > 1) {
            // Value into Midday, Evening, ... field
            fields.add(FieldType.NumberSet);
        }
        allFields = fields;
    }

    /**
     * Returns a column mapped to the field, or -1 when there is none. If several columns are
     * mapped, which one is returned depends on the map's iteration order.
     */
    public int getDateIndex(FieldType field) {
        for (Map.Entry<Integer, FieldType> e : mapping.entrySet()) {
            if (e.getValue().equals(field)) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int getMainNumberIndex(int ticketPosition) {
        // Ticket position n uses the n-th column collected for the main number field, and -1 means
        // fewer columns are mapped.
        ArrayList<Integer> indexes = collectIndexes(mainNumberField);
        if (ticketPosition < indexes.size()) {
            return indexes.get(ticketPosition);
        } else {
            return -1;
        }
    }

    public int getPickNNumbersIndex() {
        for (Map.Entry<Integer, FieldType> e : mapping.entrySet()) {
            if (e.getValue().equals(FieldType.PickNNumbers)) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int getBonusNumberIndex(int ticketPosition) {
        if (ticketPosition >= bonusFields.length) {
            return -1;
        }
        FieldType bonusField = bonusFields[ticketPosition];
        ArrayList<Integer> indexes = collectIndexes(bonusField);
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        TicketConfig config = wn.getDrawConfig();
        int bonusIndex = 0;
        String poolId = config.getBonusNumberPoolId(ticketPosition);
        // Counts the earlier positions drawing from the same pool to find this position's rank
        // within that pool. For example, pool ids p1, p2, p1 give position 2 rank 1, so it takes
        // the second column mapped to p1's field.
        for (int i = 0; i < ticketPosition; i++) {
            if (poolId.equals(config.getBonusNumberPoolId(i))) {
                bonusIndex++;
            }
        }
        if (bonusIndex < indexes.size()) {
            return indexes.get(bonusIndex);
        } else {
            return -1;
        }
    }

    /**
     * Returns the field mapped to the specified column.
     * @param columnIndex column index
     * @return field
     */
    public FieldType getFieldTypeAt(int columnIndex) {
        FieldType field = mapping.get(columnIndex);
        if (null == field) {
            field = FieldType.NONE;
        }
        return field;
    }

    /**
     * List of fields available for mapping.
     * @return fields
     */
    public FieldType[] getFields() {
        // Works on a copy, so allFields stays unchanged. Index 0 becomes NONE, which is what the
        // panel's combos show for unmapped columns.
        ArrayList<FieldType> res = new ArrayList<FieldType>(allFields);
        res.add(0, FieldType.NONE);
        return res.toArray(new FieldType[res.size()]);
    }

    public void map(FieldType[] fields) {
        // Replaces the whole mapping. The array index is the column, and null or NONE entries
        // leave that column unmapped.
        mapping.clear();
        for (int i = 0; i < fields.length; i++) {
            if (null != fields[i] && fields[i] != FieldType.NONE) {
                mapping.put(i, fields[i]);
            }
        }
    }

    public String getDefaultValue(FieldType field) {
        return defaults.get(field);
    }

    public void setDefaultValue(FieldType field, String value) {
        // A null or empty value removes the default, so getDefaultValue returns null and
        // checkDefaults reports the field.
        if (null != value && !value.isEmpty()) {
            defaults.put(field, value);
        } else {
            defaults.remove(field);
        }
    }

    /**
     * Reverse lookup by label, ignoring case. Returns null when no draw has that label.
     */
    public Integer translateDrawLabel(String value) {
        for (Map.Entry<Integer, String> e : drawLabels.entrySet()) {
            if (e.getValue().equalsIgnoreCase(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    public void setDrawLabel(int drawId, String label) {
        if (null != label && !label.isEmpty()) {
            drawLabels.put(drawId, label);
        } else {
            drawLabels.remove(drawId);
        }
    }

    public String getDrawLabel(int drawId) {
        return drawLabels.get(drawId);
    }

    public DateType getDrawDateType() {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();

        return wn.getDrawSchedule().getDateType();
    }

    public String checkMapping() {
        // The main number columns must match exactly, with one exception. If the configuration has
        // several main pools and PickNNumbers passes its own check, a main number mismatch is
        // tolerated.
        String err = checkFieldMapping(mainNumberField);
        if (null != err) {
            WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
            TicketConfig config = wn.getDrawConfig();
            if (config.isSingleMainPool() || null != checkFieldMapping(FieldType.PickNNumbers)) {
                return err;
            }
        }

        // The check runs once per bonus position, so a field shared by several positions is
        // checked repeatedly with the same result.
        for (FieldType field : bonusFields) {
            err = checkFieldMapping(field);
            if (null != err) {
                return err;
            }
        }

        // draw number is only checked if the schedule uses it
        DrawSchedule schedule = WinningNumbersImpl.getInstance().getDrawSchedule();
        if (schedule.isDrawNumberUsed()) {
            err = checkFieldMapping(FieldType.DrawNumber);
            if (null != err) {
                return err;
            }
        }

        // Year/month/day schedules accept either exactly one Date_YearMonthDay column or the three
        // separate columns, never a mix of the two.
        if (schedule.getDateType() == DateType.YearAndMonthAndDay) {
            int count = collectIndexes(FieldType.Date_YearMonthDay).size();
            if (count > 1) {
                // With more than one combined column, checkFieldMapping produces the error message
                // for the excess.
                return checkFieldMapping(FieldType.Date_YearMonthDay);
            } else if (count == 0) {
                err = checkFieldMapping(FieldType.Date_Year);
                if (null != err) {
                    return err;
                }
                err = checkFieldMapping(FieldType.Date_Month);
                if (null != err) {
                    return err;
                }

                err = checkFieldMapping(FieldType.Date_DayOfMonth);
                if (null != err) {
                    return err;
                }
            } else {
                // got YearMonthDay field, must not select separate columns for Year, Month or DayOfMonth
                if (!collectIndexes(FieldType.Date_Year).isEmpty()
                        || !collectIndexes(FieldType.Date_Month).isEmpty()
                        || !collectIndexes(FieldType.Date_DayOfMonth).isEmpty()) {
                    return NbBundle.getMessage(FieldMapping.class, "Err_ChooseDateColumn");
                }
            }
        } else {
            err = checkFieldMapping(FieldType.Date_Year);
            if (null != err) {
                return err;
            }
            err = checkFieldMapping(FieldType.Date_WeekOfYear);
            if (null != err) {
                return err;
            }
            err = checkFieldMapping(FieldType.Date_DayOfWeek);
            if (null != err) {
                return err;
            }
        }
        // NumberSet is only in allFields when the schedule has more than one draw label.
        if (allFields.contains(FieldType.NumberSet)) {
            // draw labels must be readable
            err = checkFieldMapping(FieldType.NumberSet);
            if (null != err) {
                return err;
            }
        }
        return null;
    }

    /**
     * Compares how many columns map to the field with getFieldCount. Too many is always an error;
     * too few is an error only for a mandatory field. For example, a field needing 6 columns but
     * mapped to 7 yields Err_SelectXColumnsFor with 6. If it is mapped to 5 columns, the same
     * message appears only when the field is mandatory.
     */
    private String checkFieldMapping(FieldType field) {
        int count = collectIndexes(field).size();
        if (count > field.getFieldCount()) {
            if (field.getFieldCount() == 1) {
                return NbBundle.getMessage(FieldMapping.class, "Err_OneColFor", field.getDisplayName());
            } else {
                return NbBundle.getMessage(FieldMapping.class, "Err_SelectXColumnsFor", field.getFieldCount(), field.getDisplayName());
            }
        } else if (count < field.getFieldCount() && field.isMandatory()) {
            if (field.getFieldCount() == 1) {
                return NbBundle.getMessage(FieldMapping.class, "Err_SelectAColFor", field.getDisplayName());
            } else {
                return NbBundle.getMessage(FieldMapping.class, "Err_SelectXColumnsFor", field.getFieldCount(), field.getDisplayName());
            }
        }
        return null;
    }

    /**
     * Returns the first missing item as a message, or null when nothing is missing. The checks
     * cover an unmapped, optional, single-column field without a default, a mapped
     * Date_YearMonthDay column without fullDatePattern, and any draw label index from 0 to count-1
     * that has no label.
     */
    public String checkDefaults(String fullDatePattern) {
        for (FieldType field : allFields) {
            int count = collectIndexes(field).size();
            // Date_YearMonthDay is excluded because leaving it unmapped is valid when the separate
            // date columns are mapped.
            if (count == 0 && field.getFieldCount() == 1 && !field.isMandatory() && !field.equals(FieldType.Date_YearMonthDay)) {
                String defaultValue = getDefaultValue(field);
                if (null == defaultValue) {
                    return NbBundle.getMessage(FieldMapping.class, "Err_SelectDefaultValueFor", field.getDisplayName());
                }
            }
        }
        // if YearMonthDay, then pattern must be specified
        if (collectIndexes(FieldType.Date_YearMonthDay).size() == 1 && (null == fullDatePattern || fullDatePattern.isEmpty())) {
            return NbBundle.getMessage(FieldMapping.class, "Err_EnterADatePattern");
        }
        // if many draw labels, then all labels are expected to have a default
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        DrawSchedule schedule = wn.getDrawSchedule();
        if (schedule.getDrawLabelCount() > 1) {
            for (int i = 0; i < schedule.getDrawLabelCount(); i++) {
                String label = drawLabels.get(i);
                if (null == label || label.isEmpty()) {
                    return NbBundle.getMessage(FieldMapping.class, "Err_SelectValueForDraw", schedule.getDrawLabel(i));
                }
            }
        }
        return null;
    }

    /**
     * True when the defaults panel has anything to ask for. It uses the same conditions as
     * checkDefaults but ignores whether the defaults, the pattern or the labels are already filled
     * in.
     */
    boolean isDefaultsRequired() {
        for (FieldType field : allFields) {
            int count = collectIndexes(field).size();
            if (count == 0 && field.getFieldCount() == 1 && !field.isMandatory() && !field.equals(FieldType.Date_YearMonthDay)) {
                return true;
            }
        }
        // if YearMonthDay, then pattern must be specified
        if (collectIndexes(FieldType.Date_YearMonthDay).size() == 1) {
            return true;
        }
        // if many draw labels, then all labels are expected to have a default
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        DrawSchedule schedule = wn.getDrawSchedule();
        return schedule.getDrawLabelCount() > 1;
    }

    private ArrayList<Integer> collectIndexes(FieldType field) {
        // Collects every column mapped to the field, in the order the HashMap yields them.
        ArrayList<Integer> indexes = new ArrayList<Integer>(100);
        for (Map.Entry<Integer, FieldType> e : mapping.entrySet()) {
            if (field.equals(e.getValue())) {
                indexes.add(e.getKey());
            }
        }
        return indexes;
    }

    /**
     * Returns false for a field this configuration does not offer, even if some column maps to it.
     * Otherwise returns true when at least one column maps to the field.
     */
    boolean hasMapping(FieldType dateField) {
        for (FieldType myField : allFields) {
            if (myField.equals(dateField)) {
                return !collectIndexes(dateField).isEmpty();
            }
        }
        return false;
    }

    /**
     * Returns if this mapping is compatible with the specified mapping.
     * If all fields of this mapping are present in the specified mapping,
     * then result is true.
     * @param fieldMapping mapping to compare with
     * @return true if compatible
     */
    boolean isCompatibleWith(FieldMapping fieldMapping) {
        // Reads the other mapping's allFields directly. The check goes one way only, so the other
        // mapping may offer extra fields and still count as compatible.
        List<? extends FieldType> otherFields = fieldMapping.allFields;
        for (FieldType field : allFields) {
            boolean isPresent = false;
            for (FieldType otherField : otherFields) {
                if (otherField.equals(field)) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                return false;
            }
        }

        return true;
    }

}
