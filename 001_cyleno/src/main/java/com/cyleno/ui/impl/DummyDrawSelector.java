/*
 * Provides a DrawSelector with no draws. Its component is a read-only text field showing a bundle
 * message, and it always reports an empty selection. It only stores the filter it is given and
 * notifies listeners of a "selectedDraws" change when that filter is set.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.DrawSelector;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Defines empty draw selector.
 */
public class DummyDrawSelector extends DrawSelector {
    /**
     * Starts as DrawFilter.createDefault(), so getDrawFilter has a value before any setDrawFilter
     * call.
     */
    private DrawFilter filter = DrawFilter.createDefault();
    private final JPanel component = new JPanel(new BorderLayout());
    private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);


    public DummyDrawSelector() {
        JTextField txt = new JTextField(NbBundle.getMessage(DummyDrawSelector.class, "<NO LOTTERY>"));
        txt.setEditable(false);
        component.add(txt, BorderLayout.CENTER);
    }

    @Override
    public DrawFilter getDrawFilter() {
        return filter;
    }

    @Override
    public List<Draw> getSelectedDraws() {
        // Stays empty whatever filter has been set.
        List<Draw> res = Collections.emptyList();
        return Collections.unmodifiableList(res);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propSupport.removePropertyChangeListener(l);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void setDrawFilter(DrawFilter filter) {
        this.filter = filter;
        // The old value is passed as null, so PropertyChangeSupport fires on every call, even when
        // the same filter is set again.
        propSupport.firePropertyChange("selectedDraws", null, filter);
    }

}
