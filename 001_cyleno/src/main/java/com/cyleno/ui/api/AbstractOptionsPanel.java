package com.cyleno.ui.api;

import com.cyleno.ui.impl.DefaultOptionsController;

import javax.swing.JPanel;

import org.openide.util.HelpCtx;

/**
 * All panels in Operation Settings section must extend this class
 */
public abstract class AbstractOptionsPanel extends JPanel {
  
  /**
   * Receive previously opened settings and update display of <code>this</code>
   * consistently.
   * This method is called each time the panel is shown.
   */
  abstract public void load();
  
  /**
   * Must store all changed settings and be prepared for store method without
   * previous load. This method is called also when the panel is closed
   * (changes are discarded then). This method is also called when the user
   * clicks OK button in Settings window. The settings must be ready to be
   * stored at any time during time the window is open.
   */
  abstract public void store();
  
  /**
   * Do any GUI or content check if all components are consistent.
   *
   * Use {@link #changed()}
   * to notify other components that validity status change. For example it is
   * useful when OK button can be disabled in case of invalid settings.
   *
   * @see #changed()
   */
  abstract public boolean valid();
  
  /**
   * Call this method whenever validity state changed
   *
   * @see #valid()
   */
  final protected void changed() {
    controller.changed();
  }
  
  private DefaultOptionsController controller;
  void setController(DefaultOptionsController controller) {
    this.controller = controller;
  }
  
  /** Factory for creating this type of panel
   */
  public interface Factory {
    /** @return instance of new AbstractOptionsPanel
     */
    public AbstractOptionsPanel createSettingsPanel();
    
    /** @return instance of new HelpCtx
     */
    public HelpCtx getHelpCtx();
  }
  
}
