/*
 * Base for Swing actions that are enabled only while the current lottery's lookup holds a
 * WinningNumbersImpl, re-checked whenever a lottery opens and cleared when it closes.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.wn.WinningNumbersImpl;

import javax.swing.AbstractAction;

import org.openide.util.Lookup;

public abstract class AbstractWinningNumbersAction extends AbstractAction {

    protected AbstractWinningNumbersAction(String name) {
        super(name);

        LotteryManager.getDefault().addListener(new LotteryListener() {

            @Override
            public void lotteryOpened() {
                setEnabled(_isEnabled());
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                // Never vetoes closing.
                return true;
            }

            @Override
            public void lotteryClosed() {
                setEnabled(false);
            }
        });

        // Sets the starting state, since no open event arrives for a lottery opened before this
        // action existed.
        setEnabled(_isEnabled());
    }

    protected WinningNumbersImpl getWinningNumbersImpl() {
        Lookup lkp = Lottery.getCurrent().getLookup();
        // Null when the lottery offers no WinningNumbersImpl, which disables the action.
        return lkp.lookup(WinningNumbersImpl.class);
    }

    protected boolean _isEnabled() {
        return null != getWinningNumbersImpl();
    }
}
