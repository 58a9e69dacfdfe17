package com.cyleno.ui;

import java.awt.Dialog;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * The platform's dialogs in the (headless) tests: a DialogDisplayer in the default Lookup (META-INF/services of the
 * tests) that keeps the messages shown and answers them with OK; a question with options of its own gets the option
 * at {@link #option} (or its last), the second one (e.g. Discard of the question about the tickets of a closing
 * lottery) unless a test sets it. A dialog can't be shown headless: it ends in a HeadlessException, as with the platform's own
 * displayer, and its default button is pressed afterwards.
 */
public final class TestDialogs extends ExternalResource {

    /**
     * Static, because the Lookup creates the Displayer, not this rule. The rule only clears the
     * lists before each test. Copy-on-write lists let the test thread read what the event thread
     * recorded.
     */
    private static final List<Object> MESSAGES = new CopyOnWriteArrayList<Object>();
    private static final List<DialogDescriptor> DIALOGS = new CopyOnWriteArrayList<DialogDescriptor>();
    /**
     * This is an index into a question's own options. It is reset after each test, so one test's
     * choice never reaches the next.
     */
    public static int option = 1;

    @Override
    protected void before() {
        MESSAGES.clear();
        DIALOGS.clear();
    }

    @Override
    protected void after() {
        option = 1;
    }

    /** The messages of the notifications shown. */
    public List<Object> messages() {
        return MESSAGES;
    }

    /** Runs r on the event thread, where the dialog it shows ends, then presses the dialog's default button. */
    public void pressDefaultButton(Runnable r) throws Exception {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException ex) {
            // Only the HeadlessException thrown by createDialog is expected here. Any other
            // failure of r is rethrown.
            if (!(ex.getCause() instanceof HeadlessException)) {
                throw ex;
            }
        }
        // This uses the last dialog recorded. It fails with an IndexOutOfBoundsException if r
        // showed none, and with a ClassCastException if the default value is not a button.
        final AbstractButton button = (AbstractButton) DIALOGS.get(DIALOGS.size() - 1).getDefaultValue();
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    public static final class Displayer extends DialogDisplayer {

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            MESSAGES.add(descriptor.getMessage());
            Object[] options = descriptor.getOptions();
            // No options means a plain message, answered OK. Math.min turns an index past the end
            // into the last option: option 1 with a single option gives options[0].
            return null == options ? NotifyDescriptor.OK_OPTION : options[Math.min(option, options.length - 1)];
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            DIALOGS.add(descriptor);
            // The descriptor is recorded before the throw, so pressDefaultButton can still find
            // its default button.
            throw new HeadlessException();
        }
    }
}
