package com.cyleno.ui.actions;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.ticketpackage.PackageExecutorFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.impl.InsertTicketFilePanel;
import com.cyleno.ui.impl.InsertTicketsPanel;
import com.cyleno.ui.impl.MaskedPositionsPanel;
import com.cyleno.ui.impl.SavePackagePanel;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.swapnumbers.MaskPanel;
import com.cyleno.ui.swapnumbers.Panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import javax.swing.Action;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Factory class for creation of commonly used actions on the ticket package.
 */
public class PackageActionFactory {

	private PackageActionFactory() {
	}

	private static Action insertTicketFile;
	private static Action clear;
	private static Action undo;
	private static Action redo;
	private static Action removeDuplicates;
	private static Action keepDuplicates;
	private static Action removeTagged;
	private static Action leaveTagged;
	private static Action removeTags;
	private static Action invertTags;
	private static Action export;
	private static Action sortAsc;
	private static Action sortDesc;
	private static Action shuffle;
	private static Action insertTickets;
	private static Action maskedPositions;
	private static Action swapNumbers;
	private static Action maskNumbers;

	/**
	 * Get an action for inserting tickets into the package from file.
	 *
	 * @return an action for inserting tickets into the package from file.
	 */
	public static synchronized Action createInsertTicketFile() {
		if (null == insertTicketFile) {
			insertTicketFile = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new InsertTicketFileAction(), 0);
			insertTicketFile.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Insert_Ticket_File"));
			insertTicketFile.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "LBL_InsertTicketFile_Description"));
			insertTicketFile.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_insert_file.png", true));
			insertTicketFile.putValue("iconBase", "com/cyleno/ui/resources/pkg_insert_file.png");
		}
		return insertTicketFile;
	}

	/**
	 * Get an action that clears the package.
	 *
	 * @return an action that clears the package.
	 */
	public static synchronized Action createClear() {
		if (null == clear) {
			clear = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new ClearPackageAction(), 1);
			clear.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_ClearPackage"));
			clear.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_Clear"));
			clear.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_clear.png", true));
			clear.putValue("iconBase", "com/cyleno/ui/resources/pkg_clear.png");
		}
		return clear;
	}

	/**
	 * Get an action that undoes the latest operation on the package.
	 *
	 * @return an action that undoes the latest operation on the package.
	 */
	public static synchronized Action createUndo() {
		if (null == undo) {
			undo = new PkgUndoRedoAction(true);
		}
		return undo;
	}

	/**
	 * Get an action that redoes the latest operation on the package.
	 *
	 * @return an action that redoes the latest operation on the package.
	 */
	public static synchronized Action createRedo() {
		if (null == redo) {
			redo = new PkgUndoRedoAction(false);
		}
		return redo;
	}

	/**
	 * Get an action that removes all duplicate tickets from the package.
	 *
	 * @return an action that removes all duplicate tickets from the package.
	 */
	public static synchronized Action createRemoveDuplicates() {
		if (null == removeDuplicates) {
			removeDuplicates = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new RemoveDuplicatesAction(), 1);
			removeDuplicates.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Remove_Duplicates"));
			removeDuplicates.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_RemoveDuplicates"));
			removeDuplicates.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_no_duplicates.png", true));
			removeDuplicates.putValue("iconBase", "com/cyleno/ui/resources/pkg_no_duplicates.png");
			removeDuplicates.putValue("noIconInMenu", Boolean.TRUE);
		}
		return removeDuplicates;
	}

	/**
	 * Get an action that keeps only duplicate tickets in the package.
	 *
	 * @return an action that keeps only duplicate tickets in the package.
	 */
	public static synchronized Action createKeepDuplicates() {
		if (null == keepDuplicates) {
			keepDuplicates = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new KeepDuplicatesAction(), 1);
			keepDuplicates.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Keep_Duplicates"));
			keepDuplicates.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_KeepDuplicates"));
			keepDuplicates.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_keep_duplicates.png", true));
			keepDuplicates.putValue("iconBase", "com/cyleno/ui/resources/pkg_keep_duplicates.png");
			keepDuplicates.putValue("noIconInMenu", Boolean.TRUE);
		}
		return keepDuplicates;
	}

	/**
	 * Get an actions that removes all tagged tickets from the package.
	 *
	 * @return the actions that removes all tagged tickets from the package.
	 */
	public static synchronized Action createRemoveTagged() {
		if (null == removeTagged) {
			removeTagged = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new TaggedTicketsAction(false), 1);
			removeTagged.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Tagged_Remove"));
			removeTagged.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_RemoveTagged"));
			removeTagged.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_remove_tagged.png", true));
			removeTagged.putValue("iconBase", "com/cyleno/ui/resources/pkg_remove_tagged.png");
			removeTagged.putValue("noIconInMenu", Boolean.TRUE);
		}
		return removeTagged;
	}

	/**
	 * Get an action that keeps only the tagged tickets from the package.
	 *
	 * @return the action that keeps only the tagged tickets from the package.
	 */
	public static synchronized Action createLeaveTagged() {
		if (null == leaveTagged) {
			leaveTagged = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new TaggedTicketsAction(true), 1);
			leaveTagged.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Tagged_Keep"));
			leaveTagged.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_LeaveTagged"));
			leaveTagged.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_keep_tagged.png", true));
			leaveTagged.putValue("iconBase", "com/cyleno/ui/resources/pkg_keep_tagged.png");
			leaveTagged.putValue("noIconInMenu", Boolean.TRUE);
		}
		return leaveTagged;
	}

	/**
	 * Get an action that removes all tags from the tagged tickets in the package.
	 *
	 * @return the action that removes all tags from the tagged tickets in the
	 * package.
	 */
	public static synchronized Action createRemoveTags() {
		if (null == removeTags) {
			removeTags = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new TicketTagsAction(false), 1);
			removeTags.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Tagged_Clear"));
			removeTags.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_ClearTags"));
			removeTags.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_clear_tags.png", true));
			removeTags.putValue("iconBase", "com/cyleno/ui/resources/pkg_clear_tags.png");
			removeTags.putValue("noIconInMenu", Boolean.TRUE);
		}
		return removeTags;
	}

	/**
	 * Get an action that inverts tags on the tickets in the package.
	 *
	 * @return the action that inverts tags on the tickets in the package.
	 */
	public static synchronized Action createInvertTags() {
		if (null == invertTags) {
			invertTags = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new TicketTagsAction(true), 1);
			invertTags.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Tagged_Invert"));
			invertTags.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_InvertTags"));
			invertTags.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_invert_tags.png", true));
			invertTags.putValue("iconBase", "com/cyleno/ui/resources/pkg_invert_tags.png");
			invertTags.putValue("noIconInMenu", Boolean.TRUE);
		}
		return invertTags;
	}

	/**
	 * Get an action that exports the package. With the action command
	 * "saveModal" it returns once the package is saved and throws a
	 * CancellationException when the user cancels the save.
	 *
	 * @return an action that exports the package.
	 */
	public static synchronized Action createExport() {
		if (null == export) {
			export = ActionFactory.getDefault().createTicketsAvailableAction(
				new ExportPackageAction(), 1);
			export.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Export_to_File"));
			export.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_SaveToFile"));
			export.putValue("savePackage", Boolean.TRUE);
			export.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_save.png", true));
			export.putValue("iconBase", "com/cyleno/ui/resources/pkg_save.png");
		}
		return export;
	}

	/**
	 * Get an action that sorts the tickets in the package in ascending order.
	 *
	 * @return an action that sorts the tickets in the package in ascending
	 * order.
	 */
	public static synchronized Action createSortAscending() {
		if (null == sortAsc) {
			sortAsc = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new Runnable() {
					@Override
					public void run() {
						TicketPackage pkg = TicketPackage.getCurrent();
						if (null != pkg) {
							pkg.writeAccess(PackageExecutorFactory.createSortExecutor(true));
						}
					}
				}, 2);
			sortAsc.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_SortAscending"));
			sortAsc.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_SortAscending"));
			sortAsc.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_sort_asc.png", true));
			sortAsc.putValue("iconBase", "com/cyleno/ui/resources/pkg_sort_asc.png");
			sortAsc.putValue("noIconInMenu", Boolean.TRUE);
		}
		return sortAsc;
	}

	/**
	 * Get an action that sorts the tickets in the package in descending order.
	 *
	 * @return an action that sorts the tickets in the package in descending
	 * order.
	 */
	public static synchronized Action createSortDescending() {
		if (null == sortDesc) {
			sortDesc = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new Runnable() {
					@Override
					public void run() {
						TicketPackage pkg = TicketPackage.getCurrent();
						if (null != pkg) {
							pkg.writeAccess(PackageExecutorFactory.createSortExecutor(false));
						}
					}
				}, 2);
			sortDesc.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_SortDescending"));
			sortDesc.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_SortDescending"));
			sortDesc.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_sort_desc.png", true));
			sortDesc.putValue("iconBase", "com/cyleno/ui/resources/pkg_sort_desc.png");
			sortDesc.putValue("noIconInMenu", Boolean.TRUE);
		}
		return sortDesc;
	}

	/**
	 * Get an action that shuffles the tickets in the package.
	 *
	 * @return an action that shuffles the tickets in the package.
	 */
	public static synchronized Action createShuffle() {
		if (null == shuffle) {
			shuffle = ActionFactory.getDefault().createTicketsAvailableWriteAction(
				new Runnable() {
					@Override
					public void run() {
						TicketPackage pkg = TicketPackage.getCurrent();
						if (null != pkg) {
							pkg.writeAccess(PackageExecutorFactory.createShuffleExecutor());
						}
					}
				}, 2);
			shuffle.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "LBL_Shuffle"));
			shuffle.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_Shuffle"));
			shuffle.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_shuffle.png", true));
			shuffle.putValue("iconBase", "com/cyleno/ui/resources/pkg_shuffle.png");
			shuffle.putValue("noIconInMenu", Boolean.TRUE);
		}
		return shuffle;
	}

	private final static class ClearPackageAction implements Runnable {

		@Override
		public void run() {
			Lottery l = Lottery.getCurrent();
			TicketPackage pkg = TicketPackage.getCurrent();
			if (null != pkg) {
				pkg.writeAccess(new TaskExecutor<WritePackageAccessor>(
					NbBundle.getMessage(PackageActionFactory.class, "LBL_Clear_Package_Content_Task")) {
						@Override
						public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
							TicketFileManager fileManager = l.getLookup().lookup(TicketFileManager.class);
							try {
								com.cyleno.core.api.Utilities.logActivity("Package - clear contents.");
								accessor.setPackageContent(fileManager.createTempFile());
							} catch (IOException ioE) {
								Exceptions.attachLocalizedMessage(ioE, NbBundle.getMessage(PackageActionFactory.class, "Err_ClearPackage"));
								Exceptions.printStackTrace(ioE);
							}
						}
					});
			}

		}
	}

	private final static class ExportPackageAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			TicketFileManager fileManager = Lottery.getCurrent().
				getLookup().lookup(TicketFileManager.class);
			TicketFileDescriptor initialFile = fileManager.browseForFile(
				null, false, Utilities.getLastUsedFolder(),
				NbBundle.getMessage(PackageActionFactory.class, "LBL_Export_Package_to_File_Task"));
			boolean saveModal = null != e && "saveModal".equals(e.getActionCommand());
			if (null == initialFile) {
				if (saveModal) {
					throw new CancellationException();
				}
				return;
			}
			Utilities.setLastUsedFolder(initialFile.getFile().getParentFile());
			SavePackagePanel panel = new SavePackagePanel(initialFile, saveModal);
			if (!panel.showDialog() && saveModal) {
				throw new CancellationException();
			}
		}
	}

	private final static class InsertTicketFileAction implements Runnable {

		@Override
		public void run() {
			TicketFileManager fileManager = Lottery.getCurrent().
				getLookup().lookup(TicketFileManager.class);
			TicketFileDescriptor initialFile = fileManager.browseForFile(
				null, true, Utilities.getLastUsedFolder(),
				NbBundle.getMessage(PackageActionFactory.class, "LBL_Insert_Ticket_File_Task"));
			if (null == initialFile) {
				return;
			}
			Utilities.setLastUsedFolder(initialFile.getFile().getParentFile());
			InsertTicketFilePanel panel = new InsertTicketFilePanel(initialFile, false);
			panel.showDialog();
		}
	}

	private final static class RemoveDuplicatesAction implements Runnable {

		@Override
		public void run() {
			TicketPackage pkg = TicketPackage.getCurrent();
			if (null != pkg) {
				pkg.writeAccess(PackageExecutorFactory.createRemoveDuplicatesExecutor());
			}
		}

	}

	private final static class KeepDuplicatesAction implements Runnable {

		@Override
		public void run() {
			TicketPackage pkg = TicketPackage.getCurrent();
			if (null != pkg) {
				pkg.writeAccess(PackageExecutorFactory.createKeepDuplicatesExecutor());
			}
		}

	}

	public static synchronized Action createInsertTickets() {
		if (null == insertTickets) {
			insertTickets = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {
					@Override
					public void run() {
						InsertTicketsPanel panel = new InsertTicketsPanel();
						panel.showDialog();
					}
				}, 0);
			insertTickets.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "CTL_AddAction"));
			insertTickets.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_InsertTickets"));
			insertTickets.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_insert_tickets.png", true));
			insertTickets.putValue("iconBase", "com/cyleno/ui/resources/pkg_insert_tickets.png");
		}
		return insertTickets;
	}

	public static synchronized Action createMaskedPositions() {
		if (null == maskedPositions) {
			maskedPositions = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {
					@Override
					public void run() {
						MaskedPositionsPanel panel = new MaskedPositionsPanel();
						panel.showDialog();
					}
				}, 1);
			maskedPositions.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "CTL_MaskedPositions"));
			maskedPositions.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_MaskedPositions"));
			maskedPositions.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_masked_numbers.png", true));
			maskedPositions.putValue("iconBase", "com/cyleno/ui/resources/pkg_masked_numbers.png");
			maskedPositions.putValue("noIconInMenu", Boolean.TRUE);
		}
		return maskedPositions;
	}

	public static synchronized Action createSwapNumbers() {
		if (null == swapNumbers) {
			swapNumbers = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {
					@Override
					public void run() {
						Panel panel = new Panel();
						panel.showDialog();
					}
				}, 1);
			swapNumbers.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "CTL_SwapNumbers"));
			swapNumbers.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_SwapNumbers"));
			swapNumbers.putValue(Action.SMALL_ICON, ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_swap_numbers.png", true));
			swapNumbers.putValue("iconBase", "com/cyleno/ui/resources/pkg_swap_numbers.png");
			swapNumbers.putValue("noIconInMenu", Boolean.TRUE);
		}
		return swapNumbers;
	}

	/**
	 * Get an action for masking numbers on the ticket package.
	 *
	 * @return an action for masking numbers on the ticket package.
	 */
	public static synchronized Action createMaskNumbers() {
		if (null == maskNumbers) {
			maskNumbers = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {
					@Override
					public void run() {
						MaskPanel panel = new MaskPanel();
						panel.showDialog();
					}
				}, 1);
			maskNumbers.putValue(Action.NAME, NbBundle.getMessage(PackageActionFactory.class, "CTL_MaskNumbers"));
			maskNumbers.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(PackageActionFactory.class, "Descr_MaskNumbers"));
			maskNumbers.putValue("noIconInMenu", Boolean.TRUE);
		}
		return maskNumbers;
	}

}
