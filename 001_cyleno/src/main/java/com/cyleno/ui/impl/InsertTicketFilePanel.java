/*
 * A Swing panel lets the user pick a ticket file and choose whether its tagged tickets, its
 * untagged tickets or both are inserted, then serves that file as a ticket stream. The file
 * selector built in the constructor pushes each newly chosen file into selectedFile through a
 * "selectedTicketFile" property change. That field then drives stream creation, validity, ticket
 * count and description. The two check boxes drive getTicketFilterFactory and the insert button's
 * enabled state. showDialog shows the panel modally with its window state mapped to preferences,
 * and taskFinished adds the file to the recent list once a task completes without being aborted.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.CustomizableStreamProvider;
import com.cyleno.ui.api.PreferencesMapper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class InsertTicketFilePanel extends CustomizableStreamProvider implements TaskListener {
    /**
     * Null until a file is passed in or picked; isValidStream is just a null check on it, and
     * isBatchInputSupported, getTicketCount and getDescription read it without checking, so they
     * assume a valid stream.
     */
    private TicketFileDescriptor selectedFile;
    /**
     * Built by ControlsFactory with this panel passed in twice; the check box listener below
     * toggles its enabled state.
     */
    private final JButton btnInsert = ControlsFactory.createInsertTicketStreamButton(this, this);
    private final JButton btnCancel = new JButton();
    /**
     * Creates new form InsertTicketFilePanel
     */
    public InsertTicketFilePanel(TicketFileDescriptor initialFile, boolean selectFile) {
        Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(InsertTicketFilePanel.class, "Btn_Cancel"));
        HelpCtx.setHelpIDString( this, InsertTicketFilePanel.class.getName() );
        // Must run before the selector is added or listeners are attached, because it creates
        // panelSelector and both check boxes.
        initComponents();
        // Seeds the field so a caller-supplied file counts as valid before the selector fires any
        // change; the factory passes null here.
        this.selectedFile = initialFile;
        // The selectFile flag only picks which pair of bundle texts labels the selector and titles
        // its file browser.
        JComponent fileSelector = ControlsFactory.createTicketFileSelector(
            true, initialFile, 
            selectFile 
                ? NbBundle.getMessage(InsertTicketFilePanel.class, "LBL_FileSelector_Select_File") 
                : NbBundle.getMessage(InsertTicketFilePanel.class, "LBL_FileSelector_Insert_File"), 
            selectFile 
                ? NbBundle.getMessage(InsertTicketFilePanel.class, "LBL_InsertFile_BrowserTitle_Select")
                : NbBundle.getMessage(InsertTicketFilePanel.class, "LBL_InsertFile_BrowserTitle"),
            true
        );
        panelSelector.add(fileSelector, BorderLayout.CENTER);
        fileSelector.addPropertyChangeListener("selectedTicketFile", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Captured before the field changes so the event below carries old and new
                // validity; Component.firePropertyChange sends nothing when both booleans are
                // equal.
                final boolean wasValid = isValidStream();
                selectedFile = (TicketFileDescriptor) evt.getNewValue();
                // A negative count is treated as unknown, as in getDescription. For example, with
                // -1 both boxes are forced on and locked, so getTicketFilterFactory returns null
                // and no tag filtering applies.
                if( selectedFile.getTicketCount() < 0 ) {
                    checkTagged.setSelected(true);
                    checkUnTagged.setSelected(true);
                    checkTagged.setEnabled(false);
                    checkUnTagged.setEnabled(false);
                } else {
                    checkTagged.setEnabled(true);
                    checkUnTagged.setEnabled(true);
                }
                InsertTicketFilePanel.this.firePropertyChange("validTicketInputStream", wasValid, isValidStream() );
            }
        });
        ItemListener l = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Insert is enabled only while at least one box is ticked; with both cleared no
                // ticket could pass TagTicketFilter.
                btnInsert.setEnabled( checkTagged.isSelected() || checkUnTagged.isSelected() );
            }
        };
        checkTagged.addItemListener(l);
        checkUnTagged.addItemListener(l);
    }
    /**
     * Creates the customizable stream provider factory
     * @return new factory
     */
    public static Factory createFactory() {
        return new FactoryImpl();
    }    
    @Override
    public TicketInputStream createStream( TaskController controller ) throws IOException {
        // Without a file an empty stream is returned instead of failing, so
        // BatchTicketInputStream.EMPTY also serves as a plain TicketInputStream.
        if( !isValidStream() ) {
            return BatchTicketInputStream.EMPTY;
        }
        return selectedFile.getInputStream();
    }
    @Override
    public boolean isBatchInputSupported() {
        return selectedFile.supportsBatchReading();
    }
    @Override
    public BatchTicketInputStream createBatchStream( TaskController controller ) throws IOException {
        // Validity is checked before batch support, so with no file the caller gets the empty
        // stream rather than the exception below.
        if( !isValidStream() ) {
            return BatchTicketInputStream.EMPTY;
        }
        if( !isBatchInputSupported() ) {
            throw new IllegalStateException("Batch input not suported");
        }
        return selectedFile.getBatchInputStream();
        
    }

    @Override
    public TicketFilterFactory getTicketFilterFactory() {
        // Box states are read once here, so toggling them later does not change filters made by
        // this factory.
        final boolean tagged = checkTagged.isSelected();
        final boolean untagged = checkUnTagged.isSelected();
        // Both ticked means every ticket would pass, so null is returned instead of a factory
        // whose filters accept everything.
        if( tagged && untagged ) {
            return null;
        }
        return new TicketFilterFactory() {

            @Override
            public TicketFilter[] createFilters(int filterCount) {
                // Each of the filterCount slots gets its own filter with the same flags; a count
                // of 0 yields an empty array.
                TicketFilter[] res = new TicketFilter[filterCount];
                for( int i = 0; i < res.length; i++ ) {
                    res[i] = new TagTicketFilter(tagged, untagged);
                }
                return res;
            }
        };
        
    }
    @Override
    public long getTicketCount() {
        return selectedFile.getTicketCount();
    }

    @Override
    public String getDescription() {
        // For an unknown (negative) count the message without a number is used; otherwise the
        // count goes in as the first argument.
        if( getTicketCount() < 0 ) {
            return NbBundle.getMessage(InsertTicketFilePanel.class, "Descr_FileTickets", selectedFile.toString() );
        } else {
            return NbBundle.getMessage(InsertTicketFilePanel.class, "Descr_FileTicketsCount", getTicketCount(), selectedFile.toString() );
        }
    }

    @Override
    public boolean isValidStream() {
        return null != selectedFile;
    }
    @Override
    public void taskStarted() {
        
    }

    @Override
    public void taskFinished(boolean aborted) {
        // Only a run that was not aborted, with a file set, adds that file to the recent list.
        if( !aborted && null != selectedFile ) {
            RecentFileList.getDefault().add( selectedFile.getFile() );
        }
    }    
    public void showDialog() {
        DialogDescriptor dd = new DialogDescriptor( 
            this, 
            NbBundle.getMessage(InsertTicketFilePanel.class, "Title_Insert_Ticket_File"),
            true, 
            new Object[]{ btnInsert, btnCancel }, btnInsert, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null);
        // The dialog is modal, so setVisible below blocks until it closes; store runs afterwards
        // to persist the window state mapped under "window".
        Dialog d = DialogDisplayer.getDefault().createDialog( dd );
        PreferencesMapper prefsMapper = PreferencesMapper.forClass( InsertTicketFilePanel.class, Lottery.getCurrent().getPreferences() );
        prefsMapper.map( "window", d );
        d.setVisible( true );
        prefsMapper.store();
    }
    private static class FactoryImpl implements Factory {
        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(InsertTicketFilePanel.class, "LBL_Ticket_File");
        }

        @Override
        public CustomizableStreamProvider createStreamProvider() {
            // Panels made through the factory start with no file and use the "select" wording for
            // the selector.
            return new InsertTicketFilePanel(null, true);
        }        
    }
    /**
     * Accepts tickets by their tagged flag alone; prepare and finish do nothing, so an instance
     * holds no state beyond the two flags.
     */
    private static class TagTicketFilter implements TicketFilter {
        private final boolean tagged;
        private final boolean untagged;
        public TagTicketFilter( boolean tagged, boolean untagged ) {
            this.tagged = tagged;
            this.untagged = untagged;
        }
        @Override
        public void prepare(TicketConfig config, Lookup lkp) throws IOException {
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            // bit 0 of the ticket flags marks a tagged ticket
            final boolean isTagged = ( t.getFlags() & TicketNumbers.FLAG_TAGGED ) > 0;
            // Example: tagged=true and untagged=false accept a ticket whose flag bit is set and
            // reject one without it; both false would reject every ticket.
            return tagged && isTagged || untagged && !isTagged;
        }

        @Override
        public void finish() {
        }
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Row 0 holds the file selector across four columns and takes the spare width; row 1 holds
        // the label and the two check boxes.
        panelSelector = new JPanel();
        lblTickets = new JLabel();
        checkTagged = new JCheckBox();
        checkUnTagged = new JCheckBox();

        setLayout(new GridBagLayout());

        panelSelector.setOpaque(false);
        panelSelector.setLayout(new BorderLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(panelSelector, gridBagConstraints);

        lblTickets.setText(NbBundle.getMessage(InsertTicketFilePanel.class, "InsertTicketFilePanel.lblTickets.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 10, 5);
        add(lblTickets, gridBagConstraints);

        checkTagged.setMnemonic('T');
        // Both boxes start selected, so by default insertion is not filtered and the insert button
        // starts usable.
        checkTagged.setSelected(true);
        checkTagged.setText(NbBundle.getMessage(InsertTicketFilePanel.class, "InsertTicketFilePanel.checkTagged.text_1")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 5);
        add(checkTagged, gridBagConstraints);

        checkUnTagged.setMnemonic('U');
        // Starts selected like checkTagged; clearing both disables insert through the shared item
        // listener.
        checkUnTagged.setSelected(true);
        checkUnTagged.setText(NbBundle.getMessage(InsertTicketFilePanel.class, "InsertTicketFilePanel.checkUnTagged.text_1")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 10);
        add(checkUnTagged, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox checkTagged;
    private JCheckBox checkUnTagged;
    private JLabel lblTickets;
    private JPanel panelSelector;
    // End of variables declaration//GEN-END:variables
}
