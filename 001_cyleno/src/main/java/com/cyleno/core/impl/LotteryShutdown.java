package com.cyleno.core.impl;

import com.cyleno.core.api.LotteryManager;

import java.util.concurrent.Callable;

import org.openide.util.NbBundle;

/**
 * Stop hook (layer folder "Modules/Stop"): closes the lottery with
 * isAppClosing true; a listener that refuses cancels the exit.
 */
public final class LotteryShutdown implements Callable<Boolean> {

    @Override
    public Boolean call() {
        return LotteryManager.getDefault().close(true, NbBundle.getMessage(LotteryShutdown.class, "MSG_AppClosing"));
    }
}
