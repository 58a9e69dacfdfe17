/*
 * Records an OutOfMemoryError in the log at INFO level and queues a localized warning message for
 * the user through the dialog displayer, without waiting for the user to see it.
 */
package com.cyleno.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Tells the user that the application ran out of memory.
 */
public final class LowMemory {

    private LowMemory() {
    }

    public static void warn(OutOfMemoryError error) {
        Logger.getLogger(LowMemory.class.getName()).log(Level.INFO, null, error);
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                NbBundle.getMessage(LowMemory.class, "Err_LowMemory"), //NOI18N
                NotifyDescriptor.WARNING_MESSAGE));
    }
}
