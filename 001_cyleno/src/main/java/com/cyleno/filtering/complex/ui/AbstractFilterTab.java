package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TaskListener;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.content.ContentValidator;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.Parameters;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * Ein abstraktes Tab für den Komplexen-Filter. Kann einen Node als Lookup-Content bereitstellen,
 * der allerdings sehr flach ist (er besitzt keine Kinder)
 */
abstract class AbstractFilterTab extends JPanel implements TaskListener {

    /*
     * CONSTANTS
     */
    /**
     * Property-Name für die Event-Benachrichtigung
     */
    public static final String PROP_TASK_RUNNING = "taskRunning";

    /*
     * ATTRIBUTES
     */
    private final String title;
    private boolean filterValid = true;
    protected final ComplexFilter complexFilter;
    protected final InstanceContent lookupContent = new InstanceContent();
    private final Node activeNode;
    private boolean taskRunning = false;

    /*
     * CTS
     */
    /**
     * Erzeugt ein neues Tab
     *
     * @param layout
     *            Layout für dieses Tab
     * @param title
     *            der Titel des Tabs
     * @param filter
     *            der ComplexFilter
     * @param lkp
     *            weitere optionale Objekte die im Context (des ActiveNodes) verfügbar sein sollen
     */
    public AbstractFilterTab(LayoutManager layout, String title, ComplexFilter filter, Lookup lkp) {
        super(layout);
        Parameters.notEmpty("title", title);
        Parameters.notNull("filter", filter);
        this.title = title;
        this.complexFilter = filter;
        // Ein Active-Node erzeugen
        activeNode = new AbstractNode(Children.LEAF, new ProxyLookup(lkp, new AbstractLookup(lookupContent)));
        if (Utilities.isAquaLaF()) {
            setBackground(Utilities.getControlBackground());
            setOpaque(true);
        }
    }

    /*
     * PUBLIC
     */
    /**
     * Liefert den Titel des Tabs zurück
     *
     * @return der Titel des Tabs
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Gibt an, ob grad eine Task am Laufen ist
     *
     * @param isTaskRunning
     *            true, wenn eine Task läuft. false sonst
     */
    protected final void setTaskRunning(boolean isTaskRunning) {
        final boolean old = taskRunning;
        taskRunning = isTaskRunning;
        if (SwingUtilities.isEventDispatchThread()) {
            firePropertyChange(PROP_TASK_RUNNING, old, isTaskRunning);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    firePropertyChange(PROP_TASK_RUNNING, old, taskRunning);
                }
            });
        }
    }

    /**
     * Liefert true zurück, wenn eine Task läuft
     *
     * @return true, wenn eine Task läuft. false sonst
     */
    final boolean isTaskRunning() {
        return taskRunning;
    }

    /**
     * Evtl. die aktuelle Task abbrechen
     */
    void abortRunningTask() {
    }

    /**
     * Liefert den ComplexFilter zurück
     *
     * @return der ComplexFilter
     */
    final ComplexFilter getComplexFilter() {
        return complexFilter;
    }

    /**
     * Liefert den für dieses Tab zuständigen ExplorerManager zurück.
     *
     * @return der ExplorerManager
     */
    protected final ExplorerManager findExplorerManager() {
        return ExplorerManager.find(this);
    }

    /**
     * Liefert den aktiven Node zurück. Der aktive Node besitzt keine Kinder, liefert aber evtl. noch
     * ein paar Objekte im Lookup
     *
     * @return der aktive Node
     */
    final Node getActiveNode() {
        return activeNode;
    }

    /**
     * Übernimmt das Ergebnis der Validierung der Filter-Settings.
     *
     * @param validator
     *            der Validator der Filter-Settings
     */
    final void filterValidated(ContentValidator<FilterSettings> validator) {
        filterValid = !validator.isError();
        filterValidated();
        showValidationDetails(validator);
    }

    protected abstract void filterValidated();

    /**
     * Für eine evtl. detaillierte Anzeige der Resultate. Kann überschrieben werden, um z.B. Text
     * und/oder Icon zu ändern, eine Tooltip anzuzeigen.
     *
     * @param validator
     */
    protected void showValidationDetails(ContentValidator<FilterSettings> validator) {
    }

    /**
     * Liefert eine Action zurück, mit der die gewünschte Tätigkeit ausgeführt werden kann
     *
     * @param filterNode
     *            der Node mit dem FilterSettings
     * @return die Action
     */
    abstract Action createExecuteAction(Node filterNode);

    /**
     * Gibt an, ob das Tab geschlossen werden kann.
     *
     * @return true, wenn das Tab geschlossen werden kann. false sonst
     */
    abstract boolean canClose();

    /**
     * Close the tab and do the necessary cleanup
     */
    abstract void close();

    /**
     * Liefert true zurück, wenn der Filter valide ist
     *
     * @return true, wenn der Filter valide ist. false sonst
     */
    protected final boolean isFilterValid() {
        return filterValid;
    }

    /**
     * Liefert den TaskInputSelector zurück, mit dem dieses Tab konfiguriert wird.
     *
     * @return der InputSelector
     */
    abstract com.cyleno.ui.api.TaskInputSelector getInputSelector();

    protected static String getFilterLabel(FilterSettings settings) {
        return "<html><b>" + settings.getDisplayName() + "</b> - " + settings.describe();
    }

    Action getFindTicketAction() {
        return null;
    }
}
