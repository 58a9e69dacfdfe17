/*
 * Swing panel for choosing a ticket filter and using it as a draw filter. The selected
 * FilterSettings live in one field. Clicking the button runs doSelectFilter, which shows a
 * selector limited to filters that do not depend on winning numbers, then a customizer dialog. If
 * the user confirms, it stores the result, updates the name and description, and fires a
 * "DrawFilter" change. getDrawFilter wraps the stored settings in a TicketFilterFilter, or returns
 * NO_FILTER while nothing is selected. setDrawFilter restores the selection from an existing
 * filter. ProviderImpl creates instances for a given WinningNumbersImpl.
 */
package com.cyleno.filtering.impl.drawfilter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ReferenceFilterProvider;
import com.cyleno.filtering.impl.CustomizeFilterPanel;
import com.cyleno.filtering.impl.FilterSelectorPanel;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.filter.AbstractDrawFilter;
import com.cyleno.wn.filter.AbstractDrawFilterCustomizer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Draw filter customizer based on a ticket filter.
 */
public class TicketFilterCustomizer extends AbstractDrawFilterCustomizer {

    /**
     * Null until the user selects a filter or setDrawFilter restores one.
     */
    private FilterSettings settings = null;
    /**
     * A read-only text field that shows the selected filter's name.
     */
    private final JTextField lblFilterName = new JTextField();
    private final JLabel lblFilterDescription;
    private final JButton btnSelectFilter;
    /**
     * Type key shared by this customizer, TicketFilterFilter and NO_FILTER.
     */
    static final String TYPE = "ticket_filter"; // NOI18N

    public TicketFilterCustomizer(WinningNumbersImpl wn) {
        super(
                wn,
                TicketFilterCustomizer.TYPE,
                NbBundle.getMessage(TicketFilterCustomizer.class, "Lbl_TYPE_FILTER"),
                NbBundle.getMessage(TicketFilterCustomizer.class, "Descr_TYPE_FILTER"));
        lblFilterName.setEditable(false);
        lblFilterDescription = new JLabel();
        btnSelectFilter = new JButton("..."); // NOI18N
        btnSelectFilter.setToolTipText(NbBundle.getMessage(
                TicketFilterCustomizer.class, "Tooltip_SelectFilter")); // NOI18N

        // Row 1 holds the name field, which takes all extra width, and the select button to its
        // right with a 3-pixel gap.
        this.add(
                lblFilterName, new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(
                btnSelectFilter, new GridBagConstraints(
                1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 3, 0, 0), 0, 0));

        // The description spans both columns of row 2 and takes the remaining space in both
        // directions.
        this.add(
                lblFilterDescription, new GridBagConstraints(
                0, 2, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 0, 0, 0), 0, 0));
        lblFilterDescription.setVerticalAlignment(JLabel.TOP);
        // A tiny preferred size makes the label's size come from the grid cell rather than from
        // the length of its text.
        lblFilterDescription.setPreferredSize(new Dimension(10, 10));

        btnSelectFilter.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doSelectFilter();
                    }
                });
    }

    /**
     * With no selection, NO_FILTER is returned. Otherwise days, labels and acceptAllDraws are
     * passed unchanged to the new filter.
     */
    public AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
        if(null == settings) {
            return NO_FILTER;
        }
        return new TicketFilterFilter(settings, days, labels, acceptAllDraws);
    }

    /**
     * Only a TicketFilterFilter restores a selection and refreshes the labels; any other filter,
     * including null, clears the settings.
     */
    public void setDrawFilter(AbstractDrawFilter filter) throws IllegalArgumentException {
        if(filter instanceof TicketFilterFilter) {
            settings = ((TicketFilterFilter) filter).getFilterSettings();
            fillCustomizer(settings);
        }
        else {
            settings = null;
        }
    }

    private void doSelectFilter() {
        // Filters are created against the draw config, not the current lottery's ticket config.
        TicketConfig config =
                WinningNumbersImpl.getInstance().getDrawConfig();
        FilterSelectorPanel panel = new FilterSelectorPanel(
                false,
                config) {

            @Override
            public boolean accept(FilterProvider provider) {
                // An empty reference provider is accepted without creating settings.
                if(provider instanceof ReferenceFilterProvider) {
                    ReferenceFilterProvider refProvider = (ReferenceFilterProvider) provider;
                    // always accept empty reference providers
                    if(refProvider.isEmpty()) {
                        return true;
                    }
                }
                // filters depending on winning numbers are not accepted
                try {
                    // Creates settings only to test for a winning-number dependency. If creation
                    // throws IOException, the provider is hidden from the list.
                    FilterSettings settings =
                            provider.createFilterSettings(
                            WinningNumbersImpl.getInstance().getDrawConfig());
                    return !Utils.isWinningNumbersFilter(settings);
                }
                catch(IOException ex) {
                    Logger.getLogger(TicketFilterCustomizer.class.getName()).log(Level.INFO, null, ex);
                    return false;
                }
            }
        };
        // Null means the user closed the selector without choosing.
        FilterSettings newSettings = panel.showDialog();
        if(null != newSettings) {
            // let the user customize the selected filter
            CustomizeFilterPanel customizerPanel = new CustomizeFilterPanel(
                    newSettings,
                    new TaskInputSelectorImpl(),
                    WinningNumbersImpl.getInstance().getTicketFactory());
            // Cancelling the customizer keeps the previous selection untouched.
            if(!customizerPanel.showDialog()) {
                return;
            }
            newSettings = customizerPanel.getFilterSettings();
        }
        // Also covers the selector being cancelled, in which case nothing changes and no event
        // fires.
        if(null != newSettings) {
            settings = newSettings;
            fillCustomizer(settings);
            // The old value is null, so property change support always delivers the event.
            firePropertyChange("DrawFilter", null, this); // NOI18N
        }
    }

    private void fillCustomizer(FilterSettings settings) {
        lblFilterName.setText(settings.getDisplayName());
        // The "<html>" prefix makes the JLabel render the description as HTML, which lets long
        // text wrap.
        lblFilterDescription.setText("<html>" + settings.describe());
    }
    /**
     * Placeholder used while nothing is selected: its text prompts the user to choose a filter,
     * and it lets no draws through.
     */
    private static final AbstractDrawFilter NO_FILTER =
            new AbstractDrawFilter(new int[0], new int[0], false) {

                public String getType() {
                    return TicketFilterCustomizer.TYPE;
                }

                public String toString(DrawSchedule schedule, int selectedDrawCount) {
                    return NbBundle.getMessage(TicketFilterCustomizer.class, "Msg_SelectFilter"); // NOI18N
                }

                public String toString(DrawSchedule schedule) {
                    return NbBundle.getMessage(TicketFilterCustomizer.class, "Msg_SelectFilter"); // NOI18N
                }

                public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
                    return Collections.emptyList();
                }
            };

    /**
     * Factory that creates a customizer bound to the given WinningNumbersImpl.
     */
    public static class ProviderImpl extends AbstractDrawFilterCustomizer.Provider {

        public AbstractDrawFilterCustomizer create(WinningNumbersImpl wn) {
            return new TicketFilterCustomizer(wn);
        }
    }
}
