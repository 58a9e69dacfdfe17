/*
 * Options page for execution settings: worker thread count, default ticket buffer size, activity
 * logging, and a sound-clip choice. load copies stored values from Utilities and the module
 * preferences into the controls. store writes them back and switches the activity logger's level.
 * valid rejects any thread count other than 1 when the license check fails, and shows a red notice
 * when it does. Edits to the controls call changed(); createController wraps a new panel in an
 * options controller.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.license.License;
import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Settings panel for  processing and execution options.
 */

final class ExecutionOptionsPanel extends AbstractOptionsPanel {

    /**
     * Localized placeholder shown in txtClip when no usable clip file is stored. store maps it
     * back to an empty preference, so the placeholder text is never saved as a path.
     */
    private static final String     DEFAULT_SOUND_CLIP = NbBundle.getMessage(ExecutionOptionsPanel.class, "Lbl_DefaultSoundClip");

    /** Creates new form ExecutionOptionsPanel */
    private ExecutionOptionsPanel() {
        // Listeners are attached after initComponents so the fields already exist. Both spinners
        // and both check boxes report edits through changed().
        initComponents ();
        ChangeListener l = new ChangeListener (){
            public void stateChanged(ChangeEvent e) {
                changed ();
            }
        };
        spinBufferSize.addChangeListener (l);
        spinThreadCount.addChangeListener (l);
        ItemListener il = new ItemListener (){
            public void itemStateChanged(ItemEvent e) {
                changed ();
            }
        };
        checkActivityLogging.addItemListener (il);
        checkPlaySounds.addItemListener (il);
        // A second listener keeps the browse button enabled only while sounds are on. load also
        // sets this state directly, because setSelected fires item events only when the selection
        // actually changes.
        checkPlaySounds.addItemListener (new ItemListener (){
            public void itemStateChanged(ItemEvent e) {
                btnBrowseClip.setEnabled (checkPlaySounds.isSelected ());
            }
        });

        // The license disclaimer is hidden until the chosen thread count
        // requires a valid license.
        lblUnregistered.setVisible (false);
    }

    private JButton btnBrowseClip;
    private JCheckBox checkActivityLogging;
    private JCheckBox checkPlaySounds;
    private JLabel lblBufferSize;
    private JLabel lblClip;
    private JLabel lblThreadCount;
    private JLabel lblUnregistered;
    private JSpinner spinBufferSize;
    private JSpinner spinThreadCount;
    private JTextField txtClip;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // The spinners come from ControlsFactory, but their models are replaced below, so range
        // and step are decided here.
        lblThreadCount = new JLabel();
        spinThreadCount = ControlsFactory.createSpinner();
        lblBufferSize = new JLabel();
        spinBufferSize = ControlsFactory.createSpinner();
        checkActivityLogging = new JCheckBox();
        lblUnregistered = new JLabel();
        checkPlaySounds = new JCheckBox();
        lblClip = new JLabel();
        txtClip = new JTextField();
        btnBrowseClip = new JButton();

        lblThreadCount.setLabelFor(spinThreadCount);
        Mnemonics.setLocalizedText(lblThreadCount, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.lblThreadCount.text")); // NOI18N

        // Thread count runs from 1 to 64 and starts at 1. Any value other than 1 needs a valid
        // license; see valid().
        spinThreadCount.setModel(new SpinnerNumberModel(1, 1, 64, 1));

        Mnemonics.setLocalizedText(lblBufferSize, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.lblBufferSize.text")); // NOI18N

        // Buffer size runs from 100 to 100000 in steps of 100 and starts at 10000.
        spinBufferSize.setModel(new SpinnerNumberModel(10000, 100, 100000, 100));

        Mnemonics.setLocalizedText(checkActivityLogging, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.checkActivityLogging.text")); // NOI18N

        // Dark red text for the license notice.
        lblUnregistered.setForeground(new Color(204, 0, 0));
        Mnemonics.setLocalizedText(lblUnregistered, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.lblUnregistered.text")); // NOI18N

        Mnemonics.setLocalizedText(checkPlaySounds, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.checkPlaySounds.text")); // NOI18N

        Mnemonics.setLocalizedText(lblClip, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.lblClip.text")); // NOI18N

        // The field is read-only: its text changes only through the browse dialog or load, so it
        // holds either a chosen file path or the placeholder.
        txtClip.setEditable(false);

        Mnemonics.setLocalizedText(btnBrowseClip, NbBundle.getMessage(ExecutionOptionsPanel.class, "ExecutionOptionsPanel.btnBrowseClip.text")); // NOI18N
        btnBrowseClip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseClipActionPerformed(evt);
            }
        });

        // Horizontally, the clip row is indented 29 pixels under the sounds check box. The thread
        // and buffer labels share one column beside their spinners, and the license notice sits
        // right of the thread spinner. Vertically, the rows run thread, buffer, logging, sounds,
        // clip.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(29, 29, 29)
                        .addComponent(lblClip)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtClip)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnBrowseClip))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(checkActivityLogging)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(lblThreadCount)
                                    .addComponent(lblBufferSize))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(spinBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(spinThreadCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(lblUnregistered))))
                            .addComponent(checkPlaySounds))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblThreadCount)
                    .addComponent(spinThreadCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblUnregistered))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblBufferSize)
                    .addComponent(spinBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(checkActivityLogging)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkPlaySounds)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblClip)
                    .addComponent(txtClip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnBrowseClip))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Opens a file chooser filtered to .wav files, with the all-files filter still available. The
     * chosen file is played first, and only if playback succeeds is its path shown and changed()
     * called. Any other failure is logged at INFO and reported in an error dialog, leaving the
     * previous path in place. A cancelled dialog returns null, and nothing happens.
     */
    private void btnBrowseClipActionPerformed(ActionEvent evt) {
        FileChooserBuilder fcb = new FileChooserBuilder(ExecutionOptionsPanel.class);
        fcb.setFilesOnly(true);
        fcb.setTitle(ResourceBundle.getBundle("com/cyleno/ui/impl/Bundle").getString("Title_SelectSoundClip"));
        fcb.setFileFilter(new FileFilter() {

            public boolean accept(File f) {
                // Directories pass so the user can move between folders. The extension test
                // ignores case, so CHIME.WAV is accepted.
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".wav");
            }

            public String getDescription() {
                return ResourceBundle.getBundle("com/cyleno/ui/impl/Bundle").getString("Descr_SoundClipFiles");
            }
        });
        fcb.setAcceptAllFileFilterUsed(true);
        File f = fcb.showOpenDialog();
        try{
            if (null != f){
                Utilities.playSoundFile(f);
                txtClip.setText(f.getAbsolutePath());
                changed();
            }
        } catch(ThreadDeath td){
            // ThreadDeath is rethrown so that a thread being stopped is not reported as a playback
            // error.
            throw td;
        } catch(Throwable e){
            Logger.getLogger(ExecutionOptionsPanel.class.getName()).
                    log(Level.INFO, "Cannot play selected sound clip.", e);
            DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Message(ResourceBundle.getBundle("com/cyleno/ui/impl/Bundle").
                    getString("Err_PlaySound"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /**
     * Loads persisted values into UI components.
     */

    @Override
    public void load() {
        // Thread count and buffer size come from Utilities. The other values come from the
        // preferences node of the module that holds Lottery, with logging defaulting to on and
        // sounds to off.
        spinThreadCount.getModel().setValue(Utilities.getExecutionThreadCount());
        spinBufferSize.getModel().setValue(Utilities.getDefaultTicketBufferSize());
        Preferences prefs = NbPreferences.forModule (Lottery.class);
        checkActivityLogging.setSelected(prefs.getBoolean("logApplicationActivity", true));
        checkPlaySounds.setSelected(prefs.getBoolean("playSounds", false));
        btnBrowseClip.setEnabled(checkPlaySounds.isSelected());
        // A stored clip is shown only while it is still an existing, readable regular file.
        // Otherwise, including when no clip was stored, the placeholder is shown; a deleted clip
        // file, for example, falls back to the placeholder.
        String strClipFile = prefs.get("soundClip", "");
        File clipFile = new File(strClipFile);
        if (clipFile.exists() && clipFile.canRead() && clipFile.isFile())
            txtClip.setText(strClipFile);
         else
            txtClip.setText(DEFAULT_SOUND_CLIP);
    }

    /**
     * Persists all relevant edited values.
     */

    @Override
    public void store() {
        // Spinner models hold Numbers, which intValue converts to the ints that Utilities takes.
        Utilities.setExecutionThreadCount(((Number) spinThreadCount.getModel().getValue()).intValue());
        Utilities.setDefaultTicketBufferSize(((Number) spinBufferSize.getModel().getValue()).intValue());
        Preferences prefs = NbPreferences.forModule (Lottery.class);
        prefs.putBoolean("logApplicationActivity", checkActivityLogging.isSelected());
        prefs.putBoolean("playSounds", checkPlaySounds.isSelected());
        // Applies the logging choice at once on the core activity logger: Level.ALL when enabled,
        // Level.OFF when not.
        Logger logger = com.cyleno.core.api.Utilities.getActivityLogger();
        logger.setLevel(checkActivityLogging.isSelected() ? Level.ALL : Level.OFF);
        String strClipFile = txtClip.getText();
        // Saving the placeholder as an empty value makes load show the placeholder again next
        // time.
        if (DEFAULT_SOUND_CLIP.equals(strClipFile))
            prefs.put("soundClip", "");
        else
            prefs.put("soundClip", strClipFile);
    }

    @Override
    public boolean valid() {
        // Passes when the license is valid at the current time or the thread count is exactly 1.
        // For example, 4 threads without a valid license fails and shows the red notice, and going
        // back to 1 hides it again.
        int threadCount = ((Number) spinThreadCount.getModel().getValue()).intValue();
        if (!License.isValid(System.currentTimeMillis()) && threadCount != 1) {
            lblUnregistered.setVisible(true);
            return false;
        } else {
            lblUnregistered.setVisible(false);
            return true;
        }
    }

    /**
     * Creates the options controller for the execution settings panel.
     * @return options panel controller
     */

    public static OptionsPanelController createController() {
        // Each createSettingsPanel call builds a fresh panel. The help ID is the panel's fully
        // qualified class name.
        return ControlsFactory.createOptionsController(new AbstractOptionsPanel.Factory() {

            public AbstractOptionsPanel createSettingsPanel() {
                return new ExecutionOptionsPanel();
            }

            public HelpCtx getHelpCtx() {
                return new HelpCtx("com.cyleno.ui.impl.ExecutionOptionsPanel");
            }
        });
    }
}
