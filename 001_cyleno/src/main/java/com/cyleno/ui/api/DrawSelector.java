package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;

/**
 * Component that allows to select draws.
 */
public abstract class DrawSelector {
    
    /**
     * Key for property containing a List of <code>Draw</code> objects,
     * accessible by <code>getSelectedDraws</code> method.
     */
    public static final String PROP_SELECTED_DRAWS = "selectedDraws";//NOI18N

    /**
     * Returns current draw filter or null if none is set.
     */
    public abstract DrawFilter getDrawFilter();
    
    /**
     * Returns a list of Draw objects that the selector has for this moment selected.
     */
    public abstract List<Draw> getSelectedDraws();
    
    /**
     * Listener that will be notified about selection changes in this selector.
     */
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Removes listener from the list of <code>PropertyChangeListener</code>s.
     * @see addPropertyChangeListener
     */
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Returns JComponent service, which can be added to GUI
     */
    public abstract JComponent getComponent () ;
    
    /**
     * Sets the draw filter to this selector.
     */
    public abstract void setDrawFilter(DrawFilter filter);
    
    /**
     * Returns draw configuration of the current draw filter, or of the current lottery
     * when no filter is set.
     */
    public final TicketConfig getDrawConfig () {
        DrawFilter drawFilter = getDrawFilter();
        return null == drawFilter ? Lottery.getCurrent ().getDrawConfig () : drawFilter.getDrawConfig ();
    }
}
