/*
 * Removes from the draw table every visible draw whose number of highlighted numbers has its
 * checkbox selected. filter turns each visible draw into a ticket, asks the matrix layout how many
 * of its numbers the highlight provider marks, and collects the dates to remove; the table model
 * is changed afterwards on the Swing event thread.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.AbstractNumberHighlightFilterPanel;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

final class NumberHighlightFilterPanel extends AbstractNumberHighlightFilterPanel {

  private final WinningNumbersImpl wn;
  private final DrawTableModel model;

  public NumberHighlightFilterPanel(WinningNumbersImpl wn, NumberMatrixLayout matrixLayout, NumberHighlightProvider higlightProvider, DrawTableModel model) {
    super(matrixLayout, higlightProvider);
    this.wn = wn;
    this.model = model;
  }

  @Override
  protected void filter() {
    List<Draw> draws = model.getVisibleDraws();
    final List<DrawDate> toRemove = new ArrayList<>(draws.size());
    for (Draw d : draws) {
      Ticket t = WinningNumbersImpl.draw2ticket(d);
      int matchCount = matrixLayout.countHighlights(t, higlightProvider);
      // A count outside the checkbox array is skipped, not an error; with seven checkboxes, a
      // count of 3 consults checks[3].
      if (matchCount >= 0 && matchCount < checks.length && checks[matchCount].isSelected()) {
        toRemove.add(d.getDate());
      }
    }
    // The model is only changed through this task on the event thread; toRemove is final so the
    // anonymous Runnable can capture it.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        model.removeDates(toRemove);
      }
    });
  }

  @Override
  protected String getPreferencesId() {
    return "_wn_";
  }
}
