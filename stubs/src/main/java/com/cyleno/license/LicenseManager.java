/*
 * STAND-IN for the product's licence module, which can't be had.
 * It only tells the user that a feature needs a registered copy.
 */
package com.cyleno.license;

import java.awt.Component;
import javax.swing.JLabel;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Registration messages.
 */
public final class LicenseManager {

    private LicenseManager() {
    }

    /**
     * Shows the message that the feature needs a registered copy.
     */
    public static void showRegisterNowDialog() {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                NbBundle.getMessage(LicenseManager.class, "MSG_RegisterNow"),
                NotifyDescriptor.INFORMATION_MESSAGE));
    }

    /**
     * Creates a component that tells the user that a registered copy
     * is required.
     *
     * @param message the message shown before the registration note
     * @return the component
     */
    public static Component createRegistrationRequiredComponent(String message) {
        return new JLabel(NbBundle.getMessage(LicenseManager.class, "MSG_RegistrationRequired", message));
    }
}
