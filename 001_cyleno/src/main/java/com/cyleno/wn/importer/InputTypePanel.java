/*
 * Lets the user choose where import data comes from (a web address, a local file or pasted text)
 * and optionally apply a saved import profile. Radio buttons enable only the input control that
 * matches the chosen source, and every switch or text edit calls fireChange. initSettings fills
 * the profile combo from the import settings and then calls loadSettings, which copies the stored
 * input type and value into the controls; storeSettings writes them back. doValidate builds an
 * input source for the chosen type, starts it, blocks until its listener reports that loading is
 * finished, and passes it to importData. The adjustingValues flag stops profile selection events
 * from applying a profile while initSettings rebuilds the combo.
 */
package com.cyleno.wn.importer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

class InputTypePanel  extends AbstractPanel {

    public InputTypePanel(ImportData importData) {
        super(importData);
        initComponents();
        
        // One listener is shared by all three radio buttons. Within a ButtonGroup it also runs for
        // the button being deselected, so switchInputType can run twice per switch; that is
        // harmless because it reads only the current selection.
        ItemListener l = new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent e) {
                switchInputType();
                // Focus goes to the input of the button that raised the event, and the final else
                // covers radioOther, the pasted-text area.
                if(e.getSource()==radioFile)
                    txtFile.requestFocusInWindow();
                else if(e.getSource()==radioWeb)
                    txtUrl.requestFocusInWindow();
                else
                    txtClipboard.requestFocusInWindow(); 
            }
        };
        radioFile.addItemListener(l);
        radioOther.addItemListener(l);
        radioWeb.addItemListener(l);
        
        // Every insert, removal or attribute change in any of the three inputs fires a change, so
        // the panel's listeners learn of each edit as the user types.
        DocumentListener dl = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireChange();
            }
        };
        txtFile.getDocument().addDocumentListener(dl);
        txtUrl.getDocument().addDocumentListener(dl);
        txtClipboard.getDocument().addDocumentListener(dl);
        comboProfile.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Changing the combo selection raises DESELECTED for the old item and SELECTED for
                // the new one, so skipping DESELECTED applies the new profile only once.
                if(e.getStateChange()==ItemEvent.DESELECTED)
                    return;
                loadProfile();
            }
        });
        // Hidden until doValidate shows it while a source loads.
        progressLoading.setVisible(false);

    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Grid layout: the heading is on row 0; rows 1 to 3 hold a radio button in column 0 with
        // its input in column 1; the browse button sits in column 2 of row 2; the progress bar
        // spans row 4; the profile label and combo are on row 5.
        buttonGroup = new javax.swing.ButtonGroup();
        lblImportFrom = new javax.swing.JLabel();
        radioWeb = new javax.swing.JRadioButton();
        radioFile = new javax.swing.JRadioButton();
        radioOther = new javax.swing.JRadioButton();
        txtUrl = new javax.swing.JTextField();
        txtFile = new javax.swing.JTextField();
        btnBrowse = new javax.swing.JButton();
        progressLoading = new javax.swing.JProgressBar();
        scrollClipboard = new javax.swing.JScrollPane();
        txtClipboard = new javax.swing.JTextArea();
        comboProfile = new javax.swing.JComboBox<>();
        lblLoadProfile = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        lblImportFrom.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.lblImportFrom.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(lblImportFrom, gridBagConstraints);

        buttonGroup.add(radioWeb);
        radioWeb.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.radioWeb.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 43, 0, 0);
        add(radioWeb, gridBagConstraints);

        buttonGroup.add(radioFile);
        radioFile.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.radioFile.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 43, 0, 0);
        add(radioFile, gridBagConstraints);

        buttonGroup.add(radioOther);
        // This default only holds until loadSettings selects the button for the stored input type.
        radioOther.setSelected(true);
        radioOther.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.radioOther.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 43, 0, 0);
        add(radioOther, gridBagConstraints);

        txtUrl.setColumns(30);
        // The URL field starts with the scheme already typed.
        txtUrl.setText("http://");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(txtUrl, gridBagConstraints);

        txtFile.setColumns(30);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(txtFile, gridBagConstraints);

        btnBrowse.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.btnBrowse.text")); // NOI18N
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(btnBrowse, gridBagConstraints);

        // Indeterminate because loading reports no amount of progress, only completion.
        progressLoading.setIndeterminate(true);
        progressLoading.setString(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.progressLoading.string")); // NOI18N
        progressLoading.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 0);
        add(progressLoading, gridBagConstraints);

        txtClipboard.setColumns(20);
        txtClipboard.setRows(5);
        scrollClipboard.setViewportView(txtClipboard);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Only the pasted-text area has a vertical weight, so it takes up all extra height when
        // the panel grows.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(scrollClipboard, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(comboProfile, gridBagConstraints);

        lblLoadProfile.setLabelFor(comboProfile);
        lblLoadProfile.setText(org.openide.util.NbBundle.getMessage(InputTypePanel.class, "InputTypePanel.lblLoadProfile.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(lblLoadProfile, gridBagConstraints);
    }

    private void btnBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        
        // The key passed to FileChooserBuilder lets the NetBeans platform remember the last
        // directory used for this kind of dialog.
        FileChooserBuilder fcb = new FileChooserBuilder("wnimport");
        fcb.setFilesOnly(true);
        File f = fcb.showOpenDialog();
        // A cancelled dialog returns null and leaves the file field unchanged.
        if(null==f)
            return;
        // Setting the text goes through the document listener, so the change is fired without an
        // explicit call.
        txtFile.setText(f.getPath());
    }
    
    @Override
    protected boolean isInputValid() {
        
        // Only the selected source is checked. A file must exist, be a regular file and be
        // readable, so a directory path fails.
        if(radioFile.isSelected()) {
            File importFile = new File(txtFile.getText());
            if (!(importFile.exists() && importFile.isFile() && importFile.canRead())) {
                setError(NbBundle.getMessage(InputTypePanel.class, "Err_SelectTextFile"));
                return false;
            }
            else
                setError(null);
        }
        else if(radioWeb.isSelected()) {
            if (!(isValidUrl(txtUrl.getText()) || isValidUrl("http://" + txtUrl.getText()))) {
                setError(NbBundle.getMessage(InputTypePanel.class, "Err_EnterURL"));
                return false;
            }
            else
                setError(null);
        }
        else if(radioOther.isSelected()) {
            String text = txtClipboard.getText();
            // Whitespace-only text counts as empty. It is reported through setHint rather than
            // setError, yet it still makes the input invalid.
            if(null==text || text.trim().isEmpty()) {
                setHint(NbBundle.getMessage(InputTypePanel.class, "Err_PasteText"));
                return false;
            }
            else
                setHint(null);
        }
        return true;
    }
    
    @Override
    protected void initSettings() {
        // Keeps loadProfile from acting on the selection events that setModel and setSelectedIndex
        // raise below.
        adjustingValues = true;
        // Maps each profile name to its stored settings, and loadProfile looks names up in it
        // later.
        profiles = getImportSettings().list();
        List<String> names = new ArrayList<>(profiles.keySet());
        
        //sort the names according to locale:
        final Collator collator = Collator.getInstance();
        // The Collator orders names by the rules of the default locale, not by raw character
        // codes.
        Collections.sort(names, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });
        
        comboProfile.setModel(new DefaultComboBoxModel<>(names.toArray()));
        // With no item preselected, choosing any profile, including the first, raises a SELECTED
        // event.
        comboProfile.setSelectedIndex(-1);
        // With no saved profiles the combo is disabled rather than showing an empty list.
        if(names.isEmpty())
            comboProfile.setEnabled(false);
        switchInputType();
        loadSettings();
        // The flag is cleared before the single change event, so listeners see the panel only
        // after every control is set.
        adjustingValues = false;
        fireChange();
    }
    
    @Override
    protected void loadSettings() {
        // Resets any bar left visible, since loadSettings also runs after a profile is applied.
        progressLoading.setVisible(false); //always start with invisible progress loader
        
        ImportSettings.InputType type = getImportSettings().getInputType();
        // The button whose type matches the stored type ends up selected.
        radioFile.setSelected(ImportSettings.InputType.File.equals(type));
        radioWeb.setSelected(ImportSettings.InputType.Url.equals(type));
        radioOther.setSelected(ImportSettings.InputType.Clipboard.equals(type));
        // Pasted text is never restored, because storeSettings saves an empty value for that type.
        if(radioWeb.isSelected())
            txtUrl.setText(getImportSettings().getInputValue());
        else if(radioFile.isSelected())
            txtFile.setText(getImportSettings().getInputValue());
    }
    
    @Override
    protected void storeSettings() {
        ImportSettings settings = getImportSettings();
        if(radioFile.isSelected()) {
            settings.setInputType(ImportSettings.InputType.File);
            settings.setInputValue(txtFile.getText());
        }
        else if(radioWeb.isSelected()) {
            settings.setInputType(ImportSettings.InputType.Url);
            settings.setInputValue(txtUrl.getText());
        }
        else {
            // Only the type is kept for pasted text; the text itself is not stored in the
            // settings.
            settings.setInputType(ImportSettings.InputType.Clipboard);
            settings.setInputValue("");
        }
    }

    /*prepare input source, start it and wait until it has loaded the data:*/
    @Override
    protected boolean doValidate() {
        
        //make progress indicator visible:
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressLoading.setVisible(true);
            }
        });
        // The one-element array gives the anonymous listener a flag it can set. Both the flag and
        // the wait below are guarded by LOCK.
        final Object LOCK = new Object();
        final boolean[] loaded = {false};
        //listener which will be informed once the source has loaded the data:
        ChangeListener l = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // notifyAll wakes the wait loop below once the source signals that loading is
                // done.
                synchronized (LOCK) {
                    loaded[0] = true;
                    LOCK.notifyAll();
                }
            }
        };
        //input source:
        InputSource input = null;
        if (radioFile.isSelected())
            input = new FileInputSource(l, txtFile.getText());
        else if (radioWeb.isSelected()) {
            String url = txtUrl.getText();
            // Applies the same rule as isInputValid: the scheme is added only when the text as
            // typed is not a valid URL.
            if (!isValidUrl(url))
                url = "http://" + url;
            input = new UrlInputSource(l, url);
        } else
            input = new ClipboardInputSource(l, txtClipboard.getText());
        // Loading starts before this thread takes LOCK. If the listener fires first, loaded[0] is
        // already true and the loop never waits, so the notification cannot be lost.
        input.startLoading();
        
        //wait until the data has been loaded:
        synchronized (LOCK) {
            try {
                // The loop re-checks the flag after each wakeup, so a wakeup that comes before the
                // listener has fired sends it back to waiting.
                while (!loaded[0])
                    LOCK.wait();
            } catch (InterruptedException ex) {
                // An interrupt only ends the wait: the source is still handed on and
                // isDataAvailable decides the result.
                Logger.getLogger(InputTypePanel.class.getName()).log(Level.FINE, null, ex);
            }
        }
        // The source is stored even when it produced no data, and the return value below reports
        // that case.
        importData.setInput(input);
        
        //disable progress indicator again:
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressLoading.setVisible(false);
            }
        });
        // The source's own isDataAvailable decides the result, so a source that loaded nothing
        // returns false here.
        return input.isDataAvailable();
    }

    
    /**
     * Each input is enabled only while its radio button is selected; the browse button goes with
     * the file field.
     */
    private void switchInputType() {
        txtFile.setEnabled(radioFile.isSelected());
        btnBrowse.setEnabled(radioFile.isSelected());
        txtUrl.setEnabled(radioWeb.isSelected());
        txtClipboard.setEnabled(radioOther.isSelected());
        fireChange();
    }
    
    private boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (MalformedURLException e) {
        } catch (URISyntaxException e) {
        }
        return false;
    }

    private void loadProfile() {
        
        Object profileName = comboProfile.getSelectedItem();
        // A null selection comes from setSelectedIndex(-1). Events during initSettings are skipped
        // through adjustingValues.
        if(null==profileName || adjustingValues)
            return;
        
        ImportSettings newSettings = profiles.get(profileName.toString());
        // Hands the chosen name and its settings to importData, and loadSettings then refreshes
        // the controls from getImportSettings.
        importData.useProfile(profileName, newSettings);
        loadSettings();
        
    }
    
    /**
     * True only while initSettings rebuilds the profile combo.
     */
    private boolean adjustingValues = false;

    /**
     * Stays empty until initSettings loads the saved profiles.
     */
    private Map<String, ImportSettings> profiles = Collections.emptyMap();
    
    private javax.swing.JButton btnBrowse;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JComboBox comboProfile;
    private javax.swing.JLabel lblImportFrom;
    private javax.swing.JLabel lblLoadProfile;
    private javax.swing.JProgressBar progressLoading;
    private javax.swing.JRadioButton radioFile;
    private javax.swing.JRadioButton radioOther;
    private javax.swing.JRadioButton radioWeb;
    private javax.swing.JScrollPane scrollClipboard;
    private javax.swing.JTextArea txtClipboard;
    private javax.swing.JTextField txtFile;
    private javax.swing.JTextField txtUrl;
}
