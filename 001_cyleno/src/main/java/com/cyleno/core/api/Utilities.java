package com.cyleno.core.api;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbPreferences;

/**
 * Core utilities: the log of user activity.
 */
public final class Utilities {

    private static final Logger ACTIVITY_LOGGER = Logger.getLogger("com.cyleno.activity"); // NOI18N

    static {
        boolean on = NbPreferences.forModule(Lottery.class).getBoolean("logApplicationActivity", false); // NOI18N
        ACTIVITY_LOGGER.setLevel(on ? Level.ALL : Level.OFF);
    }

    private Utilities() {
    }

    /** The logger of user activity; its level switches the activity log on and off. */
    public static Logger getActivityLogger() {
        return ACTIVITY_LOGGER;
    }

    /** Logs a user activity, e.g. "Package - clear contents.". */
    public static void logActivity(String message) {
        ACTIVITY_LOGGER.log(Level.INFO, message);
    }

    /** "1 2 3 4 5 6" or "1 2 3 4 5 + 26"; a masked number is "*". */
    static String toString(TicketNumbers t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.getMainNumberCount(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            if (t.isMaskedAt(i)) {
                sb.append('*');
            } else {
                sb.append(t.getNumberAt(i));
            }
        }
        for (int i = 0; i < t.getBonusNumberCount(); i++) {
            sb.append(i == 0 ? " + " : " ").append(t.getBonusAt(i)); // NOI18N
        }
        return sb.toString();
    }
}
