/*
 * Shows the layouts held by the shared LayoutRepository in a list and lets the user add, edit,
 * duplicate or remove them. Add and Edit open an EditLayoutPanel and write its result back to the
 * repository. After a change, fillList rebuilds the list from the repository and the handler
 * reselects the affected entry. Selection changes run enableButtons, which stops the first entry
 * from being edited or removed. showDialog hosts the panel in a modal dialog, and showEditor must
 * be called before the panel is shown so that addNotify can preselect a layout and open its
 * editor.
 */
package com.cyleno.ui.ticketpanel;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class ManageLayoutsPanel extends JPanel {

    /**
     * Set by showEditor and read in addNotify; null means no editor is opened automatically.
     */
    private GridModelFactory factoryToEdit;

    private final LayoutRepository repository = LayoutRepository.getDefault();

    public ManageLayoutsPanel() {
        initComponents();
        // The listener is added before fillList and the initial selection, so selecting entry 0
        // already runs enableButtons and sets the starting button states.
        this.listLayouts.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons();
            }
        });
        fillList();

        // Starting on entry 0 leaves Edit and Remove disabled and Duplicate enabled, per
        // enableButtons.
        listLayouts.setSelectedIndex(0);
    }

    private void initComponents() {
        scrollList = new JScrollPane();
        listLayouts = new JList();
        btnAdd = new JButton();
        btnDuplicate = new JButton();
        btnEdit = new JButton();
        btnRemove = new JButton();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        scrollList.setViewportView(listLayouts);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The list spans five grid rows in column 0 and takes all spare width and height, while
        // the buttons in column 1 keep their natural height.
        gridBagConstraints.gridheight = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(scrollList, gridBagConstraints);

        btnAdd.setText(NbBundle.getMessage(ManageLayoutsPanel.class, "ManageLayoutsPanel.btnAdd.text")); 
        btnAdd.setHorizontalAlignment(SwingConstants.LEADING);
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });
        // Add uses relative placement, which puts it in row 0 beside the list. The other buttons
        // set rows 1 to 3, so the on-screen order is Add, Edit, Duplicate, Remove, whatever order
        // they are created in.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(btnAdd, gridBagConstraints);

        btnDuplicate.setText(NbBundle.getMessage(ManageLayoutsPanel.class, "ManageLayoutsPanel.btnDuplicate.text")); 
        btnDuplicate.setHorizontalAlignment(SwingConstants.LEADING);
        btnDuplicate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDuplicateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(btnDuplicate, gridBagConstraints);

        btnEdit.setText(NbBundle.getMessage(ManageLayoutsPanel.class, "ManageLayoutsPanel.btnEdit.text")); 
        btnEdit.setHorizontalAlignment(SwingConstants.LEADING);
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(btnEdit, gridBagConstraints);

        btnRemove.setText(NbBundle.getMessage(ManageLayoutsPanel.class, "ManageLayoutsPanel.btnRemove.text")); 
        btnRemove.setHorizontalAlignment(SwingConstants.LEADING);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(btnRemove, gridBagConstraints);
    }

    private void btnAddActionPerformed(ActionEvent evt) {
        // Builds the new layout from the repository's first factory under a localized default
        // name, so the repository must hold at least one factory. The list is refreshed only when
        // the editor returns a layout and repository.add reports success.
        UserTicketPanelLayout layout = repository.getFactories().get(0).createPanelLayout(NbBundle.getMessage(ManageLayoutsPanel.class,"New_Layout_Name"));
        EditLayoutPanel editor = new EditLayoutPanel(layout);
        UserTicketPanelLayout newLayout = editor.showDialog();
        if (null != newLayout && repository.add(newLayout)) {
            fillList();
            this.listLayouts.setSelectedValue(newLayout, true);
        }
    }

    private void btnEditActionPerformed(ActionEvent evt) {
        GridModelFactory selFactory = (GridModelFactory) listLayouts.getSelectedValue();
        if (null == selFactory) return;
        // The layout is rebuilt from the selected factory under its displayed name. Comparing it
        // with the editor's result by equals means an unchanged edit leaves the repository alone.
        UserTicketPanelLayout toEdit = selFactory.createPanelLayout(selFactory.toString());
        EditLayoutPanel editor = new EditLayoutPanel(toEdit);
        UserTicketPanelLayout modifiedLayout = editor.showDialog();
        if (null != modifiedLayout && !toEdit.equals(modifiedLayout)) {
            repository.replace(toEdit, modifiedLayout);
            fillList();
            this.listLayouts.setSelectedValue(modifiedLayout, true);
        }
    }

    private void btnDuplicateActionPerformed(ActionEvent evt) {
        GridModelFactory selFactory = (GridModelFactory) listLayouts.getSelectedValue();
        if (null == selFactory) return;
        // Passes a null name, adds the copy without checking the result, and then finds it in the
        // rebuilt model by indexOf.
        UserTicketPanelLayout copy = selFactory.createPanelLayout(null);
        repository.add(copy);
        fillList();
        int index = ((DefaultListModel)listLayouts.getModel()).indexOf(copy);
        listLayouts.setSelectedIndex(index);
    }

    private void btnRemoveActionPerformed(ActionEvent evt) {
        // The lead index is captured before fillList, which replaces the model and drops the
        // current selection.
        int selIndex = listLayouts.getSelectedIndex();
        int[] selection = listLayouts.getSelectedIndices();
        UserTicketPanelLayout[] toRemove = new UserTicketPanelLayout[selection.length];
        for (int i = 0; i < selection.length; i++) {
                UserTicketPanelLayout factory = (UserTicketPanelLayout)listLayouts.getModel().getElementAt(selection[i]);
                toRemove[i] = factory;
        }

        if (repository.remove(toRemove)) {
            fillList();
            // Clamps to the new last entry. For example, with 5 entries and index 4 removed, 4
            // entries remain and selIndex becomes min(3, 4) = 3. If the list is now empty the
            // result is -1 and nothing is selected.
            selIndex = Math.min(listLayouts.getModel().getSize() - 1, selIndex);
            if (selIndex >= 0) {
                listLayouts.setSelectedIndex(selIndex);
            }
        }
    }

    private void fillList() {
        // A fresh model on each call keeps the list in repository order. Because it discards the
        // old selection, every caller reselects afterwards.
        DefaultListModel model = new DefaultListModel();
        for (GridModelFactory factory : repository.getFactories()) {
            model.addElement(factory);
        }
        listLayouts.setModel(model);
    }

    void showDialog() {
        JButton btnClose = new JButton(NbBundle.getMessage(ManageLayoutsPanel.class,"Btn_CLOSE"));
        // The Close button is the only option and also the default. Because the dialog is modal,
        // setVisible blocks until it is closed.
        DialogDescriptor dd = new DialogDescriptor(this, NbBundle.getMessage(ManageLayoutsPanel.class,"Title_Layouts"), true, new Object[]{btnClose}, btnClose, 0, new HelpCtx("com.cyleno.ui.ticketpanel.ManageLayoutsPanel"), null);
        Dialog dlg= DialogDisplayer.getDefault().createDialog(dd);
        dlg.setVisible(true);
    }

    void showEditor(GridModelFactory factory) {
        factoryToEdit = factory;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (null != factoryToEdit) {
            // Deferred so that it runs after the panel is realized. doClick goes through the Edit
            // button, so it opens the editor only if selecting factoryToEdit left Edit enabled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listLayouts.setSelectedValue(factoryToEdit, true);
                    btnEdit.doClick();
                }
            });
        }
    }

    private void enableButtons() {
        int[] selection = listLayouts.getSelectedIndices();
            
        // getSelectedIndices returns indices in ascending order, so entry 0 is in the selection
        // exactly when it comes first. For example, selecting 0 and 2 disables Edit and Remove,
        // and Duplicate stays enabled only for a single selection.
        boolean isDefaultSelected = selection.length > 0 && selection[0] == 0;
        btnEdit.setEnabled(selection.length == 1 && !isDefaultSelected);
        btnDuplicate.setEnabled(selection.length == 1);
        btnRemove.setEnabled(selection.length > 0 && !isDefaultSelected);
    }

    // Variables declaration - do not modify
    private JButton btnAdd;
    private JButton btnDuplicate;
    private JButton btnEdit;
    private JButton btnRemove;
    /**
     * Always holds a DefaultListModel built by fillList, which the cast in
     * btnDuplicateActionPerformed relies on.
     */
    private JList listLayouts;
    private JScrollPane scrollList;
    
}
