package com.cyleno.ui.impl;

import com.cyleno.core.api.wn.Draw;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.Parameters;
import org.openide.util.WeakSet;

/**
 * What-If-draw listener. If a new draw is set into the "what if?" context,
 * each whatif view will be updated.
 *
 */
public final class WhatIfProvider {

    public static final String ATTR_NO_WHAT_IF_SOURCE = "noWhatIfSource"; // NO18N

    public static final String PROP_WHAT_IF_DRAW = "whatIfDraw"; // NO18N

    private final Set<PropertyChangeListener> listeners = new WeakSet<PropertyChangeListener>();
    private Draw currentDraw;
    private Object firingToken;

    private WhatIfProvider() {
    }

    public static WhatIfProvider getDefault() {
        return Holder.theInstance;
    }

    public void addListener(PropertyChangeListener l) {
        synchronized (listeners) {
            listeners.add( l );
        }
        if ( null != currentDraw ) {
            // if a draw would be set in a component initialization, the
            // property may have been sent already -- just do it straight on!
            SwingUtilities.invokeLater( new Runnable() {

                public void run() {
                    if ( null != currentDraw ) { // check if it is still valid
                        l.propertyChange( new PropertyChangeEvent( WhatIfProvider.this, PROP_WHAT_IF_DRAW, null, currentDraw ) );
                    }
                }
            });
        }
    }

    public void removeListener(PropertyChangeListener l) {
        synchronized (listeners) {
            listeners.remove( l );
        }
    }

    public void setDraw(Draw d) {
        synchronized (listeners) {
            Parameters.notNull("draw", d); // NO18N
            if ( d.equals( currentDraw ) ) {
                return;
            }
            currentDraw = d;
            firingToken = new Object();
            fire(d, firingToken);
        }
    }

    /** Returns the currently "what-if" monitored draw object. */
    public Draw getDraw() {
        synchronized (listeners) {
            return currentDraw;
        }
    }

    /** Reset the Analysis UI to "no what-if set". */
    public void reset() {
        synchronized (listeners) {
            if ( null == currentDraw ) {
                return;
            }
            firingToken = new Object();
            currentDraw = null;
            fireReset(firingToken);
        }
    }

    void fire(Draw d, Object token) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_WHAT_IF_DRAW, null, d);
        fireEvent(evt, token);
    }

    void fireReset(Object token) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_WHAT_IF_DRAW, new Object(), null);
        fireEvent(evt, token);
    }

    // After a short while, generate an update. If within this time another
    // update is generated, skip this one.
    private void fireEvent(final PropertyChangeEvent evt, final Object token) {
        SwingUtilities.invokeLater( new Runnable() {

            public void run() {
                Set<PropertyChangeListener> copy = null;
                synchronized( listeners ) {
                    copy = new HashSet<PropertyChangeListener>( listeners );
                }
                for ( PropertyChangeListener pcl : copy ) {
                    if ( token != firingToken ) {
                        // dismiss the whole fire operation
                        break;
                    }
                    final PropertyChangeListener pclCopy = pcl;
                    SwingUtilities.invokeLater( new Runnable() {

                        public void run() {
                            pclCopy.propertyChange( evt );
                        }
                    });
                }
            }
        });
    }

    private static final class Holder {

        private static final WhatIfProvider theInstance = new WhatIfProvider();
    }
}
