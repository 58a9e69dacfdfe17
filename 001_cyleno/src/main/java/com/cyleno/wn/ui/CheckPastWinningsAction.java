/*
 * Wraps a listener that opens the past-winnings dialog in an action built by the shared action
 * factory's draws-available variant, then sets its name, icon, icon base and the flag that hides
 * the icon in menus. Each create call builds a new action around a new listener.
 */
package com.cyleno.wn.ui;

import com.cyleno.ui.api.ActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class CheckPastWinningsAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        PastWinningsPanel panel = new PastWinningsPanel();
        panel.showDialog();
    }

    public static Action create() {
        Action action = ActionFactory.getDefault().createDrawsAvailableAction(new CheckPastWinningsAction());
        action.putValue(Action.NAME, NbBundle.getMessage(CheckPastWinningsAction.class, "LBL_CheckWinnings"));
        action.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/ui/resources/wn_winnings.png", true));
        action.putValue("iconBase", "com/cyleno/ui/resources/wn_winnings.png");
        action.putValue("noIconInMenu",  Boolean.TRUE);
        return action;
    }
}
