/*
 * Captures the most recent logged throwable at WARNING level or above and turns it into a bug
 * report. publish is the logging side and stores the throwable under LOCK. call builds a "report
 * problem" button. Pressing that button runs actionPerformed, which first tries to open a mail
 * holding a short report. If mailing is unsupported or fails, it shows a dialog with the full
 * report instead. Both report builders copy the stored throwable under the same lock before
 * reading it.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.util.Postman;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JButton;

import org.openide.util.NbBundle;

/**
 * Custom log handler that works as an "uncaught exceptions handler" and
 * remembers the last published exception.
 */

public class ExceptionHandler extends Handler implements Callable<JButton>, ActionListener{

    /**
     * Holds the most recent qualifying throwable. Each qualifying publish replaces it, and nothing
     * here clears it. publish writes it under LOCK, and the report builders read it under LOCK.
     */
    private Throwable                   lastException;
    private final Object                LOCK = new Object ();

    private static final String         BUG_REPORT_EMAIL = "bugs@reports.example";

    /**
     * Drops records that carry no throwable and records below WARNING. For example, a SEVERE
     * record with an exception is kept, while a WARNING record without one is dropped. A later
     * qualifying record overwrites an earlier one.
     */
    public void publish (LogRecord record) {
        if (null == record.getThrown () || record.getLevel ().intValue () < Level.WARNING.intValue ())
            return;
        synchronized (LOCK) {
            lastException = record.getThrown ();
        }
    }

    public void flush() {

    }

    public void close() throws SecurityException {

    }

    /**
     * Each call makes a new button. Its enabled state reflects whether an exception had been
     * captured when the button was made, and it is not updated afterwards.
     */
    public JButton call () throws Exception {
        JButton res = new JButton (NbBundle.getMessage (ExceptionHandler.class, "BTN_ReportProblem"));
        res.addActionListener (this);
        res.setEnabled (null != lastException);
        return res;
    }

    /**
     * Tries the mail route with the short report first and returns right after a successful
     * mailTo. If mail is unsupported, or mailTo throws URISyntaxException or IOException, control
     * falls through to a dialog that shows the full report.
     */
    public void actionPerformed (ActionEvent e) {
        Postman postman = Postman.getDefault ();
        if (postman.isSupported ()){
            String bugReport = buildShortBugReport ();
            try {
                postman.mailTo(BUG_REPORT_EMAIL, NbBundle.getMessage (ExceptionHandler.class, "SUBJ_ExceptionReport"),
                        bugReport);
                return;
            } catch (URISyntaxException ex) {
            } catch (IOException ex) {
            }
        }
        String bugReport = buildBugReport ();
        new BugReportPanel (bugReport, BUG_REPORT_EMAIL).showDialog ();
    }

    /**
     * Builds the full report from three blocks: lottery name, folder and URL; then application,
     * Java/VM, OS and locale; then the complete printed stack trace of the captured exception.
     * Lines are separated by CRLF. Lottery.getCurrent() and its description are read for every
     * line, so a current lottery is expected.
     */
    private String buildBugReport (){
        StringBuilder res = new StringBuilder ();
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_Lottery", Lottery.getCurrent().getDisplayName()));
        res.append ("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_Folder", Lottery.getCurrent().getLotteryDir()));
        res.append ("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_Url", Lottery.getCurrent().getDescription().getUrl()));
        res.append ("\r\n");
        res.append ("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_App", AboutAppPanel.getProductVersionValue ()));
        res.append ("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_Java",
                AboutAppPanel.getJavaValue () + "; " + AboutAppPanel.getVMValue ()));
        res.append ("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_OS",
                AboutAppPanel.getOperatingSystemValue ()));
        res.append ("; ");
        res.append (AboutAppPanel.getSystemLocaleValue ());
        res.append ("\r\n");
        res.append("\r\n");
        res.append (NbBundle.getMessage (ExceptionHandler.class, "LBL_EXCEPTION"));
        res.append ("\r\n");
        // Copies the field under the lock so the rest of the method works on one throwable, even
        // if publish replaces it meanwhile.
        Throwable ex = null;
        synchronized (LOCK) {
            ex = lastException;
        }
        if (null != ex){
            StringWriter sw = new StringWriter ();
            ex.printStackTrace (new PrintWriter (sw));
            res.append (sw.toString ());
        }
        return res.toString ();
    }

    /**
     * Builds the short report for the mail body. It starts with a prompt line followed by blank
     * lines for the user's own description. Next comes one line joining lottery name, folder and
     * URL with " - ", then one environment line. Last come the exception's toString and message,
     * followed by at most the first ten stack frames.
     */
    private String buildShortBugReport (){
        StringBuilder res = new StringBuilder ();
        res.append (NbBundle.getMessage (ExceptionHandler.class, "MSG_DescribeBugShort"));
        res.append ("\r\n");
        res.append ("\r\n");
        res.append ("\r\n");
        res.append (Lottery.getCurrent().getDisplayName()).append(" - ").
                append(Lottery.getCurrent().getLotteryDir ()).append(" - ").
                append(Lottery.getCurrent().getDescription().getUrl());
        res.append ("\r\n");
        res.append ("\r\n");
        res.append (AboutAppPanel.getProductVersionValue ());
        res.append (" - ");
        res.append (AboutAppPanel.getJavaValue ()).
                append ("; ").
                append (AboutAppPanel.getVMValue ());
        res.append (" - ");
        res.append (AboutAppPanel.getOperatingSystemValue ());
        res.append (" - ").
            append (AboutAppPanel.getSystemLocaleValue ());
        res.append ("\r\n");
        res.append ("\r\n");

        Throwable ex = null;
        synchronized (LOCK) {
            ex = lastException;
        }

        if (null != ex){
            res.append(ex).append(": ").append(ex.getMessage()).append("\r\n");
            StackTraceElement[] trace = ex.getStackTrace();
            // Caps the trace at ten frames: a 3-frame trace prints all 3, and a 40-frame trace
            // prints frames 0 to 9. Causes are not included here.
            for (int i = 0; i < trace.length && i < 10; i++){
                String traceLine = trace [i].toString();
                // Replaces well-known package prefixes in each frame with short abbreviations. For
                // example, a frame in javax.swing.JComponent becomes jxsw.JComponent.
                traceLine = traceLine.replaceAll("com\\.expertlotto\\.", "ce\\.");
                traceLine = traceLine.replaceAll("javax\\.swing\\.", "jxsw\\.");
                traceLine = traceLine.replaceAll("java\\.awt\\.", "jaw\\.");
                traceLine = traceLine.replaceAll("java\\.lang\\.", "jl\\.");
                res.append(traceLine).append("\r\n");
            }
        }
        return res.toString ();
    }
}
