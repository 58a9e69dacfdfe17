package com.cyleno.wn.importer;

import javax.swing.event.ChangeListener;

/**
 * Draws from text the user pasted into the wizard.
 */
class ClipboardInputSource extends InputSource {

    private final String text;

    public ClipboardInputSource(ChangeListener l, String text) {
        super(l);
        this.text = null == text ? "" : text;
    }

    @Override
    public String getRawData() {
        return text;
    }

    @Override
    protected boolean doLoad() {
        // the text is at hand already
        return true;
    }
}
