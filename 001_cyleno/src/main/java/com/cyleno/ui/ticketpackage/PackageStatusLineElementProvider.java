/*
 * Shows the current ticket package's ticket count in the status line through one label. A single
 * static listener, built when the class loads, subscribes to the lottery manager and to the
 * current package. It rewrites the label when a lottery opens or package content changes, and
 * blanks it when a lottery closes or there is no package.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

public class PackageStatusLineElementProvider implements StatusLineElementProvider {

    /**
     * Because this is static, every provider instance returns the same label, and the manager
     * registration happens once per class load.
     */
    private static final PackageStatus status = new PackageStatus();

    public Component getStatusLineElement() {
        return status.label;
    }

    private static class PackageStatus
            implements
            PropertyChangeListener,
            LotteryListener {

        private final JLabel label = new JLabel();

        private PackageStatus() {
            super();
            LotteryManager.getDefault().addListener(this);
            // Fills the label right away, so it is correct even if a package already exists before
            // any event arrives.
            lotteryOpened();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Other property names are ignored; the cast holds because this listener is attached
            // only to TicketPackage instances in lotteryOpened.
            if ("packageContent".equals(evt.getPropertyName())) {
                TicketPackage pkg = (TicketPackage) evt.getSource();
                label.setText(
                        NbBundle.getMessage(PackageStatusLineElementProvider.class,
                        "LBL_PackageCountStatus", Long.valueOf(pkg.getTicketCount())));
            }
        }

        /*
         * Never vetoes closing.
         */
        public boolean lotteryClosing(boolean isAppClosing, String reason) {
            return true;
        }

        public final void lotteryOpened() {
            TicketPackage pkg = TicketPackage.getCurrent();
            if (null != pkg) {
                // The weak wrapper keeps the package from holding a strong reference to this
                // listener.
                pkg.addPropertyChangeListener(
                        WeakListeners.propertyChange(this, pkg));
                label.setText(
                        NbBundle.getMessage(PackageStatusLineElementProvider.class,
                        "LBL_PackageCountStatus", Long.valueOf(pkg.getTicketCount())));
            }
            else {
                label.setText("");
            }
        }

        public void lotteryClosed() {
            label.setText("");
        }
    }
}
