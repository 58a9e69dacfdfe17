/*
 * Builds a read-only panel that describes the current lottery: its name, description, author,
 * country, folder and web address. The constructor lays the components out through initComponents
 * first and only then fills them, so every field it writes already exists. An address that parses
 * becomes a clickable link opened by the platform browser. Two toolbar buttons back up the current
 * lottery and open its folder.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryDescription;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

final class AboutLotteryPanel extends JPanel {

    /** Creates new form AboutLotteryPanel */
    public AboutLotteryPanel() {
        initComponents();
        // The description is read once here, so the panel shows a snapshot and does not follow
        // later changes to the current lottery.
        LotteryDescription ld = Lottery.getCurrent().getDescription();
        txtName.setText( ld.getDisplayName() );
        txtDescription.setText( ld.getLongDescription() );
        txtAuthor.setText( ld.getAuthor() );
        lblCountry.setText( ld.getCountry() );
        txtFolder.setText( Lottery.getCurrent().getLotteryDir().getAbsolutePath() );
        lblUrl.setText( ld.getUrl() );
        
        // The read-only text area takes the author field's background so the multi-line
        // description matches the single-line fields around it.
        txtDescription.setBackground( txtAuthor.getBackground() );
        // Setting the text can leave the caret at the end, which scrolls a long description to its
        // bottom; moving the caret to 0 keeps the first line in view.
        txtDescription.setCaretPosition(0);
        
        // url stays null unless one of the two parse attempts below succeeds, and null leaves the
        // label plain, with no click handler.
        URL url = null;
        // A blank or whitespace-only address skips parsing; the label was already given the raw
        // text above, so it still shows it.
        if( false == ld.getUrl().trim().isEmpty() ) {
            try {
                url = new URL(ld.getUrl());
            } catch (MalformedURLException e ) {
                try {
                    url = new URL("http://" + ld.getUrl());
                } catch (MalformedURLException e2 ) {}
            }
        }
        if( null != url ) {
            // The anonymous listener can capture only a final local, and url is reassigned above,
            // so it is copied here first.
            final URL urlToShow = url;
            // Blue text and a hand cursor are applied only when a click will actually open
            // something.
            lblUrl.setForeground(Color.BLUE);
            lblUrl.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
            lblUrl.addMouseListener( new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e ) {
                    HtmlBrowser.URLDisplayer.getDefault().showURL(urlToShow);
                }
                
            });
        }
        
        // The && stops before Desktop.getDesktop when the desktop is unsupported. Where the open
        // action is missing, the button stays disabled, so its handler's Desktop call is never
        // reached.
        btnShowFolder.setEnabled( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN ) );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Components sit in a three-column grid: right-aligned captions in column 0, values in
        // column 1 and toolbar buttons in column 2. The rows are name 0, description 1, author 2,
        // folder 3, country 4, address 5 and an empty filler 6.
        lblName = new JLabel();
        txtName = new JTextField();
        lblDescription = new JLabel();
        scrollDescription = new JScrollPane();
        txtDescription = new JTextArea();
        lblAuthor = new JLabel();
        txtAuthor = new JTextField();
        lblCountry = new JLabel();
        lblFolder = new JLabel();
        txtFolder = new JTextField();
        lblFiller = new JLabel();
        lblUrl = new JLabel();
        toolbarBackup = new JToolBar();
        btnBackup = new JButton();
        toolbarShowFolder = new JToolBar();
        btnShowFolder = new JButton();

        // A 10-pixel empty border pads the content, and the panel is non-opaque so the dialog's
        // background shows through.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setOpaque(false);
        setLayout(new GridBagLayout());

        lblName.setText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.lblName.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(lblName, gridBagConstraints);

        txtName.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(txtName, gridBagConstraints);

        lblDescription.setText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.lblDescription.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        add(lblDescription, gridBagConstraints);

        txtDescription.setColumns(20);
        txtDescription.setEditable(false);
        txtDescription.setRows(5);
        scrollDescription.setViewportView(txtDescription);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Spanning two columns lets the description reach under column 2, unlike name and folder,
        // which stop at column 1 to leave room for their buttons.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(scrollDescription, gridBagConstraints);

        lblAuthor.setText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.lblAuthor.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        add(lblAuthor, gridBagConstraints);

        txtAuthor.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(txtAuthor, gridBagConstraints);

        // Country has no caption in column 0 and gets 10 extra pixels above it to set it apart
        // from the captioned rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(lblCountry, gridBagConstraints);

        lblFolder.setText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.lblFolder.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        add(lblFolder, gridBagConstraints);

        txtFolder.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(txtFolder, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        // Only this empty label has vertical weight, so extra height collects below the last row
        // instead of spreading the rows apart.
        gridBagConstraints.weighty = 1.0;
        add(lblFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(lblUrl, gridBagConstraints);

        // Putting each button in a non-floatable rollover toolbar gives it the flat toolbar look,
        // with a border only while the mouse is over it.
        toolbarBackup.setFloatable(false);
        toolbarBackup.setRollover(true);
        toolbarBackup.setOpaque(false);

        // getResource returns null for a missing file and ImageIcon then fails, so this icon must
        // be present on the classpath.
        btnBackup.setIcon(new ImageIcon(getClass().getResource("/com/cyleno/ui/resources/zip.png"))); // NOI18N
        btnBackup.setToolTipText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.btnBackup.toolTipText")); // NOI18N
        btnBackup.setFocusable(false);
        btnBackup.setHorizontalTextPosition(SwingConstants.CENTER);
        btnBackup.setOpaque(false);
        btnBackup.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The listener only forwards to btnBackupActionPerformed, which keeps the click logic
        // outside the layout method.
        btnBackup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnBackupActionPerformed(evt);
            }
        });
        toolbarBackup.add(btnBackup);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(toolbarBackup, gridBagConstraints);

        toolbarShowFolder.setFloatable(false);
        toolbarShowFolder.setRollover(true);
        toolbarShowFolder.setOpaque(false);

        btnShowFolder.setIcon(new ImageIcon(getClass().getResource("/com/cyleno/ui/resources/go.png"))); // NOI18N
        btnShowFolder.setToolTipText(NbBundle.getMessage(AboutLotteryPanel.class, "AboutLotteryPanel.btnShowFolder.toolTipText")); // NOI18N
        btnShowFolder.setFocusable(false);
        btnShowFolder.setHorizontalTextPosition(SwingConstants.CENTER);
        btnShowFolder.setOpaque(false);
        btnShowFolder.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnShowFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnShowFolderActionPerformed(evt);
            }
        });
        toolbarShowFolder.add(btnShowFolder);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(toolbarShowFolder, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    private void btnShowFolderActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnShowFolderActionPerformed
        try {
            // The folder is looked up again at click time, not taken from the path shown in
            // txtFolder.
            Desktop.getDesktop().open( Lottery.getCurrent().getLotteryDir() );
        } catch( IOException ex ) {
            // An IOException from opening the folder goes to the platform's exception reporting
            // instead of escaping the event handler.
            Exceptions.printStackTrace(ex);
        }
    }//GEN-LAST:event_btnShowFolderActionPerformed

    private void btnBackupActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnBackupActionPerformed
        // The backup is left entirely to Utilities; the panel keeps no state about it.
        Utilities.backupCurrentLottery();
    }//GEN-LAST:event_btnBackupActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBackup;
    private JButton btnShowFolder;
    private JLabel lblAuthor;
    private JLabel lblCountry;
    private JLabel lblDescription;
    private JLabel lblFiller;
    private JLabel lblFolder;
    private JLabel lblName;
    /**
     * Shows the raw address text, and becomes a link only when that text parsed into a URL.
     */
    private JLabel lblUrl;
    private JScrollPane scrollDescription;
    private JToolBar toolbarBackup;
    private JToolBar toolbarShowFolder;
    private JTextField txtAuthor;
    private JTextArea txtDescription;
    private JTextField txtFolder;
    private JTextField txtName;
    // End of variables declaration//GEN-END:variables
    
}
