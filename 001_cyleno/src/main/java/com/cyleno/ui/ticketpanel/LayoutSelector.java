package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * Selector for ticket panel layouts.
 */
public class LayoutSelector {

    private final LayoutSelectorPanel panel;

    private LayoutSelector() {
        this.panel = new LayoutSelectorPanel();
    }

    public static LayoutSelector createDefault() {
        return new LayoutSelector();
    }

    public Component getComponent() {
        return panel;
    }

    public void addChangeListener(ChangeListener l) {
        panel.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        panel.removeChangeListener(l);
    }

    /**
     * Sets selected panel layout. This marks a new layout as selected, and if the layout is not among previously known
     * layouts, it is added to the list.
     *
     * @param layout new selected layout
     */
    public void setSelectedLayout(TicketPanelLayout layout) {
        panel.setSelectedLayout(layout);
    }

    public TicketPanelLayout getSelectedLayout(TicketConfig config) {
        return panel.getSelectedLayout(config);
    }

    GridModelFactory getSelectedFactory() {
        return panel.getSelectedFactory();
    }

    void refresh() {
        panel.refresh();
    }

}
