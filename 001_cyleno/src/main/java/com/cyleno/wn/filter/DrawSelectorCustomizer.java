/*
 * Builds the panel for choosing which draws an analysis uses. A column of toggle buttons picks one
 * filter customizer, shown in a card layout; optional check boxes restrict draw days or labels; a
 * status label shows how many draws match. Every change to a button, a box or a customizer
 * property calls restartExecutor, which cancels the running DrawFilterExecutor and starts one with
 * getFilter's result. The executor's callback moves to the event thread to call setDraws, which
 * stores the list, updates the label and fires "selectedDraws". getFilteredDraws returns null
 * while a count is pending.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Panel for choosing the set of draws which should be used
 *  in analysis.
 * <p>
 * Default implementation might be used directly (to configure more
 *  complex draw filters) or through DrawSelector interface.
 *
 */
class DrawSelectorCustomizer extends JPanel implements ItemListener {

    /**
     * Customizers in the order they were added; its size gives the grid row for the next button.
     */
    private final ArrayList<AbstractDrawFilterCustomizer> customizers;
    /**
     * Keyed by getType, the same string used as the card name in panelContent.
     */
    private final Map<String, AbstractDrawFilterCustomizer> filterType2panel;
    /**
     * Each toggle button's customizer; the constructor, setFilter, getFilter and itemStateChanged
     * find the matching or selected customizer through it, in HashMap order rather than button
     * order.
     */
    private final Map<JToggleButton,AbstractDrawFilterCustomizer> button2panel;
    private final ArrayList<JCheckBox> checks;
    /**
     * Each box's day and label indexes, which getFilter concatenates into the filter's parallel
     * arrays.
     */
    private final Map<JCheckBox,DrawLabelWithDays> check2dayAndLabel;
    private final WinningNumbersImpl wn;
    /**
     * Groups the buttons so that at most one customizer is selected at a time.
     */
    private final ButtonGroup filterTypeGroup;
    private final PropertyChangeListener propListener;
    /**
     * Captured before any change so the label colour can be restored after a red warning.
     */
    private final Color defaultForeground;
    /**
     * The count currently running, guarded by this and replaced on every restart.
     */
    private DrawFilterExecutor executor;
    /**
     * Stays null until near the end of the constructor; restartExecutor returns early while it is
     * null, so events fired during setup start no thread.
     */
    private final DrawFilterExecutor.Callback counterCallback;
    /**
     * Latest filter result; null means a count is still pending.
     */
    private List<Draw> filteredDraws = null;
    
    private static final List<Draw> EMPTY_LIST = Collections.emptyList();

    /** Creates new form DrawSelectorCustomizer */
    public DrawSelectorCustomizer(final WinningNumbersImpl wn,
            AbstractDrawFilter filter) {
        this.wn = wn;
        // initComponents must run first because addCustomizer and the check box code add into the
        // panels it creates.
        initComponents();
        this.customizers = new ArrayList<AbstractDrawFilterCustomizer>(10);
        this.filterType2panel = new HashMap<String, AbstractDrawFilterCustomizer>(10);
        this.button2panel = new HashMap<JToggleButton, AbstractDrawFilterCustomizer>(10);
        this.filterTypeGroup = new ButtonGroup();
        this.defaultForeground = this.lblStatus.getForeground();

        this.propListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                restartExecutor();
            }
        };
        
        DrawSchedule schedule = wn.getDrawSchedule();
        DayOfWeek[] week = schedule.getDaysOfWeek();

        // The built-in customizers are stacked first in this order; customizers from providers
        // found in the default Lookup are appended after them.
        addCustomizer(new AllDrawsCustomizer(wn));
        addCustomizer(new LatestDrawsCustomizer(wn));
        addCustomizer(new LatestRangeFilterCustomizer(wn));
        addCustomizer(new AllDrawsExceptCustomizer(wn));
        addCustomizer(new OldestDrawsCustomizer(wn));
        addCustomizer(new DateRangeFilterCustomizer(wn));
        addCustomizer(new NthDrawCustomizer(wn));
        for (AbstractDrawFilterCustomizer.Provider provider
                : Lookup.getDefault().lookupAll(AbstractDrawFilterCustomizer.Provider.class)) {
            AbstractDrawFilterCustomizer customizer = provider.create(wn);
            //allow 3-rd party integrators to turn-off their customizer in a given schedule
            if (null != customizer) {
                addCustomizer(customizer);
            }
        }
        
        //= 3-rd party over - initialize checkboxes

        this.checks = new ArrayList<JCheckBox>(20);
        this.check2dayAndLabel = new HashMap<JCheckBox, DrawLabelWithDays>(20);
        int row = 0;
        int dayIndex = 0;
        // Default visibility: with more than one but fewer than seven scheduled days, per-day
        // boxes are shown; a 2-day week shows them, a 7-day week does not. Both branches below can
        // change it.
        boolean showCheckBoxes = week.length > 1 && week.length < 7;

        // When draw days are hidden, one box is made per draw label, carrying every day on which
        // that label is drawn.
        if (!AbstractDrawFilter.isDrawDayVisibleInCustomizer(schedule)) {
            int col = 0;
            for (int labelId = 0; labelId < schedule.getDrawLabelCount(); labelId ++) {
                String label = schedule.getDrawLabel(labelId);
                ArrayList<DayOfWeek> days = new ArrayList<DayOfWeek>(7);
                for (DayOfWeek d:week) {
                    int[] labelIndexes = schedule.getDrawsFor(d);
                    for (int i = 0; i < labelIndexes.length; i++) {
                        if (labelId == labelIndexes[i]) {
                            days.add(d);
                            break;
                        }
                    }
                }
                JCheckBox box = new JCheckBox(label);
                this.checks.add(box);
                this.check2dayAndLabel.put(box, DrawLabelWithDays.create(schedule, labelId, days));
                this.panelDraws.add(box, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
                // Boxes fill columns of ten rows, so the eleventh label lands in column 1, row 0.
                row ++;
                if (row >= 10) {
                    col ++;
                    row = 0;
                }
            }
            // This replaces the default: the boxes are shown only for 2 to 70 labels, at most
            // seven full columns.
            showCheckBoxes = this.checks.size() > 1 && this.checks.size() <= 70;
        } else {
            // Otherwise there is one grid row per scheduled day; dayIndex counts positions in week
            // so that it matches the schedule's own day indexes.
            for (DayOfWeek d:week) {
                int[] labelIndexes = schedule.getDrawsFor(d);
                // Any day with several draws makes the panel visible, even for a 7-day week.
                showCheckBoxes |= labelIndexes.length > 1;
                if (labelIndexes.length <= 1) {
                    JCheckBox box = new JCheckBox(d.toString());
                    this.checks.add(box);
                    // A day with at most one draw gets a single box named after the day, with
                    // label index 0.
                    this.check2dayAndLabel.put(box, DrawLabelWithDays.create(0, dayIndex));
                    this.panelDraws.add(box, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
                } else {
                    //we have draws in the same day, group them together
                    int col = 0;
                    for (int i = 0; i < labelIndexes.length; i++) {
                        int label = labelIndexes[i];
                        JCheckBox box = new JCheckBox(d.toString() + " " + schedule.getDrawLabel(label));
                        this.checks.add(box);
                        this.check2dayAndLabel.put(box, DrawLabelWithDays.create(label, dayIndex));
                        this.panelDraws.add(box, new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
                        if (col % 10 == 0) {
                            col = 0;
                        }
                    }
                }
                row ++;
                dayIndex ++;
            }
        }

        // The panel of boxes is hidden whenever the rules above leave showCheckBoxes false,
        // whatever boxes were created.
        this.panelDraws.setVisible(showCheckBoxes);
        
        // Selects the button whose customizer type equals the initial filter's type, loads the
        // filter into that customizer and ticks the boxes it accepts. Box listeners are attached
        // only afterwards, and the button's own listener reaches restartExecutor while
        // counterCallback is still null, so no count starts here.
        for (JToggleButton button:this.button2panel.keySet()) {
            AbstractDrawFilterCustomizer customizer =
                    this.button2panel.get(button);
            if (!filter.getType().equals(customizer.getType())) {
                continue;
            }
            customizer.setDrawFilter(filter);
            for (JCheckBox box:this.checks) {
                DrawLabelWithDays lwd =
                        this.check2dayAndLabel.get(box);
                box.setSelected(lwd.isAccepted(filter));
            }
            button.setSelected(true);
            break;
        }

        // One shared listener restarts the count whenever any box is ticked or cleared.
        ItemListener checkListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                restartExecutor();
            }
        };
        for (JCheckBox box:this.checks) {
            box.addItemListener(checkListener);
        }

        // The executor calls this on its own thread, so setDraws is deferred to the Swing event
        // thread.
        this.counterCallback = new DrawFilterExecutor.Callback() {

            @Override
            public void setFilteredDraws(final List<Draw> filtered) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        setDraws(filtered);
                    }
                });
            }
        };

        // The first count starts only now that counterCallback is set.
        restartExecutor();
        HelpCtx.setHelpIDString(this, DrawSelectorCustomizer.class.getName());
    }

    /**
     * Adds a button in the next row of panelButtons, registers the customizer as a card named by
     * its type, and puts the button in the exclusive group. It listens to both the button and the
     * customizer, so selecting the button or changing a property restarts the count.
     */
    private void addCustomizer(AbstractDrawFilterCustomizer customizer) {
        JToggleButton button = new JToggleButton();
        Mnemonics.setLocalizedText(button, customizer.getDisplayName());
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setToolTipText(customizer.getDescription());
        this.panelButtons.add(button, new GridBagConstraints(0, 
                this.customizers.size(), 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, 
                GridBagConstraints.HORIZONTAL, 
                new Insets(1, 0, 1, 0), 0, 0));
        this.customizers.add(customizer);
        this.button2panel.put(button, customizer);
        button.addItemListener(this);
        this.filterType2panel.put(customizer.getType(), customizer);
        this.panelContent.add(customizer,customizer.getType());
        this.filterTypeGroup.add(button);
        customizer.addPropertyChangeListener(this.propListener);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        panelButtons = new JPanel();
        panelContent = new JPanel();
        lblStatus = new JLabel();
        panelDraws = new JPanel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        panelButtons.setOpaque(false);
        panelButtons.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(panelButtons, gridBagConstraints);

        panelContent.setOpaque(false);
        panelContent.setLayout(new CardLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(panelContent, gridBagConstraints);

        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 10, 5);
        add(lblStatus, gridBagConstraints);

        panelDraws.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        add(panelDraws, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handler for button selection.
     * @param e
     */
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so switching buttons switches the card and restarts the
        // count once rather than twice.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        CardLayout layout = (CardLayout) this.panelContent.getLayout();
        AbstractDrawFilterCustomizer customizer =
                this.button2panel.get(((JToggleButton)e.getSource()));
        layout.show(this.panelContent,customizer.getType());
        customizer.requestFocusInWindow();
        restartExecutor();
    }

    /**
     * Apply filter state to the customizer.
     * @param filter - other drawFilter
     */
    void setFilter(AbstractDrawFilter filter) {
        // Uses the same type matching as the constructor; if no customizer matches, only the
        // restart below takes effect.
        for (JToggleButton button:this.button2panel.keySet()) {
            AbstractDrawFilterCustomizer customizer =
                    this.button2panel.get(button);
            if (!filter.getType().equals(customizer.getType())) {
                continue;
            }
            customizer.setDrawFilter(filter);
            for (JCheckBox box:this.checks) {
                DrawLabelWithDays lwd =
                        this.check2dayAndLabel.get(box);
                box.setSelected(lwd.isAccepted(filter));
            }
            button.setSelected(true);
            break;
        }
        restartExecutor();
    }

    /**
     * Get Filter for currently used customizer.
     * @return
     */
    AbstractDrawFilter getFilter() {
        // The first pass sums the day counts of the ticked boxes to size the arrays, and the
        // second copies each box's days and labels at a running offset. For example, ticked boxes
        // with days {0,2} and label 1, and day {4} with label 0, give days {0,2,4} and labels
        // {1,1,0}.
        int size = 0;
        ArrayList<JCheckBox> selected = new ArrayList<JCheckBox>(this.checks.size());
        for (JCheckBox box:this.checks) {
            if (box.isSelected()) {
                selected.add(box);
                size += this.check2dayAndLabel.get(box).getDayCount();
            }
        }
        int[] days = new int[size];
        int[] labels = new int[size];
        int index = 0;
        for (int i = 0; i < selected.size(); i ++) {
            DrawLabelWithDays lwd = this.check2dayAndLabel.get(selected.get(i));
            System.arraycopy(lwd.getDays(), 0, days, index, lwd.getDayCount());
            System.arraycopy(lwd.getLabels(), 0, labels, index, lwd.getDayCount());
            index += lwd.getDayCount();
        }
        AbstractDrawFilterCustomizer selCustomizer = null;
        for (JToggleButton b:this.button2panel.keySet()) {
            if (b.isSelected()) {
                selCustomizer = this.button2panel.get(b);
                break;
            }
        }
        // A selected button is required; the constructor selects one only when some customizer's
        // type equals the initial filter's type.
        assert selCustomizer != null;
        // The last argument is true when every box is ticked, including the case of no boxes at
        // all, where 0 equals 0.
        return selCustomizer.getDrawFilter(days, labels, selected.size() == this.checks.size());
    }

    /**
     * Stop the running executor and start a new one.
     */
    private void restartExecutor() {
        // Locks on this, the same lock used by setDraws and getFilteredDraws.
        synchronized (this) {
            if (null == this.counterCallback) return;
            if (null != this.executor) {
                // Cancelling keeps the old executor from delivering a result for the previous
                // filter.
                this.executor.cancel();
                this.executor = null;
            }
            // Null marks the result as pending for getFilteredDraws.
            this.filteredDraws = null;
            // With no draws, no thread is started and setDraws is called directly with an empty
            // list.
            if (this.wn.isEmpty()) {
                setDraws(EMPTY_LIST);
            } else {
                lblStatus.setText(NbBundle.getMessage(DrawSelectorCustomizer.class,
                        "Msg_CountingDraws"));
                lblStatus.setForeground(defaultForeground);
                // The new executor filters the full draw list with the filter that the current
                // buttons and boxes produce.
                this.executor =
                        DrawFilterExecutor.create(getFilter(), wn.getDraws(), this.counterCallback);
            }
        }
    }

    /**
     * Set label and fire property change if filtered draws are ready.
     * @param filtered
     */
    private void setDraws(List<Draw> filtered) {
        synchronized (this) {
            // The result is stored as a new list; it is null only between a restart and the next
            // call here.
            this.filteredDraws = new ArrayList<Draw>(filtered);
            int allDrawCount = wn.getCount();
            StringBuilder description = new StringBuilder();
            // A leading asterisk marks that the database has hidden draws.
            if (wn.hasHiddenDraws()) {
                description.append("* ");
            }
            // An empty database and a filter matching no draws both turn the label red.
            if (allDrawCount == 0) {
                description.append(NbBundle.getMessage(DrawSelectorCustomizer.class,
                    "Msg_EmptyDatabase"));
                lblStatus.setForeground(Color.red);
            } else {

                description.append(NbBundle.getMessage(DrawSelectorCustomizer.class,
                        "Msg_SelectedDraws", filtered.size()));
                lblStatus.setForeground(filtered.isEmpty() ? Color.red : defaultForeground);
            }
            lblStatus.setText(description.toString());
        }
        // The event is fired later on the event thread, outside the lock, and carries whatever
        // filteredDraws holds when the runnable runs, with null as the old value.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                firePropertyChange("selectedDraws", null, filteredDraws);
            }
        });
    }

    /**
     * Get filtered draws or null if they are not calculated yet.
     * @return filtered draws or null
     */
    List<Draw> getFilteredDraws() {
        synchronized (this) {
            return this.filteredDraws;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblStatus;
    private JPanel panelButtons;
    private JPanel panelContent;
    private JPanel panelDraws;
    // End of variables declaration//GEN-END:variables

}
