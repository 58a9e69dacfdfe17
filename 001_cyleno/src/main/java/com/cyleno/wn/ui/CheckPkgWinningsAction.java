/*
 * Wraps a listener that opens the package-winnings dialog in an action built by the factory's
 * tickets-available variant, passing 1 as its extra argument. It also sets the action's name,
 * icon, icon base and the flag that hides the icon in menus. Each create call returns a new
 * action.
 */
package com.cyleno.wn.ui;

import com.cyleno.ui.api.ActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class CheckPkgWinningsAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        PkgWinningsPanel panel = new PkgWinningsPanel();
        panel.showDialog();
    }

    public static Action create() {
        Action action = ActionFactory.getDefault().createTicketsAvailableAction(new CheckPkgWinningsAction(), 1);
        action.putValue(Action.NAME, NbBundle.getMessage(CheckPkgWinningsAction.class, "Action_CHECK_WINNINGS"));
        action.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/wn/resources/pkg_winnings.png", true));
        action.putValue("iconBase", "com/cyleno/wn/resources/pkg_winnings.png");
        action.putValue("noIconInMenu",  Boolean.TRUE);
        return action;
    }
}
