package com.cyleno.ui.impl;

import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

final class AboutPanel extends JPanel {

    /** Creates new form AboutPanel */
    public AboutPanel() {
        initComponents();
        if( null == TicketPackage.getCurrent() ) {
            removeAll();
            add( new AboutAppPanel(), BorderLayout.CENTER );
        } else {
            tabs.addTab( NbBundle.getMessage( AboutPanel.class, "Tab_Application" ), new AboutAppPanel() );
            tabs.addTab( NbBundle.getMessage( AboutPanel.class, "Tab_Lottery" ), new AboutLotteryPanel() );
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabs = new JTabbedPane();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTabbedPane tabs;
    // End of variables declaration//GEN-END:variables
    
}
