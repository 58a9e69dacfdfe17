/*
 * Abstract Swing component that also serves as a ticket input stream provider, with a nested
 * factory interface giving a display name, a registration path constant and creation of such
 * providers.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.io.TicketInputStreamProvider;

import javax.swing.JComponent;

public abstract class CustomizableStreamProvider extends JComponent implements TicketInputStreamProvider {
    public static final String PROP_VALID_STREAM = "validTicketInputStream";//NOI18N
    public abstract boolean isValidStream();
    
    public interface Factory {
        public static final String REGISTRATION_PATH = "Lottery/TicketStreams";
        public String getDisplayName();
        public CustomizableStreamProvider createStreamProvider();
    }
}
