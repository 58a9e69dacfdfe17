package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.After;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * The palette's categories: folders of TicketFilters with the providers that
 * support the lottery; "show all filters" adds the others (disabled); empty
 * categories are hidden unless the user created them.
 */
public class FilterListTest {

	private static final Action NO_ACTION = new AbstractAction() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		}
	};

	@After
	public void tearDown() throws Exception {
		FileObject folder = FileUtil.getConfigFile(Utils.FOLDER_TICKET_FILTERS);
		if (null != folder) {
			folder.delete();
		}
	}

	@Test
	public void showsCategoriesWithSupportedProviders() throws Exception {
		FileObject root = FileUtil.createFolder(FileUtil.getConfigRoot(), Utils.FOLDER_TICKET_FILTERS);
		for (FileObject shipped : root.getChildren()) {
			shipped.delete();
		}
		FileObject cat = root.createFolder("Numbers");
		cat.setAttribute(ActionsFactory.ATTR_DISPLAY_NAME, "My numbers");
		addProvider(cat, "Supported");
		addProvider(cat, "Unsupported");
		root.createFolder("Empty");
		root.createFolder("Mine").setAttribute("userCreated", Boolean.TRUE);

		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				checkLists();
			}
		});
	}

	/** Runs in the event thread, as the palette and the dialog do. */
	private void checkLists() {
		FilterList list = new FilterList(null, null, NO_ACTION);
		list.setShowAllFilters(false);
		Node[] categories = list.getExplorerManager().getRootContext().getChildren().getNodes(true);
		assertEquals("[Mine, My numbers]", names(categories));
		Node[] providers = categories[1].getChildren().getNodes(true);
		assertEquals("[Supported]", names(providers));

		list.setShowAllFilters(true);
		assertTrue(list.isShowAllFilters());
		categories = list.getExplorerManager().getRootContext().getChildren().getNodes(true);
		assertEquals("[Empty, Mine, My numbers]", names(categories));
		providers = categories[2].getChildren().getNodes(true);
		assertEquals("[Supported, Unsupported]", names(providers));
		assertTrue(((ProviderNode) providers[0]).isEnabled());
		assertFalse(((ProviderNode) providers[1]).isEnabled());
		list.setShowAllFilters(false);

		// the "Add filter" dialog's filter
		FilterList selector = new FilterList(null, new FilterProviderFilter() {
			@Override
			public boolean accept(FilterProvider provider) {
				return !provider.getDisplayName().startsWith("Sup");
			}
		}, NO_ACTION);
		categories = selector.getExplorerManager().getRootContext().getChildren().getNodes(true);
		assertEquals("[Mine]", names(categories));
	}

	private static void addProvider(FileObject folder, String name) throws Exception {
		FileObject fo = folder.createData(name, "instance");
		fo.setAttribute("instanceCreate", new TestProvider(name));
		fo.setAttribute("instanceClass", TestProvider.class.getName());
		fo.setAttribute("instanceOf", FilterProvider.class.getName());
	}

	private static String names(Node[] nodes) {
		List<String> res = new ArrayList<String>();
		for (Node n : nodes) {
			res.add(n.getDisplayName());
		}
		return res.toString();
	}

	public static class TestProvider extends FilterProvider {
		public TestProvider(String name) {
			super(name, name);
		}

		@Override
		public boolean isSupported(TicketConfig config) {
			return getDisplayName().startsWith("Sup");
		}

		@Override
		public FilterSettings createFilterSettings(TicketConfig config) {
			return null;
		}
	}
}
