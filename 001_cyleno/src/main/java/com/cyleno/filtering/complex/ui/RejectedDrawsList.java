package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.wn.Draw;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The past draws a filter node rejected in the last back-test, and for a
 * group how many of its active sub-filters rejected any draw. The back-test
 * fills it from its filter threads.
 */
abstract class RejectedDrawsList {

    private final List<Draw> draws = new ArrayList<Draw>();
    private int failedSubFilters = 0;
    private int activeSubFilters = 0;

    /**
     * Adds a rejected draw.
     */
    final void add(Draw draw) {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = draws.isEmpty();
            draws.add(draw);
        }
        fireChangeEvent(wasEmpty);
    }

    /**
     * Removes all draws and the sub-filter counts.
     */
    final void clear() {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = draws.isEmpty();
            draws.clear();
            failedSubFilters = 0;
            activeSubFilters = 0;
        }
        fireChangeEvent(!wasEmpty);
    }

    final synchronized boolean isEmpty() {
        return draws.isEmpty();
    }

    /**
     * @return copy of the rejected draws
     */
    final synchronized List<Draw> getDraws() {
        return new ArrayList<Draw>(draws);
    }

    /**
     * Sets how many active sub-filters of a group rejected a draw.
     *
     * @param failed number of sub-filters with rejected draws
     * @param total number of active sub-filters
     */
    final void setFailedSubFiltersCount(int failed, int total) {
        synchronized (this) {
            failedSubFilters = failed;
            activeSubFilters = total;
        }
        fireChangeEvent(false);
    }

    final synchronized int getFailedSubFiltersCount() {
        return failedSubFilters;
    }

    final synchronized int getActiveSubFiltersCount() {
        return activeSubFilters;
    }

    /**
     * Called when the list changed.
     *
     * @param emptyStatusChanged true when the list became empty or non-empty
     */
    abstract void fireChangeEvent(boolean emptyStatusChanged);

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (Draw d : getDraws()) {
            if (res.length() > 0) {
                res.append(", ");
            }
            res.append(d.getDate());
        }
        return res.toString();
    }

    /**
     * Read-only property editor: the dates of the rejected draws, and all
     * rejected draws one per line in the custom editor.
     */
    static class PropertyEditorImpl extends PropertyEditorSupport {

        @Override
        public String getAsText() {
            Object value = getValue();
            return null == value ? "" : value.toString();
        }

        @Override
        public void setAsText(String text) throws IllegalArgumentException {
            throw new IllegalArgumentException(text);
        }

        @Override
        public boolean supportsCustomEditor() {
            return getValue() instanceof RejectedDrawsList;
        }

        @Override
        public Component getCustomEditor() {
            StringBuilder text = new StringBuilder();
            if (getValue() instanceof RejectedDrawsList) {
                for (Draw d : ((RejectedDrawsList) getValue()).getDraws()) {
                    text.append(d).append('\n');
                }
            }
            JTextArea area = new JTextArea(text.toString(), 15, 40);
            area.setEditable(false);
            return new JScrollPane(area);
        }
    }
}
