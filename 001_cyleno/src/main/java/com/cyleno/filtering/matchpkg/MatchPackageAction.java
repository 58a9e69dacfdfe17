/*
 * Runs the mutual-match filter: a fresh Settings object is given the current lottery's ticket
 * configuration, initialized, and shown in a FilterPanel dialog. The action that runs it can only
 * be built through create, because the constructor is private.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.api.ActionFactory;

import javax.swing.Action;

import org.openide.util.NbBundle;

public final class MatchPackageAction implements Runnable {

    /** Creates an instance of this action */
    private MatchPackageAction() {
        //nop
    }

    @Override
    public void run() {
        Settings settings = new Settings();
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        // The configuration is attached before initialize is called, and initialize then receives
        // the same configuration.
        Accessor.DEFAULT.setTicketConfig(settings, config);
        Accessor.DEFAULT.initialize(settings, config);
        FilterPanel panel = new FilterPanel(settings);
        panel.showDialog();
    }

    public static Action create() {
        // The action gets its display name and tooltip from the bundle.
        Action res = ActionFactory.getDefault().createTicketsAvailableWriteAction(new MatchPackageAction(), 2);
        res.putValue(Action.NAME, NbBundle.getMessage(MatchPackageAction.class, "ACTION_MUTUAL_MATCH"));
        res.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(MatchPackageAction.class, "DESCR_MUTUAL_MATCH"));

        return res;
    }

}
