/*
 * Lets the user choose a lottery folder in a directory chooser and opens it on a background
 * thread. The chooser starts at the last lottery folder, or at the lotteries folder of the user
 * directory. The static open is shared with startup: it reports a failure in a dialog and tells
 * the caller whether a lottery opened.
 */
package com.cyleno.core.impl;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.UnsupportedLotteryException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * File &gt; Open Lottery...: chooses a lottery folder and opens it.
 */
public final class OpenLotteryAction implements ActionListener {

    /**
     * Throughput 1 makes opens run one after another, off the event thread, so loading does not
     * block the window.
     */
    private static final RequestProcessor RP = new RequestProcessor(OpenLotteryAction.class.getName(), 1);

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(NbBundle.getMessage(OpenLotteryAction.class, "LBL_ChooseLottery"));
        File start = LotteryManager.getDefault().getLastLotteryDir();
        if (null == start) {
            try {
                start = Lotteries.getLotteriesDir();
            } catch (IOException ex) {
                // When the lotteries folder cannot be set up, the chooser keeps its own default
                // folder.
                Logger.getLogger(OpenLotteryAction.class.getName()).log(Level.INFO, null, ex);
            }
        }
        if (null != start) {
            chooser.setCurrentDirectory(start);
        }
        if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog(WindowManager.getDefault().getMainWindow())) {
            return;
        }
        File selected = chooser.getSelectedFile();
        // In directory mode a user can approve without selecting a folder; the folder being shown
        // is then opened.
        final File dir = null == selected ? chooser.getCurrentDirectory() : selected;
        RP.post(() -> open(dir));
    }

    /**
     * Opens the lottery of the folder; a definition that cannot be used is
     * reported to the user and nothing opens.
     *
     * @return true when the lottery opened
     */
    static boolean open(File dir) {
        try {
            // A null from LotteryManager.open gives false without any dialog.
            return null != LotteryManager.getDefault().open(dir);
        } catch (UnsupportedLotteryException ex) {
            Logger.getLogger(OpenLotteryAction.class.getName()).log(Level.INFO, "Cannot open lottery " + dir, ex); // NOI18N
            // notifyLater lets this run from the background thread; the message gets the folder
            // and the exception text.
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                    NbBundle.getMessage(OpenLotteryAction.class, "ERR_CannotOpenLottery", dir, ex.getMessage()),
                    NotifyDescriptor.ERROR_MESSAGE));
            return false;
        }
    }
}
