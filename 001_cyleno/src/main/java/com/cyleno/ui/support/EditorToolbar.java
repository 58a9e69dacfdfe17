package com.cyleno.ui.support;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Toolbar placed at the top of editor windows. It is not floatable and uses
 * the look of the platform's editor toolbars when the look and feel defines one.
 */
public class EditorToolbar extends JToolBar {

    public EditorToolbar() {
        setFloatable(false);
        Border b = UIManager.getBorder("Nb.Editor.Toolbar.border"); //NOI18N
        if (null == b) {
            b = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        }
        setBorder(b);
    }

    @Override
    public String getUIClassID() {
        // use the toolbar UI of the platform, if there is one
        if (null != UIManager.get("Nb.Toolbar.ui")) { //NOI18N
            return "Nb.Toolbar.ui"; //NOI18N
        }
        return super.getUIClassID();
    }
}
