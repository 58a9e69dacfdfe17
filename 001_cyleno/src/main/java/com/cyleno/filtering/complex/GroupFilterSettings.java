/*
 * Keeps an ordered list of sub-filter settings, each with its own active flag, accept-matching
 * flag and notes, and turns the active ones into one combined ticket filter per lottery. A ticket
 * passes when the number of sub-filters that pass it lies within the min/max bounds. Both
 * collections are guarded by synchronizing on the filters list. Mutators change state under that
 * lock and then fire one "subFilters" property change after releasing it. Adding, removing or
 * toggling a sub-filter moves any bound that was equal to the old active count so that it tracks
 * the new count.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.license.License;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.support.UserException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class GroupFilterSettings extends FilterSettings {
	public static final String PROP_SUB_FILTERS = "subFilters";

	/**
	 * List order sets the column order of the filter matrix; this list is also the lock for both
	 * collections.
	 */
	private final ArrayList<FilterSettings> filters = new ArrayList<FilterSettings>(50);
	/**
	 * Every filter in the list has exactly one entry here; add and remove keep the two in step,
	 * and getActiveFilters relies on that.
	 */
	private final Map<FilterSettings, Properties> filter2properties = new HashMap<FilterSettings, Properties>(50);
	// min-to-pass filter count
	private int minToPass = Integer.MIN_VALUE;
	// max-to-pass filter count
	private int maxToPass = Integer.MAX_VALUE;
	/**
	 * Transient, so listeners are never carried along if the settings are serialized.
	 */
	private final transient PropertyChangeSupport propSupport = new PropertyChangeSupport(this);
	private String groupName;

	private GroupFilterSettings() {
		super(NbBundle.getMessage(GroupFilterSettings.class, "LBL_Filter_Group"), new HelpCtx(GroupFilterSettings.class.getName()));
	}

	/**
	 * Takes the ticket config from the current lottery, whereas createUninitialized leaves it for
	 * the caller to set.
	 */
	public static GroupFilterSettings create() {
		GroupFilterSettings res = new GroupFilterSettings();
		Accessor.DEFAULT.setTicketConfig(res, Lottery.getCurrent().getTicketConfig());
		return res;
	}

	public static GroupFilterSettings createUninitialized() {
		return new GroupFilterSettings();
	}
	
	public void setGroupName(String name) {
		groupName = name;
	}
	
	public String getGroupName() {
		return groupName;
	}
	/**
	 * Does nothing, since the group keeps no config-dependent state of its own.
	 */
	@Override
	protected void initialize(TicketConfig config) {
	}

	@Override
	public String describe() {
		// Both bounds at their sentinels give the all-must-pass text; otherwise each set bound is
		// written, and the max part uses the joining message when a min part precedes it, e.g. min
		// 2, max 4 gives the min text, " 2", the joining text, " 4".
		StringBuilder res = new StringBuilder();
		if (minToPass == Integer.MIN_VALUE && maxToPass == Integer.MAX_VALUE) {
			res.append(NbBundle.getMessage(GroupFilterSettings.class, "GroupFilter_All_must_pass"));
		} else {
			if (minToPass != Integer.MIN_VALUE) {
				res.append(NbBundle.getMessage(GroupFilterSettings.class, "GroupFilter_MinToPass"));
				res.append(' ');
				res.append(minToPass);
			}
			if (maxToPass != Integer.MAX_VALUE) {
				if (res.length() != 0) {
					res.append(NbBundle.getMessage(GroupFilterSettings.class, "GroupFilter_MinMaxToPass"));
				} else {
					res.append(NbBundle.getMessage(GroupFilterSettings.class, "GroupFilter_MaxToPass"));
				}
				res.append(' ');
				res.append(maxToPass);
			}
		}
		return res.toString();
	}

	@Override
	public void validate(FilterValidationResult fvr) {
		validate(fvr, minToPass, maxToPass);
	}

	void validate(FilterValidationResult fvr, int min, int max) {
		// With no active sub-filters only a warning is added and the bounds are not checked. An
		// unset min (MIN_VALUE) never fails the min check; with 3 active filters, min 4 or min 5
		// with max 3 each give an error.
		int filterCount = getActiveFilterCount();
		if (filterCount == 0) {
			fvr.addWarning(NbBundle.getMessage(GroupFilterSettings.class, "Warn_EmptyFilterGroup"));
			return;
		}
		if (min > max || min > filterCount) {
			fvr.addError(NbBundle.getMessage(GroupFilterSettings.class, "Err_InvalidMinToPassCount", min));
		}
		if (max <= 0) {
			fvr.addError(NbBundle.getMessage(GroupFilterSettings.class, "Err_InvalidMaxToPassCount", max));
		}
	}

	@Override
	public FilterCustomizer createCustomizer() {
		return new GroupFilterCustomizer(this);
	}

	/** 
	 * Convert filter settings into a set of filters, one per each lottery. Client code is
	 * responsible to put the returned filters in correct order. The i-th generated filter shall
	 * filter out the tickets for the i-th lottery.
	 * @param filterCount number of filters to be created
	 * @return array of filters, one per each filtered lottery
	 */
	@Override
	public TicketFilter[] createFilters(int filterCount) {
		return createFilters(filterCount, minToPass, maxToPass);
	}

	TicketFilter[] createFilters(int filterCount, int min, int max) {
		// Rows are lotteries and columns are active sub-filters in list order; each sub-filter's
		// per-lottery array is written down one column.
		TicketFilter[][] matrix;
		synchronized (filters) {
			List<FilterSettings> activeFilters = getActiveFilters();
			// An empty group accepts every ticket here, unlike the preview, which rejects all.
			if (activeFilters.isEmpty()) {
				TicketFilter[] res = new TicketFilter[filterCount];
				for (int i = 0; i < res.length; i++) {
					res[i] = AcceptAllTicketFilter;
				}
				return res;
			}
			matrix = new TicketFilter[filterCount][activeFilters.size()];
			int index = 0;
			for (FilterSettings f : activeFilters) {
				// Each sub-filter's filters are wrapped according to the group's accept-matching
				// flag for that sub-filter before being combined.
				TicketFilter[] factoryFilters = InvertedTicketFilter.create(f.createFilters(filterCount), isAcceptMatchingTickets(f));
				for (int j = 0; j < factoryFilters.length; j++) {
					matrix[j][index] = factoryFilters[j];
				}
				index++;
			}
		}
		return createFilters(matrix, min, max);
	}

	private TicketFilter[] createFilters(TicketFilter[][] matrix, int min, int max) {
		TicketFilter[] res = new TicketFilter[matrix.length];
		// The column count is compared with the bounds to choose the simplest GroupFilter. With 5
		// columns, unset min and max ≥ 5 use the plain form; min 3 with max 5 uses the min form;
		// min 2 with max 4 uses the min/max form.
		int subFilterCount = matrix[0].length;
		if ((min >= subFilterCount || min == Integer.MIN_VALUE) && max >= subFilterCount) {
			for (int i = 0; i < res.length; i++) {
				res[i] = GroupFilter.create(matrix[i]);
			}
		} else if (max >= subFilterCount) {
			for (int i = 0; i < res.length; i++) {
				res[i] = GroupFilter.create(matrix[i], min);
			}
		} else {
			for (int i = 0; i < res.length; i++) {
				res[i] = GroupFilter.create(matrix[i], min, max);
			}
		}
		return res;
	}

	/**
	 * Takes a snapshot of the active list and the bounds under the lock, then builds the matrix
	 * without holding it. Each column comes from the PreviewTicketCounter in the lookup of the
	 * node that carries that sub-filter. A missing node or counter is logged and its column
	 * rejects everything.
	 */
	public TicketFilter[] createPreviewFilters(int count, Node[] nodes) {
		List<FilterSettings> activeFilters;
		int min, max;
		synchronized (filters) {
			activeFilters = getActiveFilters();
			min = getMinToPass();
			max = getMaxToPass();
		}
		TicketFilter[] res;
		if (activeFilters.isEmpty()) {
			res = new TicketFilter[count];
			for (int i = 0; i < res.length; i++) {
				res[i] = Utils.REJECT_ALL_FILTER;
			}
		} else {
			TicketFilter[][] matrix = new TicketFilter[count][activeFilters.size()];
			for (int i = 0; i < activeFilters.size(); i++) {
				FilterSettings fs = activeFilters.get(i);
				Node filterNode = findNode(nodes, fs);
				if (null == filterNode) {
					Logger.getLogger(GroupFilterSettings.class.getName()).log(Level.INFO, "Cannot find Node for filter "
							+ fs.getDisplayName());
					useRejectAllFilter(matrix, i);
				} else {
					PreviewTicketCounter ptc = filterNode.getLookup().lookup(PreviewTicketCounter.class);
					if (null == ptc) {
						Logger.getLogger(GroupFilterSettings.class.getName()).log(Level.INFO, "Preview counter not found in " + filterNode.getDisplayName());
						useRejectAllFilter(matrix, i);
					} else {
						TicketFilter[] childrenFilters = ptc.createFilters(count, isAcceptMatchingTickets(fs));
						// The counter's array is read for indexes 0 to count-1, one filter per
						// lottery row.
						for (int j = 0; j < count; j++) {
							matrix[j][i] = childrenFilters[j];
						}
					}
				}
			}
			res = createFilters(matrix, min, max);
		}
		return res;
	}

	/**
	 * Fills one sub-filter's column, for every lottery row, with the reject-all filter.
	 */
	private void useRejectAllFilter(TicketFilter[][] matrix, int index) {
		for (int j = 0; j < matrix.length; j++) {
			matrix[j][index] = Utils.REJECT_ALL_FILTER;
		}
	}

	/**
	 * Matches by identity against the FilterSettings in each node's lookup; the first match wins,
	 * and null is returned if none matches.
	 */
	private Node findNode(Node[] nodes, FilterSettings filter) {
		for (Node n : nodes) {
			if (filter == n.getLookup().lookup(FilterSettings.class)) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Only replaces the order; properties stay as they are. The asserts, when enabled, require the
	 * same size and that every entry is already a member.
	 */
	public void reorder(FilterSettings[] newFilterOrder) {
		synchronized (filters) {
			assert newFilterOrder.length == filters.size();
			filters.clear();
			for (FilterSettings fs : newFilterOrder) {
				assert null != filter2properties.get(fs);
				filters.add(fs);
			}
		}
		fireFilterChanged();
	}

	public int getSubFilterCount() {
		int size;
		synchronized (filters) {
			size = filters.size();
		}
		return size;
	}

	/**
	 * Counts over the properties map, so list order does not matter.
	 */
	public int getActiveFilterCount() {
		int count = 0;
		synchronized (filters) {
			for (Properties p : filter2properties.values()) {
				if (p.active) {
					++count;
				}
			}
		}
		return count;
	}

	public int getMinToPass() {
		return minToPass;
	}

	public int getMaxToPass() {
		return maxToPass;
	}

	/**
	 * Sets both bounds directly, without adjustment or a change event.
	 */
	void setMinMax(int minToPass, int maxToPas) {
		this.minToPass = minToPass;
		this.maxToPass = maxToPas;
	}

	/**
	 * Returns a copy, so callers can iterate it without holding the lock.
	 */
	public List<FilterSettings> getSubFilters() {
		ArrayList<FilterSettings> res;
		synchronized (filters) {
			res = new ArrayList<FilterSettings>(filters);
		}
		return res;
	}

	public boolean isEmpty() {
		boolean empty;
		synchronized (filters) {
			empty = filters.isEmpty();
		}
		return empty;
	}

	/**
	 * Keeps list order, which createFilters uses for matrix columns.
	 */
	public List<FilterSettings> getActiveFilters() {
		ArrayList<FilterSettings> res = new ArrayList<FilterSettings>(filters.size());
		synchronized (filters) {
			for (FilterSettings f : filters) {
				Properties p = filter2properties.get(f);
				if (!p.active) {
					continue;
				}
				res.add(f);
			}
		}
		return res;
	}

	public void add(FilterSettings f) throws UserException {
		add(f, -1);
	}

	/**
	 * A negative or out-of-range index appends. Adding a filter that is already present does
	 * nothing and fires no event. Without a valid license a fourth filter is refused before
	 * anything changes. A reference filter is checked after insertion and removed from both
	 * collections again if the check fails. The active count is taken before insertion so the
	 * bounds can follow it.
	 */
	public void add(FilterSettings f, int index) throws UserException {
		Parameters.notNull("filter", f);
		synchronized (filters) {
			if (filters.contains(f)) {
				return;
			}
			if (!License.isValid(System.currentTimeMillis()) && filters.size() >= 3) {
				throw new UserException(LicenseManager.createRegistrationRequiredComponent(NbBundle
						.getMessage(GroupFilterSettings.class, "MSG_UPGRADE")));
			}
			int activeCount = getActiveFilterCount();
			if (index >= 0 && index < filters.size()) {
				filters.add(index, f);
			} else {
				filters.add(f);
			}
			filter2properties.put(f, new Properties());
			if (f instanceof ReferenceFilterSettings) {
				ReferenceFilterSettings ref = (ReferenceFilterSettings) f;
				if (!ref.checkReferences(Accessor.DEFAULT.createFilterValidationResult())) {
					// abort: reference introduces a cycle
					filters.remove(f);
					filter2properties.remove(f);
					throw new UserException(NbBundle.getMessage(GroupFilterSettings.class, "Err_AddFilter_CircularReferences"));
				}
			}
			adjustMinMaxToPass(activeCount);
		}
		fireFilterChanged();
	}

	/**
	 * Removing a non-member is a no-op; otherwise the bounds follow the active count taken before
	 * removal.
	 */
	public void remove(FilterSettings f) throws UserException {
		Parameters.notNull("filter", f);
		synchronized (filters) {
			if (!filters.contains(f)) {
				return;
			}
			int activeCount = getActiveFilterCount();
			filter2properties.remove(f);
			filters.remove(f);
			adjustMinMaxToPass(activeCount);
		}
		fireFilterChanged();
	}

	/**
	 * A filter not in the group reports true, the same default a new member gets.
	 */
	public boolean isAcceptMatchingTickets(FilterSettings f) {
		Parameters.notNull("filter", f);
		Properties p = getProperties(f);
		if (null == p) {
			return true;
		}
		return p.acceptMatchingTickets;
	}

	/**
	 * Throws for a non-member, and fires only when the value actually changes, after the lock is
	 * released.
	 */
	public void setAcceptMatchingTickets(FilterSettings f, boolean accept) {
		Parameters.notNull("filter", f);
		boolean changed = false;
		synchronized (filters) {
			Properties p = getProperties(f);
			if (null == p) {
				throw new IllegalArgumentException("Filter does not belong to this group: " + f.getDisplayName());
			}
			changed = p.acceptMatchingTickets != accept;
			p.acceptMatchingTickets = accept;
		}
		if (changed) {
			fireFilterChanged();
		}
	}

	/**
	 * A filter not in the group reports inactive.
	 */
	public boolean isActive(FilterSettings f) {
		Parameters.notNull("filter", f);
		Properties p = getProperties(f);
		if (null == p) {
			return false;
		}
		return p.active;
	}

	/**
	 * The bounds are adjusted only when the flag really flips, using the count taken before the
	 * change.
	 */
	public void setActive(FilterSettings f, boolean active) {
		Parameters.notNull("filter", f);
		boolean changed = false;
		synchronized (filters) {
			int activeCount = getActiveFilterCount();
			Properties p = getProperties(f);
			if (null == p) {
				throw new IllegalArgumentException("Filter does not belong to this group: " + f.getDisplayName());
			}
			changed = p.active != active;
			p.active = active;
			if (changed) {
				adjustMinMaxToPass(activeCount);
			}
		}
		if (changed) {
			fireFilterChanged();
		}
	}

	/**
	 * Bounds equal to the previous active count move to the new count, and a min above the new
	 * count is lowered to it. With 3 active and min = max = 3, adding one gives min = max = 4.
	 * With min 2 of 3, deactivating two leaves 1 active, so min drops to 1.
	 */
	private void adjustMinMaxToPass(int prevActiveFilterCount) {
		int activeCount = getActiveFilterCount();
		if (minToPass > activeCount || minToPass == prevActiveFilterCount) {
			minToPass = activeCount;
		}
		if (maxToPass == prevActiveFilterCount) {
			maxToPass = activeCount;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propSupport.removePropertyChangeListener(l);
	}

	void fireFilterChanged() {
		// Old and new values differ, so the event is never suppressed as a no-change.
		propSupport.firePropertyChange(PROP_SUB_FILTERS, false, true);
	}

	/**
	 * Recurses into nested groups and loads every reference filter, at any depth of nesting, from
	 * the same root folder.
	 */
	public void loadReferences(FileObject rootFolder) {
		for (FilterSettings fs : filters) {
			if (fs instanceof GroupFilterSettings) {
				((GroupFilterSettings) fs).loadReferences(rootFolder);
			} else if (fs instanceof ReferenceFilterSettings) {
				((ReferenceFilterSettings) fs).load(rootFolder);
			}
		}
	}

	private Properties getProperties(FilterSettings f) throws IllegalArgumentException {
		Properties res = filter2properties.get(f);
		if (null == f) {
			throw new IllegalArgumentException("Filter [" + f.getDisplayName() + "] is not a child of this node.");
		}
		return res;
	}

	/**
	 * A non-member yields an empty string.
	 */
	public String getNotes(FilterSettings filter) {
		Properties props = getProperties(filter);
		if (null == props) {
			return "";
		}
		return props.notes;
	}

	/**
	 * Null notes are stored as an empty string, and an event fires only if the text changed.
	 */
	public void setNotes(FilterSettings filter, String notes) {
		boolean changed = false;
		if (null == notes) {
			notes = "";
		}
		synchronized (filters) {
			Properties p = getProperties(filter);
			if (null == p) {
				throw new IllegalArgumentException("Filter does not belong to this group: " + filter.getDisplayName());
			}
			changed = !notes.equals(p.notes);
			p.notes = notes;
		}
		if (changed) {
			fireFilterChanged();
		}
	}

	/**
	 * Per-member state; a new member is active, accepts matching tickets and has empty notes.
	 */
	static class Properties {
		private boolean acceptMatchingTickets = true;
		private boolean active = true;
		private String notes = "";
	}

	/**
	 * Returned for every lottery by createFilters when the group has no active sub-filters.
	 */
	private static final TicketFilter AcceptAllTicketFilter = new TicketFilter() {
		@Override
		public void prepare(TicketConfig config, Lookup context) throws IOException {
		}

		@Override
		public boolean accept(TicketNumbers t) throws IOException {
			return true;
		}

		@Override
		public void finish() {
		}
	};
}
