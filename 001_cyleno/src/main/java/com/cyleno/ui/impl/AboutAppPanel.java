/*
 * Builds a read-only About tab as label and text-field pairs in a two-column GridBag. The rows
 * show the product build, Java version, VM, operating system, locale with file encoding, and user
 * directory. Each value comes from a static helper that reads system properties, the module system
 * or Places. All helpers except the user directory one are package-visible, so other code can
 * reuse them. Missing properties fall back to "unknown" or an empty string rather than null.
 */
package com.cyleno.ui.impl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.modules.ModuleInfo;
import org.openide.modules.Modules;
import org.openide.modules.Places;
import org.openide.util.NbBundle;

/**
 * The application tab of the About dialog: product version, Java, VM, operating system and locale.
 * The values are also used in bug reports.
 */
final class AboutAppPanel extends JPanel {

    /** Creates new form AboutAppPanel */
    public AboutAppPanel() {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setOpaque(false);
        setLayout(new GridBagLayout());
        addRow(0, "AboutAppPanel.lblProduct.text", getProductVersionValue()); // NOI18N
        addRow(1, "AboutAppPanel.lblJava.text", getJavaValue()); // NOI18N
        addRow(2, "AboutAppPanel.lblVM.text", getVMValue()); // NOI18N
        addRow(3, "AboutAppPanel.lblOS.text", getOperatingSystemValue()); // NOI18N
        addRow(4, "AboutAppPanel.lblLocale.text", getSystemLocaleValue()); // NOI18N
        addRow(5, "AboutAppPanel.lblUserDir.text", getUserDirValue()); // NOI18N

        // An empty label in row 6 with weighty 1 takes all spare height and pushes the six rows to
        // the top.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.weighty = 1.0;
        add(new JLabel(), gridBagConstraints);
    }

    private void addRow(int row, String labelKey, String value) {
        JLabel lbl = new JLabel(NbBundle.getMessage(AboutAppPanel.class, labelKey));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Row 0 has no top inset, so it sits flush with the border; later rows are 5 pixels apart,
        // and the right-aligned label keeps a 5 pixel gap before its field.
        gridBagConstraints.insets = new Insets(row == 0 ? 0 : 5, 0, 0, 5);
        add(lbl, gridBagConstraints);

        // A non-editable text field, unlike a label, lets the user select and copy the value, for
        // example into a bug report.
        JTextField txt = new JTextField(value);
        txt.setEditable(false);
        // The caret goes to position 0 so a long value, such as a deep user directory path, shows
        // its start.
        txt.setCaretPosition(0);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(row == 0 ? 0 : 5, 0, 0, 0);
        add(txt, gridBagConstraints);
        // Linking the label to its field gives assistive tools the field's caption.
        lbl.setLabelFor(txt);
    }

    static String getProductVersionValue() {
        // the application has no branding of the platform's version: name the build of this module
        ModuleInfo module = Modules.getDefault().ownerOf(AboutAppPanel.class);
        // When no module owns this class, the build number comes from the netbeans.buildnumber
        // property, or is empty when that property is absent.
        String buildNumber = null == module ? System.getProperty("netbeans.buildnumber", "") : module.getBuildVersion(); // NOI18N
        return NbBundle.getMessage(AboutAppPanel.class, "LBL_ProductVersion", buildNumber);
    }

    static String getJavaValue() {
        return System.getProperty("java.version", "unknown"); // NOI18N
    }

    static String getVMValue() {
        // Name and version are joined by one space; a missing version leaves a trailing space.
        return System.getProperty("java.vm.name", "unknown") + " " // NOI18N
                + System.getProperty("java.vm.version", ""); // NOI18N
    }

    static String getOperatingSystemValue() {
        return NbBundle.getMessage(AboutAppPanel.class, "LBL_OperatingSystem",
                System.getProperty("os.name", "unknown"), // NOI18N
                System.getProperty("os.version", "unknown"), // NOI18N
                System.getProperty("os.arch", "unknown")); // NOI18N
    }

    static String getSystemLocaleValue() {
        // Example result: "en_US; UTF-8".
        return Locale.getDefault().toString() + "; " + System.getProperty("file.encoding", "unknown"); // NOI18N
    }

    private static String getUserDirValue() {
        File userDir = Places.getUserDirectory();
        // A null user directory is shown as an empty field.
        return null == userDir ? "" : userDir.getPath(); // NOI18N
    }
}
