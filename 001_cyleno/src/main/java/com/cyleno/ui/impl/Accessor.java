package com.cyleno.ui.impl;

import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.NumberHighlightProvider;

/**
 * Gives the implementation packages access to the package-private parts of the ui api.
 * The only instance is installed by the api (see <code>ControlsFactory</code>).
 */
public abstract class Accessor {

    public static Accessor DEFAULT;

    static {
        // forces the static initialization of ControlsFactory which sets DEFAULT
        Class<?> apiClass = ControlsFactory.class;
        try {
            Class.forName(apiClass.getName(), true, apiClass.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

    public abstract NumberHighlightProvider createNumberHighlightProvider();

    public abstract void setOptionsController(AbstractOptionsPanel optionsPanel, DefaultOptionsController controller);

    public abstract boolean onActivate(NumberColoring nc);

    public abstract void onDeactivate(NumberColoring nc);
}
