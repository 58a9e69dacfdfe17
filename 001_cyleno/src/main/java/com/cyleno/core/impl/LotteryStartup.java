package com.cyleno.core.impl;

import com.cyleno.core.api.LotteryManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start hook (run by the module's installer before the windows open): installs
 * the shipped lottery definitions and reopens the lottery that was open when the
 * program last closed; at the first start, or when that lottery cannot be
 * opened any more, it opens the first shipped lottery.
 */
public final class LotteryStartup implements Runnable {

    @Override
    public void run() {
        try {
            Lotteries.getLotteriesDir();
        } catch (IOException ex) {
            Logger.getLogger(LotteryStartup.class.getName()).log(Level.WARNING, "Cannot install lottery definitions", ex); // NOI18N
        }
        File last = LotteryManager.getDefault().getLastLotteryDir();
        if (null != LotteryManager.getDefault().getCurrent() || (null != last && OpenLotteryAction.open(last))) {
            return;
        }
        try {
            OpenLotteryAction.open(Lotteries.getDefaultLotteryDir());
        } catch (IOException ex) {
            Logger.getLogger(LotteryStartup.class.getName()).log(Level.WARNING, null, ex);
        }
    }
}
