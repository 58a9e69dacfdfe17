/*
 * Shows a Swing box grid where the user ticks numbers in one or more pools, each keyed by a pool
 * id string, and reads the ticked boxes back as sorted int arrays. After each model change, a
 * table-model listener scans every BoxValue cell into a map from pool id to ticked numbers. It
 * fires "selectedNumbers" on the shared PropertyChangeSupport only when that map differs from the
 * previous scan. setSelectedNumbers raises a flag so the listener ignores the changes it makes
 * itself. Dragging the mouse ticks, unticks or inverts each box the cursor enters, depending on
 * Shift and Ctrl.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.openide.util.Parameters;

class NumberSelectorBoxGrid extends BoxGrid {
    private final BoxGridModel model;
    private final TicketConfig config;
    /**
     * Set only while setSelectedNumbers runs, so the listener skips the table events that method
     * fires.
     */
    private boolean ignoreModelChanges = false;
    /**
     * Result of the last scan; the listener compares each new scan against it to decide whether to
     * fire.
     */
    private Map<String, Set<Integer>> selection;
    /**
     * Stays null until setPropertyChangeSupport is called; until then, selection changes are
     * tracked but never announced.
     */
    private PropertyChangeSupport propSupport;

    public NumberSelectorBoxGrid(TicketConfig config, TicketPanelSetup panelSetup, boolean mainPanelOnly) {
        this(BoxGridModel.create(panelSetup, config, false, null, mainPanelOnly), config);
    }

    private NumberSelectorBoxGrid(BoxGridModel model, TicketConfig config) {
        super(model);
        this.model = model;
        this.config = config;

        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (ignoreModelChanges)
                    return;
                Map<String, Set<Integer>> prevSelection = selection;
                selection = collectNumbers();
                // The comparison ignores order, so re-ticking the same numbers in another sequence
                // fires nothing.
                if (!equal(prevSelection, selection)) {
                    if (null != propSupport) {
                        // Passing null as the old value means PropertyChangeSupport never drops
                        // the event as unchanged.
                        propSupport.firePropertyChange("selectedNumbers", null, this);
                    }
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                onDragOver(e.getLocationOnScreen(), e.isControlDown(), e.isShiftDown());
            }
        });
        // Baseline scan, so the first comparison in the listener has a non-null map; equal() would
        // fail on null.
        selection = collectNumbers();
        setOpaque(false);
    }

    /**
     * Rescans instead of trusting the cached map, which can be stale after setSelectedNumbers.
     * Example: ticked boxes 12, 3 and 7 in the pool give [3, 7, 12]; a pool with nothing ticked
     * gives an empty array.
     */
    int[] getSelectedNumbers(String poolId) {
        selection = collectNumbers();
        Set<Integer> numbers = selection.get(poolId);
        int[] result;
        if (null == numbers) {
            result = new int[0];
        } else {
            ArrayList<Integer> tmp = new ArrayList<>(numbers);
            Collections.sort(tmp);
            result = new int[tmp.size()];
            for (int i=0;i<result.length;i++) 
                result[i]=tmp.get(i);
        }
        return result;
    }

    /**
     * Each box of the given pool ends up ticked exactly when its number is in the array, so
     * omitted numbers are unticked. Array numbers with no box are ignored, and boxes of other
     * pools are left alone. A null array is rejected.
     */
    void setSelectedNumbers(String poolId, int[] numbersToSelect) {
        Parameters.notNull("numbersToSelect", numbersToSelect);
        ignoreModelChanges = true;
        try {
            for (int row = 0; row < model.getRowCount(); row++) {
                for (int col = 0; col < model.getColumnCount();col++) {
                    Object value = model.getValueAt(row, col);
                    if (value instanceof BoxValue) {
                        BoxValue box = (BoxValue) value;
                        if (box.getPoolId().equals(poolId)) {
                            int number = box.getNumber();
                            boolean tick = false;
                            for (int i = 0; i < numbersToSelect.length; i++) {
                                if (numbersToSelect[i] == number) {
                                    tick = true;
                                    break;
                                }
                            }
                            box.setTicked(tick);
                        }
                    }
                }
            }
            model.fireTableDataChanged();
            collectNumbers();
        } finally {
            ignoreModelChanges = false;
        }
    }

    void setPropertyChangeSupport(PropertyChangeSupport propSupport) {
        this.propSupport = propSupport;
    }

    AbstractTableModel getTableModel() {
        return model;
    }

    /**
     * Counts only the pool with id "main"; returns 0 when nothing there is ticked.
     */
    int countMainPoolNumbers() {
        Map<String, Set<Integer>> counters = collectNumbers();
        Set<Integer> mainNumbers = counters.get("main");
        return null == mainNumbers ? 0 : mainNumbers.size();
    }

    private Map<String, Set<Integer>> collectNumbers() {
        Map<String, Set<Integer>> result = new HashMap<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColumnCount();col++) {
                Object value = model.getValueAt(row, col);
                if (value instanceof BoxValue) {
                    BoxValue box = (BoxValue) value;
                    if (box.isTicked()) {
                        String poolId = box.getPoolId();
                        int number = box.getNumber();
                        Set<Integer> numbers = result.get(poolId);
                        if (null == numbers) {
                            // Presized to the configured number range plus one, enough for every
                            // number of a pool.
                            numbers = new HashSet<>(config.getNumberRange() + 1);
                            result.put(poolId, numbers);
                        }
                        numbers.add(number);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when both maps have the same pool ids with the same number sets, in any order. Neither
     * map may be null.
     */
    boolean equal(Map<String,Set<Integer>> map1, Map<String,Set<Integer>> map2) {
        if (map1.size() != map2.size())
            return false;
        for (String key : map1.keySet()) {
            Set<Integer> numbers1 = map1.get(key);
            Set<Integer> numbers2 = map2.get(key);
            if (null == numbers2 || numbers1.size() != numbers2.size()) {
                return false;
            }
            for (Integer num : numbers1) {
                if (!numbers2.contains(num))
                    return false;
            }
        }
        return true;
    }

    /**
     * Enables or disables every box of the pool, ticked or not.
     */
    void setEnabled(String poolId, boolean enable) {
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColumnCount();col++) {
                Object value = model.getValueAt(row, col);
                if (value instanceof BoxValue) {
                    BoxValue box = (BoxValue) value;
                    if (poolId.equals(box.getPoolId())) {
                        box.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Affects only boxes whose number is listed; duplicates collapse in the set, and an empty list
     * changes nothing.
     */
    void setEnabled(String poolId, boolean enable, int... poolNumbers) {
        Set<Integer> numbers = new HashSet<Integer>(poolNumbers.length);
        for (int num : poolNumbers) numbers.add(num);
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColumnCount();col++) {
                Object value = model.getValueAt(row, col);
                if (value instanceof BoxValue) {
                    BoxValue box = (BoxValue) value;
                    if (poolId.equals(box.getPoolId()) && numbers.contains(box.getNumber())) {
                        box.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Returns the first matching box's state, or false when the pool has no box with that number.
     */
    boolean isEnabled(String poolId, int poolNumber) {
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColumnCount();col++) {
                Object value = model.getValueAt(row, col);
                if (value instanceof BoxValue) {
                    BoxValue box = (BoxValue) value;
                    if (poolId.equals(box.getPoolId()) && box.getNumber() == poolNumber) {
                        return box.isEnabled();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Box the drag last acted on, so moving within one cell toggles it once rather than on every
     * motion event.
     */
    private BoxValue lastBoxUnderDragCursor = null;

    private void onDragOver(Point loc, boolean isCtrlDown, boolean isShiftDown) {
        // Converts the point in place from screen to this component's coordinates.
        SwingUtilities.convertPointFromScreen(loc, this);
        int row = rowAtPoint(loc);
        int col = columnAtPoint(loc);
        if (col < 0 || row < 0) {
            // Cleared when the cursor leaves the cells, so dragging back onto the same box acts on
            // it again.
            lastBoxUnderDragCursor = null;
            return;
        }

        BoxValue newBox = (BoxValue) model.getValueAt(row, col);
        // Identity comparison: only entering a different box object triggers an action.
        if (newBox == lastBoxUnderDragCursor)
            return;
        lastBoxUnderDragCursor = newBox;
        
        // tickBox and invertBox take model indices, so the view indices are converted first.
        row = convertRowIndexToModel(row);
        col = convertColumnIndexToModel(col);
        // Shift wins when both keys are held: Shift ticks, Ctrl alone unticks, and no modifier
        // inverts.
        if (isShiftDown) {
            model.tickBox(row, col, true);
        } else if (isCtrlDown) {
            model.tickBox(row, col, false);
        } else if (!isCtrlDown && !isShiftDown) {
            model.invertBox(row, col);
        }
    }

    void clear() {
        model.clear();
    }

}
