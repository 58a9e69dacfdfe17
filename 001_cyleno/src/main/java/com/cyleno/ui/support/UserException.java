package com.cyleno.ui.support;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JButton;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * Intercepts an exception that arose in the process of execution
 * of a command and informs user about it using some default method.
 * The reason should be expressable by a word or two, something like
 * that: <code>You cannot do that</code> or <code>Invalid action</code>.<br><br>
 * 
 * The constructor accepts either a text message or a component
 * to be shown via <code>DialogDisplayer</code>.
 */
public class UserException extends IOException {
	private final Component c;

	/**
	 * Creates a new instance of UserException 
	 * using <code>reason</code> internally as a reason
	 * of the exception.
	 * 
	 * @param reason A reason of this exception as string.
	 * @exception NullPointerException if <code>reason</code>
	 * param is <code>null</code>.
	 * @exception IllegalArgumentException <code>reason</code>
	 * param is empty string.
	 */
	public UserException(String reason) {
		super(reason);
		Parameters.notEmpty("reason", reason);
		this.c = null;
	}
	
	/**
	 * Creates a new instance of UserException 
	 * using <code>reason</code> internally as a reason
	 * of the exception.
	 * 
	 * @param reason A reason of this exception 
	 * as a component.
	 * @exception NullPointerException if <code>reason</code>
	 * param is <code>null</code>.
	 */
	public UserException(Component reason) {
		super("error");
		Parameters.notNull("reason", reason);
		this.c = reason;
	}
		
	/**
	 * Shows this presenter using the most approprate method 
	 * on the instance of <code>DialogDisplayer</code>.
	 */
	public void showPresenter () {
		// Choose method
		NotifyDescriptor nd;
		if (null == this.c) {
			nd = new NotifyDescriptor.Message (this.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
		} else {
			JButton btnClose = new JButton (NbBundle.getMessage (UserException.class, "Btn_CLOSE"));
			String title = c.getName ();
			if (null == title) {
				title = NbBundle.getMessage (UserException.class, "Title_EXPERT_LOTTO");
			}
			nd = new NotifyDescriptor (this.c, title, 
					NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.PLAIN_MESSAGE,
					new Object[]{btnClose}, btnClose);
		}
		DialogDisplayer.getDefault ().notifyLater (nd);
	}
}
