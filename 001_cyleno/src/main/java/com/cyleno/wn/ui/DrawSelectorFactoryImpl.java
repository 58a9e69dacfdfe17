/*
 * Builds draw-selection components from the shared winning-number source. createDefault uses a
 * convertor-backed selector only when the caller allows conversion and the lottery's draw config
 * supports it; otherwise it uses the default selector. Either way, the selector is wrapped in
 * DrawSelectorImpl, which exposes it through the ui api. The wrapper owns a PropertyChangeSupport
 * and hands it to the wrapped selector, so listeners added on the wrapper get that selector's
 * events. createExtended returns its selector without the wrapper.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.filter.ConvertorDrawSelector;
import com.cyleno.wn.filter.DefaultDrawSelector;
import com.cyleno.wn.filter.DrawConvertor;
import com.cyleno.wn.filter.ExtendedDrawSelector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class DrawSelectorFactoryImpl extends com.cyleno.ui.impl.DrawSelectorFactory
{
    /**
     * Winning-number source handed to each selector this factory builds.
     */
    private final WinningNumbersImpl wn;

    public DrawSelectorFactoryImpl(WinningNumbersImpl wn)
    {
        this.wn=wn;
    }

    public DrawSelector createDefault(Lottery lot)
    {
        // Conversion is off unless the caller asks for it.
        return createDefault(lot, false);
    }
    
    public DrawSelector createExtended(Lottery lot)
    {
        // Returned directly, not wrapped in DrawSelectorImpl.
        return new ExtendedDrawSelector(wn);
    }

    @Override
    public DrawSelector createDefault(Lottery lot, boolean allowDrawConversion)
    {
        if(allowDrawConversion)
        {
            TicketConfig drawConfig=lot.getDrawConfig();
            // Both the caller's flag and the config check must pass; otherwise control falls
            // through to the default selector.
            if(DrawConvertor.isConversionSupported(drawConfig))
                return new DrawSelectorImpl(new ConvertorDrawSelector(wn));
        }

        return new DrawSelectorImpl(new DefaultDrawSelector(wn));
    }

    private static class DrawSelectorImpl extends com.cyleno.ui.api.DrawSelector
    {
        /**
         * Wrapped selector; it also serves as the Swing component shown to callers.
         */
        private final DefaultDrawSelector proxy;
        private final PropertyChangeSupport propSupport=new PropertyChangeSupport(this);

        public DrawSelectorImpl(DefaultDrawSelector proxy)
        {
            this.proxy=proxy;
            // Giving the proxy this support object means properties it fires reach listeners
            // registered on the wrapper, with the wrapper as event source.
            proxy.setPropertyChangeSupport(propSupport);
        }

        public JComponent getComponent()
        {
            return proxy;
        }

        public void setDrawFilter(DrawFilter filter)
        {
            proxy.setDrawFilter(filter);
        }

        public DrawFilter getDrawFilter()
        {
            return proxy.getDrawFilter();
        }

        public List<Draw> getSelectedDraws()
        {
            // Callers get a read-only view, so they cannot change the proxy's selection list
            // through it.
            return Collections.unmodifiableList(proxy.getSelectedDraws());
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener l)
        {
            propSupport.addPropertyChangeListener(l);
        }

        public void removePropertyChangeListener(PropertyChangeListener l)
        {
            propSupport.removePropertyChangeListener(l);
        }
    }
}
