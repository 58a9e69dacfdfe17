/*
 * Undo or redo action for the current TicketPackage; the constructor flag picks which. It listens
 * to LotteryManager to bind to the package's UndoRedo when a lottery opens and to release it on
 * close. It also listens to that UndoRedo's change events to refresh its enabled state. Every read
 * or write of the bound UndoRedo happens while holding LOCK.
 */
package com.cyleno.ui.actions;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.UndoRedo;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

final class PkgUndoRedoAction extends AbstractAction implements LotteryListener, ChangeListener {

	private final boolean isUndo;
	private UndoRedo undoRedo;
	/**
	 * Guards undoRedo, which lottery events, change events and user actions can all reach.
	 */
	private final Object LOCK = new Object();

	public PkgUndoRedoAction(boolean undo) {
		isUndo = undo;
		setEnabled(false);
		if (isUndo) {
			putValue(NAME, NbBundle.getMessage(PkgUndoRedoAction.class, "Lbl_UNDO"));
			putValue(SHORT_DESCRIPTION, NbBundle.getMessage(PkgUndoRedoAction.class, "Descr_Undo"));
			putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/ui/resources/undo.gif", true));
		} else {
			putValue(NAME, NbBundle.getMessage(PkgUndoRedoAction.class, "Lbl_REDO"));
			putValue(SHORT_DESCRIPTION, NbBundle.getMessage(PkgUndoRedoAction.class, "Descr_Redo"));
			putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/ui/resources/redo.gif", true));
		}
		LotteryManager.getDefault().addListener(this);
		lotteryOpened(); // the lottery may be open already
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		synchronized (LOCK) {
			if (null == undoRedo) {
				return;
			}
			if (isUndo) {
				if (undoRedo.canUndo()) {
					undoRedo.undo();
				}
			} else {
				if (undoRedo.canRedo()) {
					undoRedo.redo();
				}
			}
		}
	}

	@Override
	public void lotteryOpened() {
		synchronized (LOCK) {
			// Detaches from any previously bound UndoRedo first, so a second open never leaves
			// this action listening to two of them.
			if (null != undoRedo) {
				undoRedo.removeChangeListener(this);
				undoRedo = null;
			}
			TicketPackage pkg = TicketPackage.getCurrent();
			if (null != pkg) {
				undoRedo = pkg.getUndoRedo();
				if (null != undoRedo) {
					undoRedo.addChangeListener(this);
				}
			}
			updateEnabled();
		}
	}

	@Override
	public boolean lotteryClosing(boolean isAppClosing, String reason) {
		// Never vetoes closing; cleanup happens in lotteryClosed.
		return true;
	}


	@Override
	public void lotteryClosed() {
		synchronized (LOCK) {
			if (null != undoRedo) {
				undoRedo.removeChangeListener(this);
				undoRedo = null;
			}
			updateEnabled();
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		synchronized (LOCK) {
			boolean isEnabled = false;
			if (null != undoRedo) {
				isEnabled = isUndo ? undoRedo.canUndo() : undoRedo.canRedo();
			}
			TicketPackage pkg = TicketPackage.getCurrent();
			if (null != pkg) {
				// Even with something to undo or redo, the action stays disabled while the package
				// reads or writes: canUndo true with writing in progress gives false.
				isEnabled &= !pkg.isWritingInProgress() && !pkg.isReadingInProgress();
			}
			setEnabled(isEnabled);
		}
	}
}
