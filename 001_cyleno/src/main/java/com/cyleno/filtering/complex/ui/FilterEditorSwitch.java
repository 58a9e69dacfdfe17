/*
 * Opens the window group named "Filter" while a window marked with the "_filter_consumer" client
 * property is active or showing, and closes the group otherwise. start registers this object as a
 * listener on the window registry and then checks once. After that, changes to the opened or
 * activated windows trigger the check again. run always does its work on the event dispatch
 * thread, rescheduling itself through invokeLater when it is called from another thread.
 */
package com.cyleno.filtering.complex.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;
import org.openide.windows.TopComponentGroup;
import org.openide.windows.WindowManager;

/**
 * Shows or hides the complex filter list depending wether
 * any editor, which allows showing of a filter seleciton, is active/opened.
 *
 */
public class FilterEditorSwitch implements PropertyChangeListener, Runnable {

    public FilterEditorSwitch() {
    }
    
    public void start() {
        TopComponent.getRegistry().addPropertyChangeListener(this);
        run();
    }

    public void run() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
            return;
        }
        
        showHideFilterList(findFilterConsumer());
    }
    
    /**
     * The activated window wins if it carries the marker. Otherwise the first opened window that
     * is both showing and marked is returned. Null means no consumer is visible.
     */
    private TopComponent findFilterConsumer() {
        TopComponent.Registry registry = TopComponent.getRegistry();
        
        TopComponent activeTc = registry.getActivated();
        if (null != activeTc && null != activeTc.getClientProperty("_filter_consumer")) //NOI18N
            return activeTc;
        
        
        for (TopComponent tc : registry.getOpened()) {
            if (tc.isShowing() && null != tc.getClientProperty("_filter_consumer")) //NOI18N
                return tc;
        }
        
        return null;
    }
    
    private void showHideFilterList(TopComponent newEditor) {
        TopComponentGroup group = WindowManager.getDefault().findTopComponentGroup("Filter"); //NOI18N
        // A missing group is only logged at FINE level, and the switch then changes nothing.
        if (null == group) {
            Logger.getLogger(FilterEditorSwitch.class.getName()).log(Level.FINE, "Filter tc group not found."); //NOI18N
            
            return;
        }
        
        if (null == newEditor) {
            group.close();
        } else {
            group.open();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only changes to the opened set or the activated window trigger a recheck, and other
        // registry properties are ignored.
        if (TopComponent.Registry.PROP_OPENED.equals(evt.getPropertyName())
                || TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName())) {
            run();
        }
    }
}
