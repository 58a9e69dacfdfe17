/*
 * Builds the number-coloring toolbar: an on/off toggle, a combo of colorings, a lock toggle, and a
 * placeholder shown while no lottery is open. User actions flow from the toggles and the combo
 * into NumberColoringManager. The manager's change events and lottery open or close events come
 * back through switchContent, which rebuilds the combo from the manager's state. The
 * adjustingContent flag stops these programmatic combo updates from being treated as user choices.
 * Listeners are attached in addNotify and removed in removeNotify, so the panel follows the
 * manager only while it is in a displayed hierarchy.
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberColoring;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

final class ToolbarPanel extends JPanel {
    private LotteryListener lotteryListener;
    private ChangeListener coloringListener;
    private final JComponent lblNoLottery;
    /**
     * True while code is changing the combo; the combo's item listener returns early then.
     */
    private boolean adjustingContent = false;
    private final NumberColoringManager manager;
    private JToolBar bar;
    private JComboBox combo;
    private JToggleButton toggleLock;
    private JToggleButton toggleOn;
    /**
     * Shared instance handed out by create, which checks and sets it without locking.
     */
    private static ToolbarPanel theInstance;

    /**
     * Creates new form ToolbarPanel
     */
    public ToolbarPanel() {
        manager = NumberColoringManager.getDefault();
        initComponents();
        lblNoLottery = ControlsFactory.createNoLotteryComponent();
        bar.setLayout(new GridBagLayout());
        bar.setBorderPainted(false);
        bar.setBorder(BorderFactory.createEmptyBorder());
        bar.setFocusable(false);
        toggleOn.setIcon(ImageUtilities.loadImageIcon("com/cyleno/ui/resources/numbercoloring.png", true));
        toggleOn.setDisabledIcon(ImageUtilities.createDisabledIcon(toggleOn.getIcon()));
        toggleLock.setIcon(ImageUtilities.loadImageIcon("com/cyleno/ui/resources/unlock.png", true));
        toggleLock.setDisabledIcon(ImageUtilities.createDisabledIcon(toggleLock.getIcon()));
        toggleLock.setSelectedIcon(ImageUtilities.loadImageIcon("com/cyleno/ui/resources/lock.png", true));
        toggleLock.setDisabledSelectedIcon(ImageUtilities.createDisabledIcon(toggleLock.getSelectedIcon()));
        toggleLock.setToolTipText(NbBundle.getMessage(ToolbarPanel.class, "Hint_LockNumberColoring"));

        // The toolbar is a single row: the on toggle, the combo taking all spare width (weight
        // 1.0), the no-lottery label, and the lock toggle.
        bar.add(toggleOn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        bar.add(combo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 0), 0, 0));
        bar.add(lblNoLottery, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        bar.add(toggleLock, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));

        toggleOn.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                enableColoring();
            }
        });
        toggleLock.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                lockColoring();
            }
        });
        combo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Changing the selection fires one DESELECTED event for the old item and one
                // SELECTED event for the new, so only the SELECTED event acts.
                if (adjustingContent || e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                changeColoring();
            }
        });
        // Both toggles start usable only when a ticket package is current.
        toggleLock.setEnabled(isLotteryOpened());
        toggleOn.setEnabled(isLotteryOpened());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        combo = new JComboBox<NumberColoring>();
        toggleLock = new JToggleButton();
        toggleOn = new JToggleButton();
        bar = new JToolBar();

        combo.setEnabled(false);
        combo.setFocusable(false);
        toggleLock.setFocusable(false);
        toggleOn.setToolTipText(org.openide.util.NbBundle.getMessage(ToolbarPanel.class, "ToolbarPanel.toggleOn.toolTipText")); // NOI18N
        toggleOn.setFocusable(false);

        setLayout(new java.awt.BorderLayout());

        bar.setFloatable(false);
        bar.setRollover(true);

        add(bar, java.awt.BorderLayout.WEST);
    }

    public static JComponent create() {
        if (null == theInstance) {
            theInstance = new ToolbarPanel();
        }
        return theInstance;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The getters return the same listener instances every time, so removeNotify removes
        // exactly what was added here.
        LotteryManager.getDefault().addListener(getLotteryListener());
        manager.addChangeListener(getColoringListener());
        // The combo and toggles are synced to the manager, which may have changed while the panel
        // was not displayed.
        switchContent();
        toggleOn.setSelected(manager.isEnabled());
        toggleLock.setSelected(manager.isLocked());
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        LotteryManager.getDefault().removeListener(getLotteryListener());
        manager.removeChangeListener(getColoringListener());
        // If the on toggle was selected, deselecting it fires its item listener, and
        // enableColoring then turns the manager off.
        toggleOn.setSelected(false);
    }

    private boolean isLotteryOpened() {
        return null != TicketPackage.getCurrent();
    }

    private void switchContent() {
        adjustingContent = true;
        boolean lotteryOpened = isLotteryOpened();
        if (lotteryOpened) {
            List<? extends NumberColoring> colorings = manager.getColorings();
            // The model is rebuilt from a fresh copy that always contains the current selection,
            // so setSelectedItem finds it.
            combo.setModel(new DefaultComboBoxModel<>(colorings.toArray()));
            combo.setSelectedItem(manager.getCurrentColoring());
            combo.setToolTipText(manager.getColoringSourceDescription());
        } else {
            combo.setModel(new DefaultComboBoxModel<>(new Object[]{NumberColoring.NONE}));
            combo.setSelectedIndex(0);
            combo.setToolTipText(null);
        }
        combo.setVisible(lotteryOpened);
        lblNoLottery.setVisible(!lotteryOpened);
        toggleOn.setEnabled(lotteryOpened);
        // The lock is usable only while a lottery is open and coloring is switched on.
        toggleLock.setEnabled(lotteryOpened && toggleOn.isSelected());
        adjustingContent = false;
    }

    private void enableColoring() {
        boolean enable = toggleOn.isSelected();
        toggleLock.setEnabled(enable);
        // Switching off also releases the lock. That fires the lock listener, and lockColoring
        // unlocks the manager.
        if (!enable) {
            toggleLock.setSelected(false);
        }
        // The combo accepts choices only while coloring is on and not locked.
        combo.setEnabled(enable && !toggleLock.isSelected());
        manager.setEnabled(toggleOn.isSelected());
    }

    private void lockColoring() {
        combo.setEnabled(toggleOn.isSelected() && !toggleLock.isSelected());
        manager.setLocked(toggleLock.isSelected());
    }

    private void changeColoring() {
        adjustingContent = true;
        assert combo.getSelectedItem() instanceof NumberColoring;
        NumberColoring nc = (NumberColoring) combo.getSelectedItem();
        // If Accessor refuses the choice, the combo reverts to the coloring still in effect.
        if (manager.setColoring(nc)) {
            combo.setToolTipText(manager.getColoringSourceDescription());
        } else {
            combo.setSelectedItem(manager.getCurrentColoring());
        }
        adjustingContent = false;
    }
    /**
     * Remembers whether coloring was on when the last lottery closed. It starts true, so the first
     * lottery to open switches coloring on.
     */
    private boolean wasTurnedOn = true;

    private LotteryListener getLotteryListener() {
        if (null == lotteryListener) {
            lotteryListener = new LotteryListener() {
                @Override
                public boolean lotteryClosing(boolean isAppClosing, String reason) {
                    return true;
                }

                @Override
                public void lotteryOpened() {

                    switchContent();
                    // Coloring is switched back on only if it was on before the previous close.
                    if (wasTurnedOn && isLotteryOpened()) {
                        toggleOn.setSelected(true);
                    }
                }

                @Override
                public void lotteryClosed() {
                    // The on state is recorded only if a ticket package is still current when the
                    // close event arrives.
                    if (isLotteryOpened()) {
                        wasTurnedOn = toggleOn.isSelected();
                    }
                    switchContent();
                    adjustingContent = true;
                    // The selection goes back to NONE through the same Accessor check as a choice
                    // made in the combo.
                    manager.setColoring(NumberColoring.NONE);
                    adjustingContent = false;

                }
            };
        }
        return lotteryListener;
    }

    private ChangeListener getColoringListener() {
        if (null == coloringListener) {
            coloringListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Any manager change, such as a new list, selection, lock or window coloring,
                    // rebuilds the combo from scratch.
                    switchContent();
                }
            };
        }
        return coloringListener;
    }
}
