/*
 * Builds the right-click menus for the filter tree: one list of actions for category folders and
 * one for filter provider entries, each in a fixed order where null entries become menu
 * separators. Each action is a private nested class bound to the node or list it was given. Most
 * actions open a dialog through DialogDisplayer and then change files or file attributes under the
 * filters folder. The display name attribute written by the rename action is the one CategoryNode
 * reads back. The "userCreated" mark set on new folders makes CategoryChildren show them even
 * while empty.
 */
package com.cyleno.filtering.impl;

import com.cyleno.filtering.complex.FilterRepository;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.nodes.Index;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

/**
 * A factory class that creates specific popup actions for different types of nodes.
 *
 */
class ActionsFactory {
	/**
	 * File attribute holding a user-chosen display name; RenameAction writes it, ResetAction
	 * clears it and CategoryNode prefers it over the wrapped node's name.
	 */
	static final String ATTR_DISPLAY_NAME = "ElDisplayName"; //NOI18N
	static final String ATTR_READ_ONLY = "ElReadOnly"; //NOI18N
	
	private final FilterList list;
	private final Action defaultAction;
	
	/**
	 * Constructs an instance.
	 * @param defaultAction default action of the list this factory belongs to
	 */
	ActionsFactory (FilterList list, Action defaultAction) {
		this.list = list;
		this.defaultAction = defaultAction;
	}
	
	/**
	 * Creates popup actions for a {@link CategoryNode}.
	 */
	Action[] createPopupActions (CategoryNode category) {
		// A category without a parent node is the tree root, which gets no rename or delete
		// entries.
		final boolean isRoot = category.getParentNode() == null;
		final ArrayList<Action> res =  new ArrayList<Action>(15);
		Action act; 
		
		// New categories are created inside this category's own folder.
		act = new NewCategoryAction(category, list);
		res.add(act);
		
		if (!isRoot) {
			act = new RenameAction(category,
				NbBundle.getMessage(ActionsFactory.class, 
					"Action_Rename_Category"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class,
					"Lbl_New_Categry_Name"));

			res.add (act);

			act = new DeleteAction (category,
				NbBundle.getMessage (ActionsFactory.class,
					"Action_Remove_Category"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class,
					"Ask_DeleteCategory")); //NOI18N

			act.setEnabled (category.canDestroy()); //visible but disabled when the category cannot be removed
			res.add (act);
		}

		act = new SortByNameAction (category);
		res.add (act);
		res.add (null); //separator

		act = new AddFilterAction (category);
		res.add (act);
		res.add (null); //separator
		
		act = new ResetAction(list);
		res.add(act);
		
		act = new SwitchShowAllFiltersAction(list);
		res.add(act);
		
		return res.toArray (new Action[res.size()]);
	}

	/**
	 * Creates popup actions for a {@link ProviderNode}.
	 */
	Action[] createPopupActions (ProviderNode provider) {
		final ArrayList<Action> res = new ArrayList<Action>(15);
		Action act; 
		
		// Folder-level actions for a provider act on its parent category, so creating, sorting and
		// adding here affect the category that holds the provider.
		act = new NewCategoryAction (provider.getParentNode(), list);
		res.add (act);

		act = new SortByNameAction (provider.getParentNode());
		res.add (act);
		res.add (null); //separator

		act = new AddFilterAction (provider.getParentNode());
		res.add(act);

		// Unlike the category menu, where delete is shown disabled, rename and delete are left out
		// entirely here when they do not apply.
		if (provider.isEnabled()) {
			act = new RenameAction (provider, 
				NbBundle.getMessage (ActionsFactory.class,
					"Action_Rename_Filter"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class,
					"Lbl_New_Filter_Name")); //NOI18N
			
			res.add (act);
		}
		
		if (provider.canDestroy()) {
			act = new DeleteAction (provider, 
				NbBundle.getMessage (ActionsFactory.class,
					"Action_Remove_Filter"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class, 
					"Ask_DeleteFilter")); //NOI18N

			res.add (act);
		}
		
		res.add (null); //separator

		act = new ResetAction(list);
		res.add(act);
		
		act = new SwitchShowAllFiltersAction(list);
		res.add(act);
		
		return res.toArray (new Action[res.size()]);
	}

	/**
	 * @return default action of the list this factory belongs to
	 */
	Action getDefaultAction () {
		return defaultAction;
	}

	
	//------------- private actions -----------------------------------------------------------------
	
	
	//reset to default configuration
	private static class ResetAction extends AbstractAction {
		private final FilterList list;
		
		public ResetAction(FilterList list) {
			super(NbBundle.getMessage(ActionsFactory.class, "Action_Reset_Filters"));
			this.list = list;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			//ask
			final NotifyDescriptor desc = new NotifyDescriptor.Confirmation (
				NbBundle.getMessage (ActionsFactory.class, "Ask_ResetFilters"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class, "Title_Reset_Filters"),//NOI18N
				NotifyDescriptor.YES_NO_OPTION
			);
			
			// Anything but an explicit Yes, including closing the dialog, cancels the reset.
			if (!NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(desc))) return;

			//remove file attributes
			FileObject filtersFolder = Utils.getFiltersFolder();
			
			if (null == filtersFolder || !filtersFolder.isFolder()) return;
			
			// The folder may carry a Callable under the "removeWritables" attribute; when present
			// it runs before the attributes are cleared, and a value of any other type is ignored.
			Object cleaner = filtersFolder.getAttribute("removeWritables");
			
			try {
				if (null != cleaner && cleaner instanceof Callable) {
					((Callable)cleaner).call();
				}
			
				clearAttributes(filtersFolder);
			}
			catch (Exception ex) {
				Logger.getLogger(ActionsFactory.class.getName()).
						log(Level.WARNING, ex.getLocalizedMessage(), ex);
				
			}
			
			// The list is refreshed even when the cleanup threw, since the exception is only
			// logged.
			list.refresh();
		}
		
		/**
		 * Walks the folder tree depth first, removing the display name and position attributes
		 * from the folder and every descendant, so names and ordering fall back to their defaults.
		 */
		private void clearAttributes (FileObject fo) throws IOException {
			fo.setAttribute(ATTR_DISPLAY_NAME, null);
			fo.setAttribute("position", null); //NOI18N
			FileObject[] kids = fo.getChildren();
			for (FileObject child : kids) {
				clearAttributes(child);
			}
		}
	}
	
	//sorts all children of a folder
	private static class SortByNameAction extends AbstractAction {
		private final Node folderNode;

		public SortByNameAction (Node folderNode) {
			super (NbBundle.getMessage(ActionsFactory.class, 
				"Action_Sort_By_Name")); //NOI18N

			this.folderNode = folderNode;
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			// Nothing happens when the folder node offers no Index cookie to reorder.
			Index order = folderNode.getCookie (Index.class);
			if (order != null) {
				Node[] nodes = order.getNodes();
				// Collator compares display names by the rules of the current locale rather than
				// by raw character codes.
				final Collator collator = Collator.getInstance();
				Arrays.sort (nodes,
					new Comparator<Node>() {
						@Override
						public int compare(Node n1, Node n2) {
							return collator.compare (n1.getDisplayName(), n2.getDisplayName());
						}
					}
				);

				// Builds the permutation as perm[old position] = new position, reading old
				// positions before reorder runs. Example: current order b, a, c sorts to a, b, c;
				// a was at 1 so perm[1]=0, b was at 0 so perm[0]=1, c gives perm[2]=2, so perm is
				// [1, 0, 2].
				int[] perm = new int[nodes.length];
				for (int i = 0; i < perm.length; i++) {
					perm[order.indexOf (nodes[i])] = i;
				}
				order.reorder (perm);
			}
		}
	}
	
	/**
	 * Toggles whether the list shows all filters; the popup shows it as a checkbox whose tick
	 * mirrors the list state at the moment the menu item is built.
	 */
	private static class SwitchShowAllFiltersAction extends AbstractAction implements Presenter.Popup {
		private final FilterList list;
		
		@SuppressWarnings("LeakingThisInConstructor")
		public SwitchShowAllFiltersAction (FilterList list) {
			super(NbBundle.getMessage(ActionsFactory.class, 
				"Action_Show_All_Filters")); //NOI18N

			this.list = list;
		}
		
		@Override
		public void actionPerformed (ActionEvent e) {
			list.setShowAllFilters( ! list.isShowAllFilters());
		}

		public JMenuItem getPopupPresenter() {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
			item.setSelected(list.isShowAllFilters());
			return item;
		}
		
	}
	
	private static class AddFilterAction extends AbstractAction {
		private final Node catNode;

		public AddFilterAction (Node catNode) {
			super (NbBundle.getMessage (ActionsFactory.class, 
				"Action_Add_Filter_Reference")); //NOI18N

			this.catNode = catNode;
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			// Only the first selected object is used; a null or empty selection does nothing.
			DataObject[] selection = FilterRepository.getDefault().browse(false);
			
			if(null == selection || selection.length == 0) return;
			
			DataObject dob = selection[0];
			
			if (null == dob) return;
			
			DataFolder catFolder = catNode.getLookup().lookup (DataFolder.class);
			
			try {
				// The chosen object is added to the category as a shadow link in its folder, not
				// as a copy.
				DataShadow.create(catFolder, dob);
			}
			catch (IOException ioE) {
				Logger.getLogger(ActionsFactory.class.getName()).
					log(Level.WARNING, "Add Filter action failed.", ioE); //NOI18N
			}
		}
	}	

	/**
	 * Renames by display name only: the underlying file keeps its name and the new text is stored
	 * in the display name attribute.
	 */
	private static class RenameAction extends AbstractAction {
		private final Node node;
		private final String title;
		private final String prompt;

		public RenameAction (Node node, String title, String prompt) {
			super (NbBundle.getMessage(ActionsFactory.class, 
				"Action_Rename")); //NOI18N

			this.node = node;
			this.title = title;
			this.prompt = prompt;
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			DataObject dob = node.getLookup().lookup(DataObject.class);

			// Without a data object and primary file there is nowhere to store the attribute, so
			// the action does nothing.
			if (null == dob) return;

			FileObject file = dob.getPrimaryFile();
			
			if (null == file) return;
			
			NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(prompt, title);
			
			input.setInputText(node.getDisplayName());
			
			if (DialogDisplayer.getDefault().notify(input) != NotifyDescriptor.OK_OPTION) return;
			
			String newName = input.getInputText();
			
			// An empty name is ignored and the old one stays.
			if ("".equals(newName)) return;

			try {
				// The node is updated first; if writing the attribute then fails, the failure is
				// only logged and the node keeps its new name.
				node.setDisplayName(input.getInputText());
				file.setAttribute(ATTR_DISPLAY_NAME, input.getInputText());
			}
			catch (IOException ioE) {
				Logger.getLogger(ActionsFactory.class.getName()).
					log(Level.WARNING, "Rename action failed.", ioE); //NOI18N
			}
		}
	}

	/**
	 * Deletes a category or provider after confirmation; the prompt is a MessageFormat pattern
	 * whose {0} receives the node's display name.
	 */
	private static class DeleteAction extends AbstractAction {
		private final Node node;
		private final String title;
		private final String prompt;

		public DeleteAction (Node node, String title, String prompt) {
			super (NbBundle.getMessage(ActionsFactory.class, 
				"Action_Delete")); //NOI18N

			this.node = node;
			this.title = title;
			this.prompt = prompt;
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			// canDestroy is checked again when the action runs, not only when the menu was built.
			if(!node.canDestroy()) return;
			
			NotifyDescriptor desc = new NotifyDescriptor.Confirmation(
				MessageFormat.format (prompt, node.getDisplayName()),
				title, 
				NotifyDescriptor.YES_NO_OPTION);
			
			if (!NotifyDescriptor.YES_OPTION.equals (DialogDisplayer.getDefault().notify (desc)))
				return;

			try {
				node.destroy();
			}
			catch (IOException ioE) {
				Logger.getLogger(ActionsFactory.class.getName()).
					log(Level.WARNING, "Remove action failed.", ioE); //NOI18N
			}
		}
	}
	
	/**
	 * Creates a subfolder in the parent node's folder after checking the entered name.
	 */
	private static class NewCategoryAction extends AbstractAction {
		private final Node parentNode;
		private final FilterList list;

		public NewCategoryAction (Node node, FilterList list) {
			super (NbBundle.getMessage (ActionsFactory.class, 
				"Action_New_Category"));
			
			this.parentNode = node;
			this.list = list;
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			DataFolder df = parentNode.getLookup().lookup (DataFolder.class);

			if (null == df) return;

			FileObject folder = df.getPrimaryFile();
			
			if (null == folder) return;

			//get user input
			NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine (
				NbBundle.getMessage (ActionsFactory.class,
					"Lbl_Category_Name"), //NOI18N
				NbBundle.getMessage (ActionsFactory.class,
					"Title_Create_Category")); //NOI18N
			
			if (DialogDisplayer.getDefault().notify (input) != NotifyDescriptor.OK_OPTION) return;

			String folderName = input.getInputText();
			// Empty input is ignored without a message.
			if ("".equals (folderName)) return; 
			
			//validate name
			if(!confirmName(folderName)) {
				DialogDisplayer.getDefault().notify (
					new NotifyDescriptor.Message(
						NbBundle.getMessage (ActionsFactory.class,
							"Err_InvalidCategoryName", folderName), 
						NotifyDescriptor.ERROR_MESSAGE
					)
				);
				
				return;
			}
			
			// On a name clash nothing is created: an existing folder gets an information message
			// naming the parent folder, any other existing file an error message.
			FileObject existingFile = folder.getFileObject(folderName);
			
			if(null != existingFile) {
				if(existingFile.isFolder()) {
					DialogDisplayer.getDefault().notify (
						new NotifyDescriptor.Message(
							NbBundle.getMessage (ActionsFactory.class,
								"Err_CategoryExists", folderName, folder.getName()),
							NotifyDescriptor.INFORMATION_MESSAGE
						)
					);
				}
				else {
					DialogDisplayer.getDefault().notify (
						new NotifyDescriptor.Message(
							NbBundle.getMessage (ActionsFactory.class,
								"Err_InvalidCategoryName", folderName), 
							NotifyDescriptor.ERROR_MESSAGE
						)
					);
				}
				
				return;
			}
			
			//create
			try {
				// The new folder is marked "userCreated" so CategoryChildren shows it although it
				// holds no filters yet; a creation failure is only logged.
				DataObject created = DataObject.find(folder.createFolder(folderName));
				if (null != created) {
					created.getPrimaryFile().setAttribute("userCreated", Boolean.TRUE); // NOI18N
				}
			}
			catch (IOException ioE) {
				Logger.getLogger(ActionsFactory.class.getName()).
					log(Level.WARNING, "Create category failed.", ioE); //NOI18N
			}
		}
	}

	/**
	 * Accepts a name only if it has neither a forward nor a back slash, so it names a single
	 * folder level; "a/b" is refused while "a b" passes.
	 */
	private static boolean confirmName(String folderName) {
		return -1 == folderName.indexOf('/') && -1 == folderName.indexOf('\\');
				
	}
}
