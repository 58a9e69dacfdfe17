/*
 * Implements the impl package's Accessor by passing each call to an object in this api package: it
 * creates a highlight provider, gives an options panel its controller, and forwards activation and
 * deactivation to a number coloring.
 */
package com.cyleno.ui.api;

import com.cyleno.ui.impl.Accessor;
import com.cyleno.ui.impl.DefaultOptionsController;

class AccessorImpl extends Accessor {
  
  @Override
  public NumberHighlightProvider createNumberHighlightProvider() {
    return new NumberHighlightProvider();
  }

  @Override
  public void setOptionsController(AbstractOptionsPanel optionsPanel,
                                   DefaultOptionsController controller) {
    optionsPanel.setController(controller);
  }

  @Override
  public boolean onActivate(NumberColoring nc) {
    return nc.onActivate();
  }

  @Override
  public void onDeactivate(NumberColoring nc) {
    nc.onDeactivate();
  }

}
