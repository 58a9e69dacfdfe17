/*
 * Shows an editable name field and a multi-line description area for an AbstractContent, and
 * writes edits back to that content. The constructor copies the content's current name and
 * description into the fields once, then listens only for read-only changes, so later renames made
 * elsewhere do not refresh the text. The name is committed on Enter or when focus leaves the
 * field, and the description when focus leaves the area. Both commits are skipped while the
 * content is read-only. Gaining focus selects the whole text when the content reports it as its
 * default text, so typing replaces it at once.
 */
package com.cyleno.ui.support.content;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Panel with name and description for AbstractContent.
 */
public final class NameAndDescriptionPanel extends JPanel {
    /**
     * Content being edited; also consulted for read-only status and for deciding whether the
     * current text is the default one.
     */
    private final AbstractContent content;
	
    private JLabel lblDescription;
    private JLabel lblName;
    private JScrollPane scrollDescription;
    private JTextArea txtDescription;
    private JTextField txtName;
    
    /** Creates panel for given content. */
    public NameAndDescriptionPanel(AbstractContent content) {
        this.content = content;
        
        // Must run before the setText calls below, because the fields are created inside
        // initComponents.
        initComponents();
        
        txtName.setText( content.getDisplayName() );
        txtDescription.setText( content.getDescription() );
        
        txtName.setEditable( !content.isReadonly() );
        txtDescription.setEditable( !content.isReadonly() );
        
        // Gives the description area the same font as the name field, so both editors read alike;
        // a text area otherwise takes its own font from the look and feel.
        txtDescription.setFont( txtName.getFont() );
        
        // Only "contentReadOnly" is handled: it toggles editability of both fields, while other
        // property changes leave the shown text untouched.
        content.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                if( "contentReadOnly".equals( evt.getPropertyName() ) ) {
                    txtName.setEditable( !content.isReadonly() );
                    txtDescription.setEditable( !content.isReadonly() );
                }
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form. */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Builds a two-row grid: labels sit in column 0, right aligned. The name field stretches
        // horizontally in column 1, and the description scroll pane takes all remaining width and
        // height.
        lblName = new JLabel();
        txtName = new JTextField();
        lblDescription = new JLabel();
        scrollDescription = new JScrollPane();
        txtDescription = new JTextArea();

        setOpaque(false);
        setLayout(new GridBagLayout());

        lblName.setLabelFor(txtName);
        lblName.setText(NbBundle.getMessage(NameAndDescriptionPanel.class, "NameAndDescriptionPanel.lblName.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(lblName, gridBagConstraints);

        // Focus gain selects default text; focus loss commits the name.
        txtName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtNameFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtNameFocusLost(evt);
            }
        });
        // Enter commits the name without moving focus away from the field.
        txtName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNameKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(txtName, gridBagConstraints);

        lblDescription.setLabelFor(txtDescription);
        lblDescription.setText(NbBundle.getMessage(NameAndDescriptionPanel.class, "NameAndDescriptionPanel.lblDescription.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(lblDescription, gridBagConstraints);

        // Three rows set the area's preferred height; the scroll pane handles longer text.
        txtDescription.setRows(3);
        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDescriptionFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtDescriptionFocusLost(evt);
            }
        });
        scrollDescription.setViewportView(txtDescription);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollDescription, gridBagConstraints);
    }// </editor-fold>

    private void txtNameFocusLost(FocusEvent evt) {
        changeDisplayName();
    }

    private void txtNameKeyPressed(KeyEvent evt) {
        if( KeyEvent.VK_ENTER == evt.getKeyCode() ) {
            changeDisplayName();
        }
    }

    private void txtDescriptionFocusLost(FocusEvent evt) {
        changeDescription();
    }

    /**
     * Text is selected only when it matches the content's default name, so a user-chosen name
     * keeps the normal caret position.
     */
    private void txtNameFocusGained(FocusEvent evt) {
        String text = txtName.getText();
        if( content.isDefaultDisplayName(text) ) {
            txtName.selectAll();
        }
    }

    private void txtDescriptionFocusGained(FocusEvent evt) {
        String text = txtDescription.getText();
        if( content.isDefaultDescription(text) ) {
            txtDescription.selectAll();
        }
    }
    
    /**
     * Redirects focus requests on the panel to the name field, making it the first input.
     */
    @Override
    public boolean requestFocusInWindow() {
        return txtName.requestFocusInWindow();
    }

    /**
     * An empty name is ignored: the content keeps its previous name while the field stays blank.
     */
    private void changeDisplayName() {
        if( content.isReadonly() ) {
            return;
        }
        if( txtName.getText().isEmpty() ) {
            return;
        }
        content.setDisplayName( txtName.getText() );
    }

    /**
     * Unlike the name, an empty description is stored as is, which clears it.
     */
    private void changeDescription() {
        if( content.isReadonly() ) {
            return;
        }
        content.setDescription(txtDescription.getText());
    }
}
