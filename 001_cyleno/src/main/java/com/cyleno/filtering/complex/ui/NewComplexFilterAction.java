/*
 * Provides one shared action that opens a new complex filter through the default filter registry.
 * create builds the action lazily on its first call, with this class as the Runnable, and sets its
 * label, description and icon. Later calls return the same instance.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.complex.FilterRegistry;
import com.cyleno.ui.api.ActionFactory;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class NewComplexFilterAction implements Runnable {
    private static Action theInstance;

    private NewComplexFilterAction() {
        /* Hidden */
    }

    public static Action create() {
        // Locking on the class stops two threads from each building and configuring a separate
        // action.
        synchronized (NewComplexFilterAction.class) {
            if (null==theInstance) {
                theInstance =
                    ActionFactory.getDefault().
                            createPackageAvailableAction(new NewComplexFilterAction());
                theInstance.putValue(Action.NAME,
                        NbBundle.getMessage(NewComplexFilterAction.class, "Lbl_New_Complex_Filter"));
                theInstance.putValue(Action.SHORT_DESCRIPTION,
                        NbBundle.getMessage(NewComplexFilterAction.class, "Descr_New_Complex_Filter"));
                theInstance.putValue(Action.SMALL_ICON,
                                     new ImageIcon(ImageUtilities.loadImage(
                                        "com/cyleno/filtering/resources/new_complex_filter.png")));
                // The same icon path is also stored as a plain string under the iconBase key,
                // alongside the loaded image.
                theInstance.putValue("iconBase",
                                     "com/cyleno/filtering/resources/new_complex_filter.png"); // NOI18N
            }
        }

        return theInstance;
    }

    public void run() {
        FilterRegistry.getDefault().openNew();
    }

}
