/*
 * Runs the ticket stream through filters on several threads and records in one PerformanceResult
 * per past draw how the accepted tickets would have done. create picks the mode. For
 * winning-numbers settings, each thread gets a MultiPerformanceFilter holding one fresh filter per
 * draw, each prepared against that draw's date; otherwise each thread's normal filter gives a
 * single verdict that is applied to every draw's result. createThreads builds the results array,
 * shared by all threads and locked per result, and must run before getResults. getResults finishes
 * every result once, which getAverageResults needs before it reads ranks.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.AbstractFilterExecutor;
import com.cyleno.filtering.impl.PreviewFilterRunner;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * A facility for performance testing.
 */
abstract class PerformanceTester extends AbstractFilterExecutor<StreamTaskAccessor> {

  /**
   * Parallel to the results array: results[i] always describes draws[i].
   */
  protected final Draw[] draws;

  private PerformanceTester(String displayName, String description, TicketFilter[] filters, JPanel progressHolder, Draw[] draws) {
    // New labels are passed for the accepted, rejected and processed counts instead of labels from
    // a visible panel.
    super(displayName, description, filters, progressHolder,
            new JLabel(), // num accepted
            new JLabel(), // num rejected
            new JLabel(), // num processed
            false);
    this.draws = draws;
  }

  /**
   * Nothing is enabled or disabled while this task runs, unlike the preview executor.
   */
  protected final void stateChanged(boolean isRunning) {
    // do nothing
  }

  /**
   * Creates the performance tester task.
   */
  static PerformanceTester create(FilterSettings filterSettings, DrawFilter drawFilter,
          Draw[] draws, JPanel progressHolder) {
    if (Utils.isWinningNumbersFilter(filterSettings)) {
      // One filter per execution thread, each later wrapped in its own runner thread.
      TicketFilter[] filters = new TicketFilter[Utilities.getExecutionThreadCount()];
      for (int i = 0; i < filters.length; i++) {
        filters[i] = new MultiPerformanceFilter();
      }
      return new MultiPerformanceTester(filterSettings, filters, drawFilter, draws, progressHolder);
    } else {
      TicketFilter[] filters = filterSettings.createFilters(Utilities.getExecutionThreadCount());
      return new SinglePerformanceTester(filterSettings, filters, draws, progressHolder);
    }
  }

  abstract PerformanceResult[] getResults();
  
  /**
   * Returns the average number of numbers per draw that appeard in a given rank.
   */
  int[] getAverageResults(int[] ranks) {
    // getResults also finishes the results, which countNumbersInRank needs before it reads ranks.
    PerformanceResult[] results = getResults();
    int[] res = new int[ranks.length];
    for (int i = 0; i < results.length; i++) {
      PerformanceResult pr = results[i];
      Draw d = draws[i];
      for (int j = 0; j < ranks.length; j++) {
        res[j] += pr.countNumbersInRank(d, ranks[j]);
      }
    }
    if (results.length > 0) {
      for (int i = 0; i < res.length; i++) {
        // Sums are divided by the number of draws and rounded half up; counts 2, 3 and 3 give 8/3
        // + 0.5 = 3.17, stored as 3. With no results the zero sums are returned unchanged.
        res[i] = (int) ((double) res[i] / results.length + 0.5);
      }
    }
    return res;
  }
  
  private static class MultiPerformanceTester extends PerformanceTester {

    private final FilterSettings filterSettings;
    private final DrawFilter drawFilter;
    private PerformanceResult[] results;
    private boolean finished = false;

    private MultiPerformanceTester(FilterSettings filterSettings, TicketFilter[] filters, DrawFilter drawFilter, Draw[] draws, JPanel progressHolder) {
      super(NbBundle.getMessage(PerformanceTester.class, "Task_Performance_Test", filterSettings.getDisplayName()),
              filterSettings.describe(), filters, progressHolder, draws);
      this.filterSettings = filterSettings;
      this.drawFilter = drawFilter;
    }

    @Override
    protected Thread[] createThreads(TicketFilter[] ticketFilters,
            BatchTicketInputStream input,
            TicketFilter[] streamFilters) throws IOException {
      // Results are created here, so getResults and getAverageResults are only valid after the
      // threads have been built.
      results = new PerformanceResult[draws.length];
      TicketConfig config = Lottery.getCurrent().getTicketConfig();
      for (int i = 0; i < results.length; i++) {
        results[i] = PerformanceResult.create(config, draws[i]);
      }
      Thread[] filterThreads = new Thread[ticketFilters.length];
      for (int i = 0; i < ticketFilters.length; i++) {
        // The cast relies on the filters being the MultiPerformanceFilter instances made by
        // create; every filter receives the same shared results array.
        MultiPerformanceFilter pf = (MultiPerformanceFilter) ticketFilters[i];
        pf.initialize(filterSettings, drawFilter, draws, results);
        PreviewFilterRunner fe = new PreviewFilterRunner(pf, input, streamFilters[i], this);
        filterThreads[i] = new Thread(fe);
      }
      return filterThreads;
    }

    @Override
    PerformanceResult[] getResults() {
      // The flag keeps finish from running twice on the same results when getResults is called
      // again.
      if (!finished) {
        finished = true;
        for (PerformanceResult pr: results) {
          pr.finish();
        }
      }
      return results;
    }
  }

  private static class MultiPerformanceFilter implements TicketFilter {

    private TicketFilter[] filters;
    private PerformanceResult[] results;
    private Draw[] draws;
    private DrawFilter drawFilter;

    public MultiPerformanceFilter() {
    }

    public void initialize(FilterSettings filterSettings, DrawFilter drawFilter, Draw[] draws, PerformanceResult[] results) {
      this.filters = new TicketFilter[draws.length];
      for (int i = 0; i < draws.length; i++) {
        // Each draw gets a fresh single filter on every thread, so the filters keep no state in
        // common.
        this.filters[i] = filterSettings.createFilters(1)[0];
      }
      this.results = results;
      this.draws = draws;
      this.drawFilter = drawFilter;
    }

    @Override
    public void prepare(TicketConfig config, Lookup lkp) throws IOException {
      for (int i = 0; i < filters.length; i++) {
        DrawDate date = draws[i].getDate();
        // Each inner filter sees draw data built from the shared drawFilter combined with a limit
        // on that draw's date; placing it first in the ProxyLookup lets lookups find it ahead of
        // the caller's lookup.
        DrawFilter dateLimitFilter = DateLimitDrawFilter.create(date);
        DrawFilter preFilter = WinningNumbersImpl.createDrawConvertorFrom(drawFilter, dateLimitFilter);
        Lookup myLookup = new ProxyLookup(Lookups.fixed(preFilter), lkp);
        filters[i].prepare(config, myLookup);
      }
    }

    @Override
    public boolean accept(TicketNumbers t) throws IOException {
      for (int i = 0; i < filters.length; i++) {
        boolean res = filters[i].accept(t);
        // Results are shared by all threads, so the per-draw update is locked; the ticket counter
        // rises for every ticket and increment only for those accepted by that draw's filter.
        synchronized (results[i]) {
          if (res) {
            results[i].increment(t);
          }
          results[i].incrementTicketCounter();
        }
      }
      // The ticket is always reported as rejected; the per-draw outcomes exist only in the results
      // array.
      return false;
    }

    @Override
    public void finish() {
      for (TicketFilter filter : filters) {
        filter.finish();
      }
    }

  }

  private static class SinglePerformanceTester extends PerformanceTester {

    private PerformanceResult[] results;
    private boolean finished = false;

    private SinglePerformanceTester(FilterSettings filterSettings, TicketFilter[] filters, Draw[] draws, JPanel progressHolder) {
      super(NbBundle.getMessage(PerformanceTester.class, "Task_Performance_Test", filterSettings.getDisplayName()), filterSettings.describe(), filters, progressHolder, draws);
    }

    @Override
    protected Thread[] createThreads(TicketFilter[] ticketFilters,
            BatchTicketInputStream input,
            TicketFilter[] streamFilters) throws IOException {
      results = new PerformanceResult[draws.length];
      TicketConfig config = Lottery.getCurrent().getTicketConfig();
      for (int i = 0; i < results.length; i++) {
        results[i] = PerformanceResult.create(config, draws[i]);
      }
      Thread[] filterThreads = new Thread[ticketFilters.length];
      for (int i = 0; i < ticketFilters.length; i++) {
        // Every thread's wrapper shares the same results array, so all threads add to the same
        // per-draw totals.
        TicketFilter filter = new SinglePerformanceFilter(ticketFilters[i], results);
        PreviewFilterRunner fe = new PreviewFilterRunner(filter, input, streamFilters[i], this);
        filterThreads[i] = new Thread(fe);
      }
      return filterThreads;
    }

    @Override
    PerformanceResult[] getResults() {
      if (!finished) {
        finished = true;
        for (PerformanceResult pr: this.results) {
          pr.finish();
        }
      }
      return results;
    }

  }

  private static class SinglePerformanceFilter implements TicketFilter {

    private final TicketFilter filter;
    private final PerformanceResult[] results;

    public SinglePerformanceFilter(TicketFilter filter, PerformanceResult[] results) {
      this.filter = filter;
      this.results = results;
    }

    @Override
    public void prepare(TicketConfig config, Lookup lkp) throws IOException {
      filter.prepare(config, lkp);
    }

    @Override
    public boolean accept(TicketNumbers t) throws IOException {
      // One verdict is applied to every draw's result, and that verdict is returned so the
      // executor counts the ticket normally.
      boolean res = filter.accept(t);
      for (PerformanceResult pr : results) {
        synchronized (pr) {
          pr.incrementTicketCounter();
          if (res) {
            pr.increment(t);
          }
        }
      }
      return res;
    }

    @Override
    public void finish() {
      filter.finish();
    }

  }
}
