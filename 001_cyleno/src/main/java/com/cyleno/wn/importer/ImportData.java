/*
 * Holds the state that the import wizard's panels share: the raw text, its lines, the split
 * fields, the parsed draws and the subset chosen for import. All of it is produced by one Importer
 * built from the current settings. The expected order is setInput, then toFields, then toDraws,
 * then setDrawsToImport and finally doImport, because each step reads what the previous one
 * stored.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

class ImportData {

    private Importer importer = Importer.create();
    private String rawData;
    private String[] lines;
    private String[][] fields;
    private List<Draw> draws;
    private List<Draw> drawsToImport;
    private boolean hasOutOfSequenceDraws = false;
    private boolean showDefaultsPanel = true;
    private Object importProfileName;

    ImportSettings getImportSettings() {
        return importer.getSettings();
    }

    /**
     * Switching profile rebuilds the Importer with the new settings and clears every derived
     * value, so draws parsed under the old profile cannot be imported.
     */
    void useProfile(Object profileName, ImportSettings newSettings) {
        importProfileName = profileName;
        importer = Importer.create(newSettings);

        rawData = null;
        lines = null;
        fields = null;
        draws = null;
        drawsToImport = null;
        hasOutOfSequenceDraws = false;
        showDefaultsPanel = true;
    }

    void setInput(InputSource input) {
        rawData = input.getRawData();
        lines = importer.toLines(rawData);
    }

    String[] getLines() {
        return lines;
    }

    String[][] getFields() {
        return fields;
    }

    String[] join() {
        return importer.join(lines);
    }

    String[][] toFields(String[] linesToConvert, boolean includeShortLines) {
        fields = importer.toFields(linesToConvert, includeShortLines);
        return fields;
    }

    /**
     * Sets hasOutOfSequenceDraws when at least one parsed draw's date is outside the draw
     * schedule; when nothing was parsed, the user is notified and false is returned.
     */
    boolean toDraws() {
        draws = importer.toDraws(fields);

        hasOutOfSequenceDraws = false;

        DrawSchedule schedule = WinningNumbersImpl.getInstance().getDrawSchedule();

        for (Draw d : draws) {
            if (schedule.isOutOfSchedule(d.getDate())) {
                hasOutOfSequenceDraws = true;
                break;
            }
        }

        if (draws.isEmpty()) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(ImportData.class, "Err_NoDrawsImported")));
        }

        return !draws.isEmpty();
    }

    boolean isShowDefaultsPanel() {
        return showDefaultsPanel;
    }

    void setShowDefaultsPanel(boolean showDefaults) {
        showDefaultsPanel = showDefaults;
    }

    void doImport() {
        // Nothing is imported until the final step has called setDrawsToImport.
        if (null == drawsToImport) {
            return;
        }
        importer.doImport(drawsToImport);
    }

    Object getProfileName() {
        return importProfileName;
    }

    boolean hasOutOfSequenceDraws() {
        return hasOutOfSequenceDraws;
    }

    void setDrawsToImport(List<Draw> drawsToImport) {
        this.drawsToImport = drawsToImport;
    }

    List<Draw> getDraws() {
        return draws;
    }
}
