/*
 * Counts how many draws from a fixed list have each number of highlighted numbers, then tells the
 * results table to redraw.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.AbstractNumberHighlightMatchSummaryPanel;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.List;

final class NumberHighlightMatchSummaryPanel extends AbstractNumberHighlightMatchSummaryPanel {

  private final WinningNumbersImpl wn;
  private final List<Draw> draws;

  public NumberHighlightMatchSummaryPanel(WinningNumbersImpl wn, NumberMatrixLayout matrixLayout, NumberHighlightProvider higlightProvider, List<Draw> draws) {
    super(matrixLayout, higlightProvider);
    this.wn = wn;
    this.draws = draws;
  }

  @Override
  protected void execute() {
    for (Draw d : draws) {
      Ticket t = WinningNumbersImpl.draw2ticket(d);
      int matchCount = matrixLayout.countHighlights(t, higlightProvider);
      // A draw with 2 highlighted numbers adds one to results[2]; negative counts or counts past
      // the array end are dropped.
      if (matchCount >= 0 && matchCount < results.length) results[matchCount]++;
    }
    // Fired once, after all the draws are tallied.
    resultsModel.fireTableDataChanged();
  }
}
