package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.ui.impl.AnalyzerService;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.Parameters;
import org.openide.util.WeakListeners;
import org.openide.util.WeakSet;
import org.openide.windows.TopComponent;

/**
 * The class creates action instances for general
 * use like 'New', 'Open' etc.
 *
 */
public class ActionFactory {

  /**
   * The sets hold actions weakly, so the caller must keep its own reference. An action that has
   * been collected is no longer refreshed. All four sets are created lazily and are read and
   * written only under LOCK.
   */
  private WeakSet<PackageAction> packageAvailableActions;
  private WeakSet<TicketsAvailableAction> ticketsAvailableActions;
  private WeakSet<TicketsAvailableAction> ticketsAvailableWriteActions;
  private WeakSet<DrawAction> drawAvailableActions;
  /**
   * These listeners are attached through WeakListeners, so these final fields are what keep them
   * reachable for the factory's lifetime.
   */
  private final PropertyChangeListener pkgListener;
  private final PropertyChangeListener wnListener;
  private final LotteryListener lotteryListener;
  private final Object LOCK = new Object();

  /**
   * Prevents external instantiation of the class.
   */
  private ActionFactory() {

    // The listeners must exist before lotteryOpened may run below, because it attaches pkgListener
    // and wnListener.
    lotteryListener = createLotteryListener();
    pkgListener = createPackageListener();
    wnListener = createWinningNumbersListener();

    LotteryManager.getDefault().addListener(lotteryListener);
    // A lottery opened before the factory existed sends no event, so the open handling is replayed
    // here to sync state and attach listeners.
    if (null != Lottery.getCurrent()) { // the lottery opened before the first action was made
      lotteryListener.lotteryOpened();
    }
  }

  /**
   * Created to provide the singleton pattern.
   */
  private static class Holder {
    /**
     * Created on the first getDefault call; class initialization makes the creation happen once,
     * even across threads.
     */
    private static ActionFactory factory = new ActionFactory();
  }

  /**
   * Used to create singleton instance of the Action factory.
   *
   * @return the factory instance.
   */
  public static ActionFactory getDefault() {
    return Holder.factory;
  }

  /**
   * Creates a new instance of the {@link PackageAction}.
   *
   * @param runner the Runnable instance to call when the action is invoked.
   *
   * @throws NullPointerException if <CODE>runner</CODE> parameter value is null.
   *
   * @return the action requested
   */
  public Action createPackageAvailableAction(Runnable runner) {
    Parameters.notNull("runner", runner);
    PackageAction result = new PackageAction(runner);
    // The initial state is set before registration so the action is correct even if no event ever
    // arrives.
    result.setPackageEnabled(null != TicketPackage.getCurrent());
    
    //needed for correct enabling the action
    synchronized (LOCK) {
      if (null == packageAvailableActions) {
        packageAvailableActions = new WeakSet<PackageAction>(50);
      }
      packageAvailableActions.add(result);
    }
    
    return result;
  }

  /**
   * Creates a new instance of the {@link TicketsAvailableAction}.
   *
   * @param runner the Runnable instance to call when the action is invoked.
   * @param minTicketsInPackage min ticket count that enables the action
   * @throws NullPointerException if <CODE>runner</CODE> parameter value is null.
   *
   * @return the action requested
   */
  public Action createTicketsAvailableAction(Runnable runner, int minTicketsInPackage) {
    Parameters.notNull("runner", runner);
    // Long.MAX_VALUE leaves the action with no upper bound on the ticket count.
    TicketsAvailableAction result = new TicketsAvailableAction(runner, minTicketsInPackage, Long.MAX_VALUE);
    result.setPackageEnabled(getPackageTicketsCount() >= minTicketsInPackage);

    //needed for correct enabling the action
    synchronized (LOCK) {
      if (null == ticketsAvailableActions) {
        ticketsAvailableActions = new WeakSet<TicketsAvailableAction>(50);
      }
      ticketsAvailableActions.add(result);
    }

    return result;
  }

  /**
   * Creates a new instance of the {@link TicketsAvailableAction}.
   *
   * @param al the ActionListener instance to call when the action is invoked.
   * @param minTicketsInPackage min ticket count that enables the action
   * @throws NullPointerException if <CODE>al</CODE> parameter value is null.
   *
   * @return the action requested
   */
  public Action createTicketsAvailableAction(ActionListener al, int minTicketsInPackage) {
    Parameters.notNull("al", al);
    TicketsAvailableAction result = new TicketsAvailableAction(al, minTicketsInPackage, Long.MAX_VALUE);
    result.setPackageEnabled(getPackageTicketsCount() >= minTicketsInPackage);

    //needed for correct enabling the action
    synchronized (LOCK) {
      if (null == ticketsAvailableActions) {
        ticketsAvailableActions = new WeakSet<TicketsAvailableAction>(50);
      }
      ticketsAvailableActions.add(result);
    }

    return result;
  }

  public Action createTicketsAvailableWriteAction(Runnable runner, int minTicketsInPackage) {
    return createTicketsAvailableWriteAction(runner, minTicketsInPackage, Long.MAX_VALUE);
  }

  /**
   * Creates a special action for use when ticket package is being processed by
   * the GUI. The action will respect any locking operations executed on the
   * ticket package.
   *
   * @param runner the Runnable instance to call when the action is invoked
   * @param minTicketsInPackage min ticket count that enables the action
   * @param maxTicketsInPackage max ticket count that enables the action
   * @return the action requested
   */
  public Action createTicketsAvailableWriteAction(Runnable runner, int minTicketsInPackage, long maxTicketsInPackage) {
    Parameters.notNull("runner", runner);
    TicketsAvailableAction result = new TicketsAvailableAction(runner, minTicketsInPackage, maxTicketsInPackage);
    
    TicketPackage pkg = TicketPackage.getCurrent();
    // No package is treated like a write in progress, so write actions are disabled until a
    // package exists.
    boolean isWriteInProgress = pkg == null ? true : pkg.isWritingInProgress();
    // Enabled only when min <= count <= max and no write is running. For example, with min 1, max
    // 10 and 5 tickets, it is enabled unless a write lock is held.
    result.setPackageEnabled(getPackageTicketsCount() >= minTicketsInPackage
            && getPackageTicketsCount() <= maxTicketsInPackage && !isWriteInProgress);

    //needed for correct enabling the action
    synchronized (LOCK) {
      if (null == ticketsAvailableWriteActions) {
        ticketsAvailableWriteActions = new WeakSet<TicketsAvailableAction>(50);
      }
      ticketsAvailableWriteActions.add(result);
    }

    return result;
  }

  /**
   * Creates an action enabling or disabling itself depending on presence of draws.
   * An active draw action requires at least one draw present in lottery.
   *
   * @param al a listener calling when the action is invoked.
   * @return the action requested
   */
  public Action createDrawsAvailableAction(ActionListener al) {
    Parameters.notNull("al", al);
    DrawAction result = new DrawAction(al);
    result.setDrawsAvailable(drawsAvailable());
    
    //needed for correct enabling the action
    synchronized (LOCK) {
      if (null == drawAvailableActions) {
        drawAvailableActions = new WeakSet<DrawAction>(50);
      }
      drawAvailableActions.add(result);
    }

    return result;
  }

  /**
   * Returns an action for opening Analyzer tool.
   * @param streamProvider input data
   * @return action to open
   */
  public Action createAnalyzeAction(final TicketInputStreamProvider streamProvider) {
    return new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AnalyzerService.getDefault().openAnalyzer(streamProvider);
      }
    };
  }
  
  /**
   * Returns an action for opening Analyzer tool.
   * @param draws input data
   * @return action to open
   */
  public Action createAnalyzeAction(final List<Draw> draws, final DrawFilter filter,
                                    final String description) {
    return new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AnalyzerService.getDefault().openAnalyzer(draws, filter, description);
      }
    };
  }


  // Helper methods
  static Action openWindow(final Map map) {
    // Built as a package action, so the window action is disabled while no ticket package is open.
    ActionFactory af = ActionFactory.getDefault();
    Action a = af.createPackageAvailableAction(new Runnable() {
      public void run() {
        // The same Runnable reposts itself to the event dispatch thread, because opening a
        // TopComponent must happen there.
        if (!SwingUtilities.isEventDispatchThread()) {
          SwingUtilities.invokeLater(this);
          return;
        }
        // The component is read from the map on every invocation, not when the action is created.
        TopComponent component = (TopComponent) map.get("component");
        assert component != null : "Component cannot be created for " + map;
        component.open();
        component.requestActive();
      }
    });
    // The map supplies "displayName", "iconBase" and "noIconInMenu". Missing keys store null
    // values.
    a.putValue(Action.NAME, map.get("displayName"));
    a.putValue(Action.SMALL_ICON, extractIcon(map.get("iconBase")));
    a.putValue("iconBase", map.get("iconBase"));
    a.putValue("noIconInMenu", map.get("noIconInMenu"));
    return a;
  }

  /**
   * Accepts an Icon, a URL, an Image or a resource path String. A URL is first turned into an
   * Image and then handled by the Image branch. Any other type, including null, gives null.
   */
  private static Icon extractIcon(Object icon) {
    if (icon instanceof Icon) return (Icon) icon;
    if (icon instanceof URL) icon = Toolkit.getDefaultToolkit().getImage((URL) icon);
    if (icon instanceof Image) return ImageUtilities.image2Icon((Image) icon);
    if (icon instanceof String) return ImageUtilities.loadImageIcon((String) icon, false);
    return null;
  }





  /**
   * Returns -1 when no package is open, so any action with a minimum of 0 or more stays disabled
   * without a package. For example, with min 0 and no package, -1 >= 0 is false.
   */
  private long getPackageTicketsCount() {
    long res = -1;
    TicketPackage pkg = TicketPackage.getCurrent();
    if (null != pkg) {
      res = pkg.getTicketCount();
    }
    return res;
  }

  
  /**
   * The effective enabled state is the AND of two flags: one set by the user of the action through
   * setEnabled, one set by the factory through setPackageEnabled. Neither flag alone can enable
   * the action.
   */
  private static class PackageAction extends AbstractAction {
    private final Runnable runner;
    private final ActionListener actionListener;
    private boolean isPackageEnabled = false;
    private boolean isActionEnabled = true;
    
    public PackageAction(Runnable runner) {
      this.runner = runner;
      this.actionListener = null;
    }
    
    public PackageAction(ActionListener al) {
      this.runner = null;
      this.actionListener = al;
    }
    
    public void actionPerformed(final java.awt.event.ActionEvent e) {
      // runner takes precedence; the listener is used only when no runner was given.
      Runnable runableToInvoke = runner;
      if (null == runableToInvoke && null != actionListener) {
        runableToInvoke = new Runnable() {
          public void run() {
            actionListener.actionPerformed(e);
          }
        };
      }
      // The work always runs on the event dispatch thread: directly when already there, otherwise
      // posted with invokeLater.
      if (null != runableToInvoke) {
        if (SwingUtilities.isEventDispatchThread()) {
          runableToInvoke.run();
        } else {
          SwingUtilities.invokeLater(runableToInvoke);
        }
      }
    }

    /**
     * Sets enabled state of the action caused by customer. The final value reflects both
     * enable settings.
     *
     * @param newValue the value to set.
     */
    @Override
    public void setEnabled(boolean newValue) {
      // The flag is stored even while the package flag is false, so it takes effect once the
      // package flag turns true.
      this.isActionEnabled = newValue;
      super.setEnabled(isActionEnabled && isPackageEnabled);
    }

    /**
     * Sets enabled state of the action caused by availability of the ticket package.
     * The final value reflects both enable settings.
     *
     * @param newValue the value to set.
     */
    public void setPackageEnabled(boolean newValue) {
      this.isPackageEnabled = newValue;
      super.setEnabled(isPackageEnabled && isActionEnabled);
    }
    
  }

  /**
   * Adds an inclusive ticket-count range. The factory's refresh methods read this range; the
   * action does not check it itself.
   */
  private static class TicketsAvailableAction extends PackageAction {
    private final int minTicketsInPackage;
    private final long maxTicketsInPackage;
    
    public TicketsAvailableAction(Runnable runner, int minTicketsInPackage, long maxTicketInPackage) {
      super(runner);
      this.minTicketsInPackage = minTicketsInPackage;
      this.maxTicketsInPackage = maxTicketInPackage;
    }
    
    public TicketsAvailableAction(ActionListener al, int minTicketsInPackage, long maxTicketInPackage) {
      super(al);
      this.minTicketsInPackage = minTicketsInPackage;
      this.maxTicketsInPackage = maxTicketInPackage;
    }
    
    int getMinTicketsInPackage() {
      return minTicketsInPackage;
    }
    
    long getMaxTicketsInPackage() {
      return maxTicketsInPackage;
    }
    
  }

  /**
   * The count and write state are read once, outside LOCK, and then applied to every registered
   * action. Write actions also depend on the write state; plain ticket actions do not.
   */
  private void refreshTicketActions() {
    long ticketCount = getPackageTicketsCount();
    
    TicketPackage pkg = TicketPackage.getCurrent();
    boolean isWriteInProgress = pkg == null ? true : pkg.isWritingInProgress();

    synchronized (LOCK) {
      if (null != ticketsAvailableWriteActions) {
        boolean isTicketAvailable;
        for (TicketsAvailableAction a : ticketsAvailableWriteActions) {
          isTicketAvailable = ticketCount >= a.getMinTicketsInPackage() &&
                  ticketCount <= a.getMaxTicketsInPackage();
          a.setPackageEnabled(isTicketAvailable && !isWriteInProgress);
        }
      }

      if (null != ticketsAvailableActions) {
        for (TicketsAvailableAction a : ticketsAvailableActions) {
          a.setPackageEnabled(ticketCount >= a.getMinTicketsInPackage() && ticketCount <= a.getMaxTicketsInPackage());
        }
      }
    }
  }

  private void refreshDrawActions() {
    boolean drawsAvailable = drawsAvailable();
    synchronized (LOCK) {
      if (null != drawAvailableActions) {
        for (DrawAction a : drawAvailableActions) {
          a.setDrawsAvailable(drawsAvailable);
        }
      }
    }
  }

  private boolean drawsAvailable() {
    Lottery lottery = Lottery.getCurrent();
    // Without a lottery, there are no draws.
    return null != lottery && !lottery.getWinningNumbers().isEmpty();
  }

  /**
   * It uses the same two-flag AND as PackageAction. Here the factory flag tracks whether the
   * current lottery has any winning-number draws.
   */
  private static class DrawAction extends AbstractAction {
    private final ActionListener actionListener;
    private boolean drawsAvailable = false;
    private boolean isActionEnabled = true;
    
    public DrawAction(ActionListener al) {
      this.actionListener = al;
    }
    
    /**
     * The listener always runs on the event dispatch thread.
     */
    public void actionPerformed(final java.awt.event.ActionEvent e) {
      if(SwingUtilities.isEventDispatchThread()) {
        actionListener.actionPerformed (e);
      }else{
        SwingUtilities.invokeLater (new Runnable(){
          public void run(){
            actionListener.actionPerformed (e);
          }
        });
      }
    }

    /**
     * Sets enabled state of the action caused by customer. The final value reflects both
     * enable settings.
     *
     * @param newValue the value to set.
     */
    @Override
    public void setEnabled(boolean newValue) {
      this.isActionEnabled = newValue;
      super.setEnabled(isActionEnabled && drawsAvailable);
    }

    /**
     * Sets enabled state of the action caused by availability of draws.
     * The final value reflects both enable settings.
     *
     * @param newValue the value to set.
     */
    public void setDrawsAvailable(boolean newValue) {
      this.drawsAvailable = newValue;
      super.setEnabled(drawsAvailable && isActionEnabled);
    }
    
  }


  private LotteryListener createLotteryListener() {
    LotteryListener ll = new LotteryListener() {

      public boolean lotteryClosing(boolean isAppClosing, String reason) {
        return true;
      }

      public void lotteryOpened() {

        // Package actions only need to know whether a package exists; ticket counts are handled by
        // refreshTicketActions below.
        TicketPackage pkg = TicketPackage.getCurrent();
        
        synchronized(ActionFactory.this.LOCK) {
          if (null != packageAvailableActions) {
            for (PackageAction a : packageAvailableActions) {
              a.setPackageEnabled(pkg != null);
            }
          }
        }
        if(pkg != null) {
          // The listener is registered weakly on the package, so it does not keep the factory's
          // listener alive on its own.
          pkg.addPropertyChangeListener(WeakListeners.propertyChange(pkgListener, pkg));
        }
        refreshTicketActions();

        // Draw actions are refreshed after the listener is attached, so their state reflects the
        // current winning numbers.
        WinningNumbers wn = Lottery.getCurrent().getWinningNumbers();
        wn.addPropertyChangeListener(WeakListeners.propertyChange(wnListener, wn));
        refreshDrawActions();
      }

      // Every tracked action is disabled on close, whatever its thresholds.
      public void lotteryClosed() {
        if (null != packageAvailableActions) {
          for (PackageAction a : packageAvailableActions)
            a.setPackageEnabled(false);
        }
        synchronized (ActionFactory.this.LOCK) {
          if (null != ticketsAvailableWriteActions) {
            for (TicketsAvailableAction a : ticketsAvailableWriteActions) {
              a.setPackageEnabled(false);
            }
          }

          if (null != ticketsAvailableActions) {
            for (TicketsAvailableAction a : ticketsAvailableActions) {
              a.setPackageEnabled(false);
            }
          }

          if (null != drawAvailableActions) {
            for (DrawAction a : drawAvailableActions) {
              a.setDrawsAvailable(false);
            }
          }
        }
      }
    };
    return ll;
  }

  /**
   * Both content changes and write-lock changes can alter which ticket actions are allowed, so
   * both trigger the same refresh.
   */
  private PropertyChangeListener createPackageListener() {
    return new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if("packageContent".equals(evt.getPropertyName())) {
          refreshTicketActions();
        } else if("writeAccessLocked".equals(evt.getPropertyName())) {
          refreshTicketActions();
        }
      }
    };
  }

  /**
   * Only draw modifications are of interest; other winning-number properties are ignored.
   */
  private PropertyChangeListener createWinningNumbersListener() {
    return new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if("wn_DrawsModified".equals(evt.getPropertyName())) {
          refreshDrawActions();
        }
      }
    };
  }

}
