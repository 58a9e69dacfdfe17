/*
 * Wraps a winning-numbers filter customizer under a draw selector and keeps the chosen draw filter
 * and draws in step with the inner customizer and the settings. The constructor builds the form,
 * picks a selector, and listens for "selectedDraws" changes. An accepted change goes to the inner
 * customizer, and fires a filter change only when the filter itself differs. applyChanges writes
 * the last accepted filter and draws into the settings before delegating, and validate adds the
 * draw warnings before delegating.
 */
package com.cyleno.filtering.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.impl.CustomizerCallback;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.impl.DrawSelectorFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * {@link FilterCustomizer} for winning numbers filters.
 *
 */
class WnFilterCustomizerWrapper <T extends WnTicketFilter> extends FilterCustomizer<WnFilterSettings<T>, T> {
    private final WnFilterCustomizer<? extends WnFilterSettings, T> innerCustomizer;
    private final DrawSelector drawSelector;
    /**
     * Starts as the settings' filter and is replaced only when the listener accepts a change;
     * applyChanges stores it back into the settings.
     */
    private DrawFilter drawFilter;
    /**
     * Stays null until the selector first reports a selection, which lets validate and
     * applyChanges tell "no report yet" apart from an empty selection.
     */
    private List<Draw> selDraws;
    private final PropertyChangeListener drawSelectorListener;

    WnFilterCustomizerWrapper(WnFilterSettings<T> settings, WnFilterCustomizer<? extends WnFilterSettings, T> innerCustomizer,
                          CustomizerCallback callback) {
        super(settings);
        assert null != innerCustomizer;
        // Must run before panelInner and panelDrawSelector are used below, since it creates them.
        initComponents();
        this.innerCustomizer = innerCustomizer;
        panelInner.add(innerCustomizer, BorderLayout.CENTER);
        // Any settings change inside the inner customizer is passed on as a change of this
        // customizer.
        innerCustomizer.addPropertyChangeListener("filterSettings", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireFilterChanged();
            }
        });

        DrawSelector ds = ControlsFactory.createDefaultDrawSelector();
        // The lookup factory's selector replaces the default only when a callback is given and the
        // current lottery's lookup holds a factory; otherwise the default stays.
        if (null != callback) {
            DrawSelectorFactory factory = Lottery.getCurrent().getLookup().lookup(DrawSelectorFactory.class);
            if (null != factory)
            ds = factory.createDefault(Lottery.getCurrent(), true);
        }
        drawSelector = ds;
        drawFilter = settings.getDrawFilter();
        panelDrawSelector.add(drawSelector.getComponent(), BorderLayout.CENTER);
        Mnemonics.setLocalizedText(lblDrawSelector, lblDrawSelector.getText());
        lblDrawSelector.setLabelFor(drawSelector.getComponent());
        drawSelectorListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectedDraws".equals(evt.getPropertyName())) {
                    DrawFilter newFilter = drawSelector.getDrawFilter();
                    // With a null stored filter this counts as a change, so the first report then
                    // goes through the full update path.
                    boolean filterChanged = null == drawFilter || !drawFilter.equals(newFilter);
                    if (!filterChanged && null == selDraws) {
                        // first notification for the initial filter: just remember the selection
                        selDraws = new ArrayList<Draw>(drawSelector.getSelectedDraws());
                        return;
                    }
                    // Copied so later selector changes do not alter the list kept here or handed
                    // to the inner customizer.
                    List<Draw> newDraws = new ArrayList<Draw>(drawSelector.getSelectedDraws());
                    // A veto returns before any field changes, so drawFilter and selDraws keep
                    // their last accepted values.
                    if (null != callback && !callback.isDrawFilterChangeAllowed(newFilter, newDraws)) {
                        return;
                    }
                    selDraws = newDraws;
                    drawFilter = newFilter;
                    innerCustomizer.setDrawFilter(newFilter);
                    innerCustomizer.onDrawSelectionChange(Collections.unmodifiableList(selDraws));
                    // If only the draws differ under an equal filter, the inner customizer is
                    // still told, but no filter change is fired.
                    if (filterChanged)
                        fireFilterChanged();
                }
            }
        };
        drawSelector.addPropertyChangeListener(drawSelectorListener);
        // The listener is registered first, so a "selectedDraws" notice raised by setting the
        // initial filter reaches it and fills selDraws.
        drawSelector.setDrawFilter(settings.getDrawFilter());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelTop = new JPanel();
        panelDrawSelector = new JPanel();
        lblDrawSelector = new JLabel();
        panelInner = new JPanel();

        setLayout(new GridBagLayout());

        panelTop.setOpaque(false);
        panelTop.setLayout(new GridBagLayout());

        panelDrawSelector.setOpaque(false);
        panelDrawSelector.setLayout(new BorderLayout());

        lblDrawSelector.setText(NbBundle.getMessage(WnFilterCustomizerWrapper.class, "WnFilterCustomizerWrapper.lblDrawSelector.text")); // NOI18N
        panelDrawSelector.add(lblDrawSelector, BorderLayout.NORTH);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        panelTop.add(panelDrawSelector, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(panelTop, gridBagConstraints);

        panelInner.setOpaque(false);
        panelInner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(panelInner, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void applyChanges() {
        WnFilterSettings<T> settings = getFilterSettings();
        // selDraws may still be null here if the selector never reported a selection; the settings
        // then keep a null list.
        settings.setDrawFilter(drawFilter, selDraws);
        innerCustomizer.applyChanges();
    }

    @Override
    public void validate(FilterValidationResult vr) {
        if (Lottery.getCurrent().getWinningNumbers().isEmpty())
            vr.addWarning(NbBundle.getMessage(WnFilterCustomizerWrapper.class, "Warn_EmptyWnDatabase"));
        // A null list skips this warning; only a reported selection with zero draws warns.
        if (null != selDraws && selDraws.isEmpty())
            vr.addWarning(NbBundle.getMessage(WnFilterCustomizerWrapper.class, "Warn_NoDrawsSelected"));
        innerCustomizer.validate(vr);
    }

    @Override
    public T[] createFilters(int filterCount) {
        return innerCustomizer.createFilters(filterCount);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing before adding keeps a single registration, since the constructor already added
        // the listener and addNotify can run more than once.
        drawSelector.removePropertyChangeListener(drawSelectorListener);
        drawSelector.addPropertyChangeListener(drawSelectorListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Dropping the listener while the panel is not shown stops selector changes from reaching
        // the inner customizer or firing events.
        drawSelector.removePropertyChangeListener(drawSelectorListener);
    }

    // Variables declaration//GEN-BEGIN:variables
    private JLabel lblDrawSelector;
    private JPanel panelDrawSelector;
    private JPanel panelInner;
    private JPanel panelTop;
    // End of variables declaration//GEN-END:variables
}
