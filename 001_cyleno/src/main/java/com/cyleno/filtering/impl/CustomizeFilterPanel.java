/*
 * Lets the user edit filter settings, preview the resulting filters over an input chosen through
 * the task input selector, and confirm the edits. Confirming through the apply action pushes the
 * customizer's changes and sets a flag, and that flag is what the panel reports as its modified
 * state.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.ui.api.TaskInputSelector;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class CustomizeFilterPanel extends AbstractFilterPanel<StreamTaskAccessor> {
	private boolean okPressed = false;
	private final TaskInputSelector inputSelector;
	private final TicketFactory ticketFactory;

	public CustomizeFilterPanel(FilterSettings filterSettings, TaskInputSelector inputSelector, TicketFactory ticketFactory) {
		
		super(filterSettings, true);
		
		this.inputSelector = inputSelector;
		this.ticketFactory = ticketFactory;
		this.btnApply.setVisible(false);
	}

	private void filterPreview() {
		TicketFilter[] filters = createFilters();
		// Each preview builds fresh filters from the current settings, so unconfirmed edits are
		// previewed too.
		inputSelector.run(new FilterPreviewExecutor(filters, ticketFactory), null);
	}

	@Override
	protected Action createPreviewAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterPreview();
			}
		};
	}
	
	@Override
	protected Action createApplyAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				customizer.applyChanges();
				okPressed = true;
			}
		};
	}

	@Override
	protected boolean isFilterModified() {
	    // True only after the apply action has run once, and it is never reset, so later edits do
	    // not clear it.
	    return okPressed;
    }
	
	public FilterSettings getFilterSettings() {
		return filterSettings;
	}
}
