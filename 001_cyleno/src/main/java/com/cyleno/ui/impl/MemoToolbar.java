package com.cyleno.ui.impl;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Toolbar panel with a label and a memo text field.
 */
public class MemoToolbar extends JPanel {
    private JLabel lbl;
    private JTextField text;

    public MemoToolbar() {
        initComponents();
    }

    /**
     * Single-line text field that replaces tabs and line breaks with spaces after paste.
     */
    private static class MyTextField extends JTextField {

        @Override
        public void paste() {
            super.paste();
            String txt = getText();
            txt = txt.replaceAll("\\t", " ");
            txt = txt.replaceAll("\\n", " ");
            setText(txt);
        }
    }

    private void initComponents() {

        lbl = new JLabel();
        text = new MyTextField();

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new BorderLayout(3, 0));

        lbl.setText(NbBundle.getMessage(MemoToolbar.class, "MemoToolbar.lbl.text")); // NOI18N
        add(lbl, BorderLayout.LINE_START);

        text.setColumns(30);
        text.setText(NbBundle.getMessage(MemoToolbar.class, "MemoToolbar.text.text")); // NOI18N
        add(text, BorderLayout.CENTER);
    }
}
