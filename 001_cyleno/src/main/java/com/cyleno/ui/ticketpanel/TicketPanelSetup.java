package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Parameters;

/**
 * Defines physical layout of ticket panels. It mirror the ticket panel section
 * of the lottery descriptor XML file it is read from. Naturally it contains
 * panel layout for the main number pool and for each bonus number pool, if any.
 * 
 */
public final class TicketPanelSetup {
    private final TicketPanelConfig mainConfig;
    private final Map<String, TicketPanelConfig> bonusConfigs;
    
    public TicketPanelSetup(TicketPanelConfig mainConfig, Map<String, TicketPanelConfig> bonusConfigs) {
        Parameters.notNull("mainConfig", mainConfig);
        Parameters.notNull("bonusConfigs", bonusConfigs);
        this.mainConfig = mainConfig;
        this.bonusConfigs = new HashMap<>(bonusConfigs);
    }

    public TicketPanelConfig getMainPanelConfig () {
        return mainConfig;
    }

    public TicketPanelConfig getBonusPanelConfig (String bonusPoolId) {
        return bonusConfigs.get(bonusPoolId);
    }

    public TicketPanelLayout getMainPanelLayout (TicketConfig config) {
        return new DefaultTicketPanelLayout(config, getMainPanelConfig());
    }
}
