package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.BeanTreeView;
import org.openide.loaders.DataFolder;
import org.openide.nodes.Node;
import org.openide.util.NbPreferences;

/**
 * A tree of the filter categories (the folders of the {@link Utils#FOLDER_TICKET_FILTERS}
 * folder) with their filter providers. Used by the filter palette and by the
 * dialog that selects a filter.
 *
 */
class FilterList extends JPanel implements ExplorerManager.Provider {
	private static final String PREF_SHOW_ALL_FILTERS = "showAllFilters"; // NOI18N
	private static final FilterProviderFilter ACCEPT_ALL = new FilterProviderFilter() {
		@Override
		public boolean accept(FilterProvider provider) {
			return true;
		}
	};

	private final ExplorerManager manager = new ExplorerManager();
	private final BeanTreeView view = new BeanTreeView();
	private final TicketConfig config;
	private final FilterProviderFilter filter;
	private final ActionsFactory actionsFactory;
	private boolean showAllFilters;

	/**
	 * @param config configuration of the lottery the providers must support
	 * @param filter decides which providers are shown, may be null
	 * @param defaultAction action of a double-click on a provider
	 */
	FilterList(TicketConfig config, FilterProviderFilter filter, Action defaultAction) {
		super(new BorderLayout());
		this.config = config;
		this.filter = null == filter ? ACCEPT_ALL : filter;
		this.actionsFactory = new ActionsFactory(this, defaultAction);
		this.showAllFilters = NbPreferences.forModule(FilterList.class).getBoolean(PREF_SHOW_ALL_FILTERS, false);
		view.setRootVisible(false);
		add(view, BorderLayout.CENTER);
		refresh();
	}

	@Override
	public ExplorerManager getExplorerManager() {
		return manager;
	}

	/**
	 * @return true when providers that don't support the lottery are shown too
	 */
	boolean isShowAllFilters() {
		return showAllFilters;
	}

	void setShowAllFilters(boolean showAllFilters) {
		this.showAllFilters = showAllFilters;
		NbPreferences.forModule(FilterList.class).putBoolean(PREF_SHOW_ALL_FILTERS, showAllFilters);
		refresh();
	}

	/**
	 * Builds the tree again from the filters folder.
	 */
	void refresh() {
		Node folderNode = DataFolder.findFolder(Utils.getFiltersFolder()).getNodeDelegate();
		Node root = new CategoryNode(folderNode, config, actionsFactory, showAllFilters, filter);
		// category nodes of the same folder are equal, the manager would keep the old one
		manager.setRootContext(Node.EMPTY);
		manager.setRootContext(root);
		for (Node category : root.getChildren().getNodes(true)) {
			view.expandNode(category);
		}
	}

	/**
	 * @return provider of the selected node, or null
	 */
	FilterProvider getSelectedProvider() {
		Node[] nodes = manager.getSelectedNodes();
		if (nodes.length != 1 || !(nodes[0] instanceof ProviderNode) || !((ProviderNode) nodes[0]).isEnabled()) {
			return null;
		}
		return nodes[0].getLookup().lookup(FilterProvider.class);
	}

	/**
	 * Shows icons of the providers again, e.g. without the "new" badge.
	 */
	void refreshNodeIcons() {
		refreshNodeIcons(manager.getRootContext());
	}

	private static void refreshNodeIcons(Node node) {
		for (Node child : node.getChildren().getNodes()) {
			if (child instanceof ProviderNode) {
				((ProviderNode) child).refreshIcon();
			} else {
				refreshNodeIcons(child);
			}
		}
	}
}
