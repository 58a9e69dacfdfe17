/*
 * Holds the options for one import of draw data: the input source and its value, the separator
 * pattern, date pattern, line joining, field mapping, and which draws to keep. storeAs saves the
 * settings as a named profile under the module preferences node "profiles/1.0", and list reads
 * every profile back from that node, keeping only those whose field mapping is compatible with
 * this instance's mapping.
 */
package com.cyleno.wn.importer;

import com.cyleno.serialization.api.Serialization;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

class ImportSettings {

    enum InputType {

        Url,
        File,
        Clipboard
    }
    /**
     * Regex alternation in which each alternative matches one separator character; backslashes are
     * escaped once for the Java string and again for the regex.
     */
    private String separators = "\\.|\\t| |-|;|,|/|\\\\|:|%";
    /**
     * Stays null until a pattern is set.
     */
    private String fullDatePattern = null;
    private int linesToJoin = 0;
    private FieldMapping mapping = new FieldMapping();
    private boolean ignoreOutOfSequenceDraws = false;
    private InputType inputType = InputType.Clipboard;
    private String inputValue = "";
    private boolean addNewDrawsOnly = true;

    InputType getInputType() {
        return inputType;
    }

    void setInputType(InputType input) {
        inputType = input;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String input) {
        inputValue = input;
    }

    public void setLinesToJoin(int numOfLinesToJoin) {
        linesToJoin = numOfLinesToJoin;
    }

    public int getLinesToJoin() {
        return linesToJoin;
    }

    public String getFullDatePattern() {
        return fullDatePattern;
    }

    public void setFullDatePattern(String pattern) {
        fullDatePattern = pattern;
    }

    public void setSeparators(String separators) {
        this.separators = separators;
    }

    public String getSeparators() {
        return separators;
    }

    public boolean isAddNewDrawsOnly() {
        return addNewDrawsOnly;
    }

    public void setAddNewDrawsOnly(boolean newDrawsOnly) {
        addNewDrawsOnly = newDrawsOnly;
    }

    /**
     * @return A list of settings that are compatible with the current lottery.
     */
    public Map<String, ImportSettings> list() {
        // Must match the node path in storeAs, or saved profiles will not be found here.
        Preferences prefs = NbPreferences.forModule(ImportSettings.class).node("profiles").node("1.0");
        Serialization ser = Serialization.getDefault();
        Map<String, ImportSettings> res = new HashMap<String, ImportSettings>(100);

        try {
            for (String key : prefs.keys()) {
                // Each key is a display name given to storeAs; unreadable entries that come back
                // null are skipped.
                ImportSettings is = ser.readObject(ImportSettings.class, prefs, key);

                // Compatibility is judged against this instance's current mapping, so the result
                // depends on the receiver.
                if (null != is && getFieldMapping().isCompatibleWith(is.getFieldMapping())) {
                    res.put(key, is);
                }
            }
        } catch (BackingStoreException ex) {
            // On a preferences read failure, the profiles collected so far, possibly none, are
            // still returned.
            Logger.getLogger(ImportSettings.class.getName()).log(Level.INFO, null, ex);
        }

        return res;
    }

    public void storeAs(String displayName) {
        Preferences prefs = NbPreferences.forModule(ImportSettings.class).node("profiles").node("1.0");
        // The display name becomes the key that list returns for this profile.
        Serialization.getDefault().writeObject(this, prefs, displayName);
    }

    public FieldMapping getFieldMapping() {
        // Returns the held mapping itself, so changes made through it alter these settings.
        return mapping;
    }

    public void setIgnoreOutOfSequenceDraws(boolean ignoreOutOfSequence) {
        ignoreOutOfSequenceDraws = ignoreOutOfSequence;
    }

    public boolean isIgnoreOutOfSequenceDraws() {
        return ignoreOutOfSequenceDraws;
    }
}
