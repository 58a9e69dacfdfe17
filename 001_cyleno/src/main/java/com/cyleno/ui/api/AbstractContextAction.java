package com.cyleno.ui.api;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;

/**
 * Actions should extend it to have fully functional context sensitive action.
 *
 * @param <T> type of the class to look for
 *
 * @see ContextAwareAction
 * @see ContextGlobalProvider
 */
public abstract class AbstractContextAction<T> extends AbstractAction
                                               implements LookupListener {
  
  private final Lookup context;
  private Lookup.Result<? extends T> lkpInfo;
  private final Class<T> clss;

  /**
   * Creates a new instance of the action
   *
   * @param displayName localized display name
   * @param clss type of the class to be found among selection
   */
  public AbstractContextAction(String displayName, Class<T> clss) {
    this(displayName, Utilities.actionsGlobalContext(), clss);
  }

  private AbstractContextAction(String name, Lookup context, Class<T> clss) {
    super(name);
    this.context = context;
    this.clss = clss;
  }

  final void init() {
    assert SwingUtilities.isEventDispatchThread()
           : "this shall be called just from AWT thread";
    if (lkpInfo != null) return;

    //The thing we want to listen for the presence or absence of
    //on the global selection
    Lookup.Template<? extends T> tpl = new Lookup.Template<T>(clss);
    lkpInfo = context.lookup(tpl);
    lkpInfo.addLookupListener (this);
    resultChanged(null);
  }

  @Override
  public boolean isEnabled() {
    init();
    return super.isEnabled();
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    init();
    T instance = lkpInfo.allInstances().iterator().next();
    doActionPerformed(e, instance);
  }

  protected abstract void doActionPerformed(ActionEvent e, T instance);

  public final void resultChanged(LookupEvent ev) {
    setEnabled(lkpInfo.allItems().size() == 1);
  }

}
