package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.ui.support.content.AbstractContent;

import java.util.Collection;

import javax.swing.Action;

/**
 * Creates popup actions for a collection of filter settings.
 */
public abstract class PopupActionsFactory {

  public abstract Action[] createActions(AbstractContent owner,
          Collection<FilterSettings> filterSettings);

}
