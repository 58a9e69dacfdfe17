/*
 * Shows a read-only text description of the currently selected draws beside a button that opens
 * the draw-selection dialog. setDrawFilter stores the filter and restarts a background
 * DrawFilterExecutor. Its callback moves to the event thread, copies the matching draws, refreshes
 * the description and fires "selectedDraws" through the PropertyChangeSupport set from outside.
 * While the text field is displayed, the panel listens for "wn_DrawsModified" to recount. The last
 * filter applied from the dialog is stored in preferences under a key per enclosing window, and it
 * is reloaded when the field is first shown.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Default implementation of DrawSelector. Contains a visual component
 * for viewing description of current selected draws and for choosing the list of draws.
 */
public class DefaultDrawSelector extends javax.swing.JPanel implements PropertyChangeListener {
	
	/**
	 * Source of draws, the draw schedule and draw-change events.
	 */
	protected final WinningNumbersImpl wn;
	
	/**
	 * Null until the first setDrawFilter; describe dereferences it whenever the database is not
	 * empty.
	 */
	private AbstractDrawFilter currentFilter;
	/**
	 * Replaced wholesale, never mutated in place; getSelectedDraws hands out copies.
	 */
	private List<Draw> filteredDraws = Collections.emptyList();
	
	private final Color defaultForeground;
	/**
	 * Holds the running background count, if any, so it can be cancelled before a new one starts
	 * or when the field is removed.
	 */
	private DrawFilterExecutor executor;
	private final DrawFilterExecutor.Callback counterCallback;
	private static final List<Draw> EMPTY_LIST = Collections.emptyList();
	
	private PropertyChangeSupport propSupport;
	/**
	 * True once a filter has been set here, so useLastFilter skips loading the stored one.
	 */
	private boolean filterSet = false;
	
	/** Creates new form DrawSelector */
    public DefaultDrawSelector(WinningNumbersImpl wn) {
        this.wn = wn;

        initComponents();

        // The executor may report from another thread, so the update is posted to the event
        // thread, and the list is copied before being kept.
        counterCallback = new DrawFilterExecutor.Callback() {
			public void setFilteredDraws(final List<Draw> filtered) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						filteredDraws = new ArrayList<Draw>(filtered);
						fireDrawSelectionChanged(filteredDraws);
					}
				});
			}
        };
        
        // Remembered so the red "empty database" colour can be reset later.
        defaultForeground = txtDescription.getForeground();
        
        btnDropDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCustomizer();
			}
    	});
        
        // A double-click on the read-only text opens the same dialog as the button.
        txtDescription.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					showCustomizer();
				}
			}
        });
    	filterSet = false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        txtDescription = new MyTextField();
        btnDropDown = new JButton();

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        // No editing, focus or selection highlight: the field only displays text.
        txtDescription.setEditable(false);
        txtDescription.setFocusable(false);
        txtDescription.setHighlighter(null);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(txtDescription, gridBagConstraints);

        btnDropDown.setText(NbBundle.getMessage(DefaultDrawSelector.class, "DefaultDrawSelector.btnDropDown.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        add(btnDropDown, gridBagConstraints);
    }// </editor-fold>                        

    public void propertyChange(PropertyChangeEvent evt) {
    	// Draws were added or removed, so the button state and the count of matching draws are
    	// both recomputed.
    	if ("wn_DrawsModified".equals(evt.getPropertyName())) { //$NON-NLS-1$
            btnDropDown.setEnabled(isDropDownEnabled());
            
            restartExecutor();
		}
	}

    /**
     * Returns displayed "select draws" button.
     * @return visual button instance. 
     */
    public JButton getSelectButton() {
    	return btnDropDown;
    }

	/**
	 * Returns component used for displaying textual description of selected draws.
	 * In fact it is a read-only one-line text field. 
	 * @return get instance of component for textual description
	 */
	public JTextComponent getDescriptionField() {
		return txtDescription;
	}	

    /**
     * The result is prefixed with "* " when some draws are hidden. With no draws it shows the
     * empty-database message; otherwise it shows the filter's text for the schedule and the given
     * match count.
     */
    protected String describe(int matchingDraws) {
    	int allDrawCount = wn.getCount();
    	StringBuilder description = new StringBuilder();
    	
    	if (wn.hasHiddenDraws()) {
    		description.append("* "); //$NON-NLS-1$
    	}
    	
		if (allDrawCount == 0) {
			description.append(NbBundle.getMessage(DefaultDrawSelector.class, "Msg_EmptyDatabase")); //$NON-NLS-1$
		}
		else {
			description.append(currentFilter.toString(wn.getDrawSchedule(), matchingDraws));
		}

		return description.toString();
    }

    private void updateDescription(int matchingDraws) {
    	int allDrawCount = wn.getCount();
    	// The text turns red only when the database holds no draws.
    	if (allDrawCount == 0) {
    		txtDescription.setForeground(Color.red);
    	}
    	else {
    		txtDescription.setForeground(defaultForeground);
    	}
    	
    	txtDescription.setText(describe(matchingDraws));
    	// Puts the caret at the start so a long description shows its beginning.
    	txtDescription.setCaretPosition(0);
    }
	
	public void setDrawFilter(DrawFilter filter) {
		Parameters.notNull("filter", filter); //$NON-NLS-1$

		// A converting filter is stripped of its convertor when the current draw config cannot be
		// converted.
		if (filter instanceof ConvertingDrawFilter && !DrawConvertor.isConversionSupported(wn.getDrawConfig())) {
			filter = WinningNumbersImpl.removeDrawConvertorFrom(filter);
		}
		
		if (!(filter instanceof AbstractDrawFilter)) {
			throw new IllegalArgumentException("Unsupported implementation: " + filter.getClass()); //$NON-NLS-1$
		}

		// On the very first filter of an empty database nothing is fired; replacing an existing
		// filter always notifies listeners.
		boolean fireChangeEvent = null != currentFilter;
		currentFilter = (AbstractDrawFilter)filter;

    	// clear
		filteredDraws = EMPTY_LIST;
		filterSet = true;
    	
    	// With draws present, restartExecutor fires the result later through the callback.
    	if (!wn.isEmpty()) {
    		restartExecutor();
    	}
    	else if (fireChangeEvent) {
    		fireDrawSelectionChanged(EMPTY_LIST);
    	}
    }
	
	public DrawFilter getDrawFilter() {
		return currentFilter;
	}

	public List<Draw> getSelectedDraws() {
		return new ArrayList<Draw>(filteredDraws);
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		btnDropDown.setEnabled(enable);
	}
	
    /**
     * Cancels any running count before starting a new one, so a stale result cannot arrive after a
     * newer filter. Meanwhile the field shows a "counting" message.
     */
    private void restartExecutor() {
		if (null != executor) {
			executor.cancel();
			executor = null;
		}
		filteredDraws = EMPTY_LIST;

		if (wn.isEmpty()) {
			fireDrawSelectionChanged(EMPTY_LIST);
		}
		else {
			txtDescription.setText(NbBundle.getMessage(DefaultDrawSelector.class, "Msg_CountingDraws")); //$NON-NLS-1$
			txtDescription.setForeground(defaultForeground);

			executor = createFilterExecutor(currentFilter, wn.getDraws(), counterCallback);
		}
	}

    /*
     * Factory method instantiating 'DrawFilterExecutor' for filtering specified draws
     * with current filter.
     */
    DrawFilterExecutor createFilterExecutor(DrawFilter filter, List<Draw> draws, DrawFilterExecutor.Callback callback) {
    	// Package-private factory, so it can be overridden to supply a different executor.
    	return DrawFilterExecutor.create(filter, draws, callback);
    }
    
    /**
     * Set property change support.
     * @param propSupport
     */
    public final void setPropertyChangeSupport(PropertyChangeSupport propSupport) {
		this.propSupport = propSupport;
	}

    private void fireDrawSelectionChanged(List<Draw> filteredDraws) {
    	// The description always reflects the size of the list being announced.
    	updateDescription(filteredDraws.size());
		
    	if (null != propSupport) {
    		// The old value is null, so listeners are notified even when the list is equal to the
    		// previous one.
    		propSupport.firePropertyChange("selectedDraws", null, filteredDraws); //$NON-NLS-1$
    	}
	}

	private void showCustomizer() {
		// The customizer starts from the current filter; the dialog blocks until it is closed.
		DrawSelectorCustomizer customizer = createCustomizer(currentFilter);

		DialogDescriptor dd = new DialogDescriptor(customizer, NbBundle.getMessage(DefaultDrawSelector.class, "Title_Select_Draws")); //$NON-NLS-1$
		dd.setHelpCtx(new HelpCtx("com.cyleno.wn.filter.DrawSelectorCustomizer")); //$NON-NLS-1$
		Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
		dlg.setVisible(true);
		
		// Any choice other than OK leaves the filter and selection unchanged.
		if (dd.getValue() != DialogDescriptor.OK_OPTION) {
			return; // cancelled
		}

		applyChanges(customizer);
	}

    /**
     * Factory method instantiating customizers for current filter.
     */
	DrawSelectorCustomizer createCustomizer(AbstractDrawFilter filter) {
		return new DrawSelectorCustomizer(wn, filter);
	}	

    /**
     * Applies changes from initialized customizer.
     * @param customizer
     */
	void applyChanges(DrawSelectorCustomizer customizer) {
		// A null list means the customizer did not compute matching draws, so setDrawFilter starts
		// a background count. Otherwise its list is used directly, with no executor run and no
		// conversion check.
		List<Draw> draws = customizer.getFilteredDraws();
		if (null == draws) {
			setDrawFilter(customizer.getFilter());
		}
		else {
			currentFilter = customizer.getFilter();
			filteredDraws = draws;
			fireDrawSelectionChanged(draws);
		}

		// The filter is persisted after both paths, keyed by the enclosing window.
		storeFilter(currentFilter, this);
	}

	private boolean useLastFilter() {
		// A filter set before the field was shown takes precedence over the stored one.
		if (filterSet) {
			return true;
		}

		AbstractDrawFilter prevFilter = loadLastUsedFilter(this);
		if (null != prevFilter) {
			setDrawFilter(prevFilter);
			return true;
		}
		
		return false;		
	}
	
	/**
	 * The button is disabled when there are no draws; otherwise it follows the enabled state of
	 * its container, when it has one.
	 */
	private boolean isDropDownEnabled() {
		if (wn.isEmpty()) {
			return false;
		}
		
		if (null != btnDropDown.getParent()) {
			return btnDropDown.getParent().isEnabled();
		}

		return true;
	}
	
	static AbstractDrawFilter loadLastUsedFilter(Component selector) {
		Serialization ser = Serialization.getDefault();
		Preferences prefs = Lottery.getCurrent().getPreferences().node(DefaultDrawSelector.class.getName());
		String prefsKey = "lastUsedFilter"; //$NON-NLS-1$
		// The key is "lastUsedFilter", extended with the enclosing window's ID when there is one;
		// a window with ID "abc" gives "lastUsedFilter.abc". Each window therefore remembers its
		// own filter.
		String ownerId = findOwnerId(selector);
		if (null != ownerId) {
			prefsKey += "." + ownerId; //$NON-NLS-1$
		}
		
		return ser.readObject(AbstractDrawFilter.class, prefs, prefsKey);
	}

	static void storeFilter(AbstractDrawFilter filter, Component selector) {
		// A null filter is ignored, so it never overwrites a stored one.
		if (null == filter) {
			return;
		}
		Serialization ser = Serialization.getDefault();
		Preferences prefs = Lottery.getCurrent().getPreferences().node(DefaultDrawSelector.class.getName());
		String prefsKey = "lastUsedFilter"; //$NON-NLS-1$
		String ownerId = findOwnerId(selector);
		if (null != ownerId) {
			prefsKey += "." + ownerId; //$NON-NLS-1$
		}
		
		ser.writeObject(filter, prefs, prefsKey);
	}

	private static String findOwnerId(Component selector) {
		if (null == selector) {
			return null;
		}
		// Without an enclosing TopComponent there is no ID, and the shared key is used.
		TopComponent tc = (TopComponent) SwingUtilities.getAncestorOfClass(TopComponent.class, selector);
		if (null == tc) {
			return null;
		}
		
		return WindowManager.getDefault().findTopComponentID(tc);
	}
    
	// Variables declaration  
    private JButton btnDropDown;
    private JTextField txtDescription;
    // End of variables declaration

    @SuppressWarnings("serial")
	private class MyTextField extends JTextField {
		
    	@Override
    	public void addNotify() {
    		super.addNotify();
            // The listener is registered only while the field is displayed and removed in
            // removeNotify. The first display then loads the stored filter or falls back to the
            // schedule's default filter.
            wn.addPropertyChangeListener(DefaultDrawSelector.this);
            btnDropDown.setEnabled(isDropDownEnabled());

            if (!useLastFilter()) {
            	setDrawFilter(AbstractDrawFilter.createDefault(wn.getDrawSchedule()));
            }
    	}
    	
    	@Override
    	public void removeNotify() {
    		super.removeNotify();
            wn.removePropertyChangeListener(DefaultDrawSelector.this);
            // Stops the background count so its callback does not update a removed component.
            if (null != executor) {
                executor.cancel();
                executor = null;
            }
    	}
    	
    }


}
