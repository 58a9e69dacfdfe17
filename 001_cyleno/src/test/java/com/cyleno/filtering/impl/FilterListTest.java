/*
 * Builds a TicketFilters folder in the configuration filesystem with categories, user-created
 * folders and .instance providers. It then checks which categories and providers FilterList shows
 * with and without "show all filters", and with a FilterProviderFilter. A second test drives a
 * category node's actions (new, sort, rename, delete, reset), with the dialogs answered by
 * AnswerDialogs. tearDown clears the mock services and deletes the folder, so each test starts
 * from nothing.
 */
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

	/**
	 * Passed to each FilterList; it does nothing here.
	 */
	private static final Action NO_ACTION = new AbstractAction() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		}
	};

	@After
	public void tearDown() throws Exception {
		// Clears any mock services that a test registered, such as AnswerDialogs.
		org.netbeans.junit.MockServices.setServices();
		FileObject folder = FileUtil.getConfigFile(Utils.FOLDER_TICKET_FILTERS);
		if (null != folder) {
			folder.delete();
		}
	}

	@Test
	public void showsCategoriesWithSupportedProviders() throws Exception {
		FileObject root = FileUtil.createFolder(FileUtil.getConfigRoot(), Utils.FOLDER_TICKET_FILTERS);
		// Entries already in the folder are removed, so only the ones built here are listed.
		for (FileObject shipped : root.getChildren()) {
			shipped.delete();
		}
		FileObject cat = root.createFolder("Numbers");
		// The category is listed under this display name rather than its folder name.
		cat.setAttribute(ActionsFactory.ATTR_DISPLAY_NAME, "My numbers");
		addProvider(cat, "Supported");
		addProvider(cat, "Unsupported");
		// Left empty and not marked, so it is hidden unless all filters are shown.
		root.createFolder("Empty");
		// Also empty, but marked as created by the user, so it is listed anyway.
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
		// Empty is hidden, Numbers appears under its display name, and only the provider whose
		// isSupported returns true is listed.
		assertEquals("[Mine, My numbers]", names(categories));
		Node[] providers = categories[1].getChildren().getNodes(true);
		assertEquals("[Supported]", names(providers));

		list.setShowAllFilters(true);
		assertTrue(list.isShowAllFilters());
		categories = list.getExplorerManager().getRootContext().getChildren().getNodes(true);
		assertEquals("[Empty, Mine, My numbers]", names(categories));
		providers = categories[2].getChildren().getNodes(true);
		// Show-all adds the empty category and the unsupported provider, but the unsupported
		// provider's node is disabled.
		assertEquals("[Supported, Unsupported]", names(providers));
		assertTrue(((ProviderNode) providers[0]).isEnabled());
		assertFalse(((ProviderNode) providers[1]).isEnabled());
		list.setShowAllFilters(false);

		// the "Add filter" dialog's filter
		FilterList selector = new FilterList(null, new FilterProviderFilter() {
			@Override
			public boolean accept(FilterProvider provider) {
				// This refuses both providers, which leaves Numbers with none, so only the
				// user-created Mine remains.
				return !provider.getDisplayName().startsWith("Sup");
			}
		}, NO_ACTION);
		categories = selector.getExplorerManager().getRootContext().getChildren().getNodes(true);
		assertEquals("[Mine]", names(categories));
	}

	@Test
	public void categoryOperations() throws Exception {
		// Every dialog in this test is answered by AnswerDialogs.
		org.netbeans.junit.MockServices.setServices(AnswerDialogs.class);
		final FileObject root = FileUtil.createFolder(FileUtil.getConfigRoot(), Utils.FOLDER_TICKET_FILTERS);
		for (FileObject shipped : root.getChildren()) {
			shipped.delete();
		}
		final FileObject numbers = root.createFolder("Numbers");
		addProvider(numbers, "Supported");
		final Node[] cat = new Node[1];
		final Action[][] actions = new Action[1][];
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				FilterList list = new FilterList(null, null, NO_ACTION);
				cat[0] = list.getExplorerManager().getRootContext().getChildren().getNodes(true)[0];
				actions[0] = cat[0].getActions(true); // new, rename, delete, sort, -, add reference, -, reset, show all
				AnswerDialogs.answer = "Zeta";
				// Action 0 creates a category inside Numbers named by the dialog's answer, first
				// Zeta and then Alpha, and marks it as user-created.
				actions[0][0].actionPerformed(null);
				AnswerDialogs.answer = "Alpha";
				actions[0][0].actionPerformed(null);
				assertEquals(Boolean.TRUE, numbers.getFileObject("Zeta").getAttribute("userCreated"));
				actions[0][3].actionPerformed(null); // sort by name
			}
		});
		final String[] order = new String[1];
		// Polls for up to 100 rounds of 50 ms, reading the names on the event thread each time.
		for (int i = 0; i < 100 && !"[Alpha, Supported, Zeta]".equals(order[0]); i++) {
			Thread.sleep(50); // the folder's children follow the new order in the background
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					order[0] = names(cat[0].getChildren().getNodes(true));
				}
			});
		}
		// Sorted by name, Zeta comes last, after Alpha and Supported.
		assertEquals("[Alpha, Supported, Zeta]", order[0]);
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				Node zeta = cat[0].getChildren().getNodes(true)[2];
				AnswerDialogs.answer = "Last";
				// Rename sets only the display-name attribute, and the folder keeps the name Zeta,
				// so it is still found by that name.
				zeta.getActions(true)[1].actionPerformed(null);
				assertEquals("Last", numbers.getFileObject("Zeta").getAttribute(ActionsFactory.ATTR_DISPLAY_NAME));
				zeta.getActions(true)[2].actionPerformed(null); // delete, confirmed
				assertNull(numbers.getFileObject("Zeta"));
				actions[0][7].actionPerformed(null); // reset clears the names given by the user
				assertNull(numbers.getAttribute(ActionsFactory.ATTR_DISPLAY_NAME));
			}
		});
	}

	/** Answers every dialog with OK (the input line with {@link #answer}). */
	public static class AnswerDialogs extends org.openide.DialogDisplayer {
		static String answer;

		@Override
		public Object notify(org.openide.NotifyDescriptor descriptor) {
			// Only input lines get the answer, but every descriptor, input or confirmation, gets
			// OK.
			if (descriptor instanceof org.openide.NotifyDescriptor.InputLine) {
				((org.openide.NotifyDescriptor.InputLine) descriptor).setInputText(answer);
			}
			return org.openide.NotifyDescriptor.OK_OPTION;
		}

		@Override
		public java.awt.Dialog createDialog(org.openide.DialogDescriptor descriptor) {
			// Any code path that builds a full dialog fails the test.
			throw new UnsupportedOperationException();
		}
	}

	private static void addProvider(FileObject folder, String name) throws Exception {
		// An .instance file whose instanceCreate attribute is the provider object, typed as
		// FilterProvider through instanceOf, so a lookup over the folder finds it.
		FileObject fo = folder.createData(name, "instance");
		fo.setAttribute("instanceCreate", new TestProvider(name));
		fo.setAttribute("instanceClass", TestProvider.class.getName());
		fo.setAttribute("instanceOf", FilterProvider.class.getName());
	}

	/**
	 * List.toString gives the "[a, b]" form that the asserts compare against.
	 */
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
			// Support depends on the name alone: "Supported" is supported and "Unsupported" is
			// not.
			return getDisplayName().startsWith("Sup");
		}

		@Override
		public FilterSettings createFilterSettings(TicketConfig config) {
			return null;
		}
	}
}
