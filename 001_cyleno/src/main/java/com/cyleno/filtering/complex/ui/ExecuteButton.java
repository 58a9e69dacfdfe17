/*
 * Builds the drop-down menu of an execute button. The first entry runs the tab's execute action on
 * the explorer root, relabelled with the root's display name. A second entry reflects the current
 * node selection.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.ui.support.DropDownButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

class ExecuteButton extends DropDownButton {
    private final AbstractFilterTab tab;
    
    public ExecuteButton(AbstractFilterTab tab) {
        this.tab = tab;
    }

    /**
     * The menu is built anew on each call from the explorer manager found for this component, so
     * its entries follow the selection at that moment.
     */
    protected JPopupMenu getPopupMenu() {
        ExplorerManager em = ExplorerManager.find(this);
        JPopupMenu menu = new JPopupMenu();
        
        Node rootNode = em.getRootContext();
        Action executeRoot = tab.createExecuteAction(em.getRootContext());
        executeRoot.putValue(Action.NAME, rootNode.getDisplayName());
        menu.add(executeRoot);
        
        Node[] selection = em.getSelectedNodes();
        Action contextAction = null;
        // No selection, or several selected nodes, gives a disabled do-nothing item whose label
        // comes from the bundle and tells the user why nothing can run.
        if (selection.length == 0) {
            contextAction = new AbstractAction(NbBundle.getMessage(ExecuteButton.class, 
                    "Lbl_NoSelection")) { //NOI18N

                public void actionPerformed(ActionEvent e) {
                }
            };
            contextAction.setEnabled(false);
        } else if (selection.length > 1) {
            contextAction = new AbstractAction(NbBundle.getMessage(ExecuteButton.class, 
                    "Lbl_MultipleSelection")) { //NOI18N

                public void actionPerformed(ActionEvent e) {
                }
            };
            contextAction.setEnabled(false);
        } else if (!em.getRootContext().equals(selection[0])){
            contextAction = tab.createExecuteAction(selection[0]);
            contextAction.putValue(Action.NAME, selection[0].getDisplayName());
        }
        
        // contextAction stays null only in the case where the root itself is the one selected
        // node.
        if (null != contextAction)
            menu.add(contextAction);
        
        return menu;
    }
}
