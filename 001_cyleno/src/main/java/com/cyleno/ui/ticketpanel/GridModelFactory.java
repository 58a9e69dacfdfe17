/*
 * Creates the panel layout from an input layout string and the grid model for a ticket
 * configuration.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberHighlightProvider;

interface GridModelFactory {

    UserTicketPanelLayout createPanelLayout(String inputLayout);

    BoxGridModel createGridModel(TicketConfig config, NumberHighlightProvider highlight);
}
