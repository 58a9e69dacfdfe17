/*
 * Drives the five-step import wizard over one shared ImportData: source, lines, field conversion,
 * default values and final import. Panels are created on first access and tagged with the step
 * list the wizard shows beside them, and index selects the current panel. The defaults step can be
 * skipped in both directions, depending on ImportData. doImport runs the import of the draws
 * chosen on the last step.
 */
package com.cyleno.wn.importer;

import java.io.File;
import java.util.NoSuchElementException;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

public final class ImportWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    private final ImportData importData = new ImportData();
    private int index;
    private AbstractPanel[] panels;

    private static final String[] STEPS = {
        NbBundle.getMessage(ImportWizardIterator.class, "Step_SOURCE"),
        NbBundle.getMessage(ImportWizardIterator.class, "Step_LINES"),
        NbBundle.getMessage(ImportWizardIterator.class, "Step_CONVERSION"),
        NbBundle.getMessage(ImportWizardIterator.class, "Step_DEFAULT_VALUE"),
        NbBundle.getMessage(ImportWizardIterator.class, "Step_IMPORT")};

    public ImportWizardIterator() {
    }

    /**
     * Preselects file input with the file's absolute path, so the source step starts with that
     * file.
     */
    public ImportWizardIterator(File initialInputFile) {
        // Preselect the given file as the import source
        importData.getImportSettings().setInputType(ImportSettings.InputType.File);
        importData.getImportSettings().setInputValue(initialInputFile.getAbsolutePath());
    }

    private AbstractPanel[] getPanels() {
        if (panels == null) {

            panels = new AbstractPanel[]{
                new InputTypePanel(importData),
                new LinesPanel(importData),
                new FieldMapPanel(importData),
                new DefaultFieldsPanel(importData),
                new FinalPanel(importData)
            };

            for (int i = 0; i < panels.length; i++) {
                initPanel(panels[i], i);
            }
        }

        return panels;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        return getPanels()[index].getPanel();
    }

    @Override
    public String name() {
        // The bundle message gets the one-based step number and the panel count, for example 2 and
        // 5 when index is 1.
        return NbBundle.getMessage(ImportWizardIterator.class, "Step_FROM", index + 1, getPanels().length);
    }

    @Override
    public boolean hasNext() {
        // True for index 0 through 3; index 4, the final panel, has no successor.
        return index < getPanels().length - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // When the defaults panel is hidden, the step from conversion (index 2) jumps straight to
        // index 4, and previousPanel mirrors this by going from 4 back to 2.
        if (index == 2 && !importData.isShowDefaultsPanel()) {
            index++;
        }

        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }

        if (index == 4 && !importData.isShowDefaultsPanel()) {
            index--;
        }

        index--;
    }

    private final ChangeSupport changeSupport = new ChangeSupport(this);

    public final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    protected final void fireChangeEvent() {
        changeSupport.fireChange();
    }

    /**
     * Sets the properties of the panel representing one wizard step that
     * influence the wizard's appearance.
     */
    private void initPanel(AbstractPanel p, int index) {
        // These client properties are read by the NetBeans wizard to draw the numbered step list
        // beside each panel and to highlight this panel's step.
        p.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(index));
        p.putClientProperty("WizardPanel_contentData", STEPS);
        p.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
        p.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
        p.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
        p.setName(STEPS[index]);

    }

    public void doImport() {
        importData.doImport();
    }
}
