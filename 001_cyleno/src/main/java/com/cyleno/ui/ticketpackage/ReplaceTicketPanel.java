/*
 * Shows a modal dialog that replaces the ticket at a given index of the current package, either at
 * that index only or wherever another ticket has the same numbers. The constructor loads the
 * original ticket into a disabled editor and into an editable one. Two editors, the compact
 * replaceTicketEdit and the larger ticketPanel, copy each non-null ticket into each other through
 * property-change listeners. Replace writes one buffer straight into the package. Replace All
 * hands an executor to the package's write access, which copies every ticket into a temporary file
 * and installs that file only if something was replaced. showDialog lays out the three buttons and
 * saves the window geometry in preferences.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * The panel holds the original ticket for its whole life, so both replace actions compare against
 * and report the ticket that was at replaceIndex when the panel was built.
 */
final class ReplaceTicketPanel extends JPanel {

	private final AbstractPackageTopComponent packageTc;
	private final Ticket originalTicket;
	private final TicketEditor origTicketEdit;
	private final TicketEditor replaceTicketEdit;
	private final JButton btnReplace;
	private final JButton btnReplaceAll;
	private final JButton btnCancel;
	private final TicketEditor ticketPanel;
	
	
	
	public ReplaceTicketPanel(AbstractPackageTopComponent packageTc, final int replaceIndex) {
		super(new GridBagLayout());
		
		this.packageTc = packageTc;
		HelpCtx.setHelpIDString(this, ReplaceTicketPanel.class.getName());
		
		origTicketEdit = ControlsFactory.createDefaultTicketEditor();
		originalTicket = packageTc.getTicketAt(replaceIndex);
		origTicketEdit.setTicket(originalTicket);
		origTicketEdit.getComponent().setEnabled(false);
		
		
		replaceTicketEdit = ControlsFactory.createDefaultTicketEditor();
		// The editable editor starts as a copy of the original, so the user edits from the current
		// numbers rather than from an empty ticket.
		replaceTicketEdit.setTicket(originalTicket);
		replaceTicketEdit.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				Ticket t = replaceTicketEdit.getTicket();
				// A null ticket from the editor disables both replace buttons, so neither action
				// listener reads a null replacement.
				btnReplace.setEnabled(null != t);
				btnReplaceAll.setEnabled(null != t);
				if(null != t) {
					// Only non-null tickets are forwarded, so the large panel keeps showing the
					// last valid ticket while the compact editor holds invalid input.
					ticketPanel.setTicket(t);
				}
			}
		});
		
		ticketPanel = ControlsFactory.createPanelTicketEditor();
		ticketPanel.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				Ticket t = ticketPanel.getTicket();
				// The null check keeps an incomplete entry in the panel from clearing the compact
				// editor, which drives the button state.
				if(null != t) {
					replaceTicketEdit.setTicket(t);
				}
			}
		});
				
		
		btnReplace = new JButton();
		Mnemonics.setLocalizedText(btnReplace, NbBundle.getMessage(ReplaceTicketPanel.class, "Btn_Replace"));
		btnReplaceAll = new JButton();
		Mnemonics.setLocalizedText(btnReplaceAll, NbBundle.getMessage(ReplaceTicketPanel.class, "Btn_Replace_All"));
		btnCancel = new JButton();
		Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(ReplaceTicketPanel.class, "Btn_Cancel"));
		
		
		add(new JLabel(NbBundle.getMessage(ReplaceTicketPanel.class, "Lbl_Replace")) ,
			new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10,10,5,0), 0, 0)
		);
		add(origTicketEdit.getComponent(),
			new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10,5,5,10), 0, 0)
		);
		add(new JLabel(NbBundle.getMessage(ReplaceTicketPanel.class, "Lbl_With")) ,
			new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(0,10,5,0), 0, 0)
		);
		add(replaceTicketEdit.getComponent(),
			new GridBagConstraints(1, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(0,5,5,10), 0, 0)
		);
		add(ticketPanel.getComponent(),
			new GridBagConstraints(1, 2, 2, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0)
		);
		
		btnReplace.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Ticket replacement = replaceTicketEdit.getTicket();
				// The replacement is wrapped in a buffer from the current lottery's ticket
				// factory, the form the package's write method accepts.
				TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer(replacement);
				try {
					TicketPackage.getCurrent().writeTicketAt(replaceIndex, buffer);
					// The edited index is selected again after the write, so the view shows the
					// replaced ticket.
					packageTc.selectTicketAt(replaceIndex);
				}
				catch(IOException ioE) {
					// An IOException is given a localized message and passed to the platform's
					// exception reporter instead of being rethrown to the button.
					Exceptions.attachLocalizedMessage(ioE, NbBundle.getMessage(ReplaceTicketPanel.class, "Err_ReplaceTicket"));
					Exceptions.printStackTrace(ioE);
				}
			}
		});
				
		btnReplaceAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Ticket replacement = replaceTicketEdit.getTicket();
				ReplaceAllExecutor exec = new ReplaceAllExecutor(replacement);
				// The package decides when execute runs and supplies the write accessor and
				// progress handle.
				TicketPackage.getCurrent().writeAccess(exec);
			}
		});
	}
	
	public void showDialog() {
		
		DialogDescriptor dd = new DialogDescriptor(
			this, 
			NbBundle.getMessage(ReplaceTicketPanel.class, "Replace_Ticket_Title"), 
			true , 
			new Object[] {btnReplace, btnReplaceAll, btnCancel}, 
			btnReplace,
			DialogDescriptor.DEFAULT_ALIGN,
			HelpCtx.findHelp(this),
			null
		);
		
		// The dialog is modal, so setVisible below blocks until it closes and store then records
		// its final geometry.
		Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
			
		PreferencesMapper prefsMapper = PreferencesMapper.forClass(ReplaceTicketPanel.class, Lottery.getCurrent().getPreferences());
		prefsMapper.map("window", dlg);
		
		dlg.setVisible(true);
		
		prefsMapper.store();
	}
	
	
	
	/*
	 * Helpers
	 */
	
	private class ReplaceAllExecutor extends TaskExecutor<WritePackageAccessor> {

		private final Ticket replacementTicket;
		
		public ReplaceAllExecutor(Ticket replacementTicket) {
			// The progress title names the original ticket being searched for.
			super(NbBundle.getMessage(ReplaceTicketPanel.class, "Replacing_Ticket_Progress", originalTicket));
			this.replacementTicket = replacementTicket;
		}

		/*
		 * TaskExecutor methods
		 */
		public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {

			// One buffer is reused: read overwrites it for each ticket, and set swaps in the
			// replacement before it is written.
			TicketBuffer tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
				
			TicketInputStream input = null;
			TicketOutputStream output = null;
			try {
				TicketFileDescriptor result = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class).createTempFile();
				input = accessor.createStream(accessor);
				output = result.getOutputStream();

				long replaceCounter = 0l;

				// The wrapper is sized to the ticket count, so each increment reports one ticket
				// read.
				ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());

				while(input.read(tb)) {
					progressWrapper.increment();
					// Matching is by numbers only. With five tickets, two of which share the
					// original's numbers, the counter ends at 2 and the temp file still holds five
					// tickets.
					if(tb.sameNumbers(originalTicket)) {
						tb.set(replacementTicket);
						replaceCounter++;
					}
					output.write(tb);
				}
				
				// The output is closed before the temp file can become the package content.
				output.close();
				String message = null;
				// Cancellation is checked only after the full pass. A cancelled run installs
				// nothing and shows no message. With no matches the package stays unchanged and
				// the not-found message is shown.
				if(!accessor.isCancelRequested() && replaceCounter > 0) {
					accessor.setPackageContent(result);
					message = NbBundle.getMessage(ReplaceTicketPanel.class, "Msg_TicketsReplaced" , replaceCounter, replacementTicket);
				}
				else if(!accessor.isCancelRequested() && replaceCounter == 0) {
					message = NbBundle.getMessage(ReplaceTicketPanel.class, "Msg_ReplaceTicketNotFound", originalTicket);
				}
				
				if(null != message) {
					StatusDisplayer.getDefault().setStatusText(message);
				}
			}
			finally {
				// Close failures are logged at FINE and not thrown, so an IOException from the
				// copy loop still reaches the caller.
				try {
					if(null != input) {
						input.close();
					}
					if(null != output) {
						output.close();
					}
				}
				catch(IOException ioE) {
					Logger.getLogger(ReplaceTicketPanel.class.getName()).log(Level.FINE, "Error while closing ticket streams.", ioE);
				}
			}
		}
		
	}
}
