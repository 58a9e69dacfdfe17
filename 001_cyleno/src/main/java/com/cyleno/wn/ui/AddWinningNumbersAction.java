/*
 * A single shared action, created lazily through the holder class, opens the add-missing-draws
 * dialog for the current winning numbers. It is enabled only when the base action is enabled and
 * those winning numbers are not read-only.
 */
package com.cyleno.wn.ui;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class AddWinningNumbersAction extends AbstractWinningNumbersAction {

    private AddWinningNumbersAction() {
        super(NbBundle.getMessage(AddWinningNumbersAction.class, "CTL_AddWinningNumbersAction"));
        putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/wn/resources/add_wn.png", true));
        putValue("iconBase", "com/cyleno/wn/resources/add_wn.png");
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public static AddWinningNumbersAction create() {
        return Holder.theInstance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AddPanel panel = new AddPanel(getWinningNumbersImpl());
        panel.showDialog();
    }

    /**
     * The holder is loaded, and the instance built, on the first create() call.
     */
    private static class Holder {
        private final static AddWinningNumbersAction theInstance = new AddWinningNumbersAction();
    }

    @Override
    protected boolean _isEnabled() {
        if (super._isEnabled()) {
            return !getWinningNumbersImpl().isReadOnly();
        }
        return false;
    }
}
