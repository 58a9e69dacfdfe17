/*
 * Shows a non-modal dialog holding an AboutPanel when the action fires, with one localized close
 * button as the only option.
 */
package com.cyleno.ui.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public final class AboutAction  implements ActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) {
        JButton btnClose = new JButton();
        // Mnemonics reads an ampersand in the bundle text as the mnemonic marker.
        Mnemonics.setLocalizedText( btnClose, NbBundle.getMessage(AboutAction.class, "BTN_Close") );
        DialogDescriptor dd = new DialogDescriptor(new AboutPanel(), NbBundle.getMessage(AboutAction.class, "LBL_About" ),
                false, new Object[]{btnClose}, null, DialogDescriptor.BOTTOM_ALIGN, null, null );        
        DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
    }
    
}
