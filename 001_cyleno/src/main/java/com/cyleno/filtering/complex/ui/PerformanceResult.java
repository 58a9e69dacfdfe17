/*
 * Records how a batch of filtered tickets would have done against one winning draw. It tracks the
 * total payout, a count for each winning match class, and how often each number was picked. create
 * returns the single-pool type, which counts numbers across all positions, or the multi-pool type,
 * which holds one single-pool child per main-number position and sends every ticket to each child.
 * Callers pass each accepted ticket to increment and every offered ticket to
 * incrementTicketCounter, then call finish once. finish builds the occurrence ranks that
 * countNumbersInRank reads and clears the matcher, so increment must not run after it.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class PerformanceResult {

  /**
   * Counts every ticket offered, accepted or not; the accepted count is kept separately by each
   * subclass, and the lock for this counter is the callers' synchronization on the result object.
   */
  private long ticketCounter;
  protected final Draw winningDraw;
  private DrawMatcher drawMatcher;
  private final Payouts payouts;
  private double winnings;
  /**
   * One counter per entry of winningResults, in the same index order, so index i counts tickets
   * that hit winningResults.get(i).
   */
  private long[] matchCounters;
  private List<? extends MatchResult> winningResults;

  private PerformanceResult(Draw d) {
    this.winningDraw = d;
    this.drawMatcher = DrawMatcher.createDefault(d.getConfig());
    this.payouts = Payouts.getDefault();
    winningResults = drawMatcher.getWinningMatchResults();
    matchCounters = new long[winningResults.size()];
  }

  public static PerformanceResult create(TicketConfig config, Draw d) {
    return (config.isSingleMainPool()) ?
            new SinglePoolPerformanceResult(config, d) :
            new MultiPoolPerformanceResult(config, d);
  }

  /**
   * Subclass statistics are updated first, then the ticket is matched against the winning draw;
   * the indexOf lookup runs outside the lock, and only the shared winnings and counter updates are
   * synchronized, so concurrent callers cannot lose increments.
   */
  final void increment(TicketNumbers t) {
    doIncrement(t);
    MatchResult mr = drawMatcher.match(winningDraw, t);
    int matchIndex = -1;
    if (null != mr) {
      // A null match or a result not in the winning list leaves matchIndex at -1, so the payout is
      // still added but no counter changes.
      matchIndex = winningResults.indexOf(mr);
    }
    synchronized (this) {
      winnings += payouts.getPayout(mr);
      if (matchIndex >= 0 && matchIndex < matchCounters.length) {
        matchCounters[matchIndex]++;
      }
    }
  }

  long getMatchCount(int index) {
    // -1 marks an index outside the winning-results list, so it cannot be confused with a real
    // count of zero.
    return index >= 0 && index < matchCounters.length ? matchCounters[index] : -1;

  }

  List<? extends MatchResult> getWinningMatchResults() {
    return Collections.unmodifiableList(winningResults);
  }

  protected abstract void doIncrement(TicketNumbers t);

  /**
   * Returns the number of picked pool numbers.
   */
  public abstract int countPoolNumbers();

  /**
   * Returns the number of regular numbers in the pool that are
   * also present in the winning draw.
   */
  public abstract int countWinningNumbers();

  final void finish() {
    doFinish();
    // Clearing the matcher means a later increment would throw a NullPointerException, so finish
    // marks the end of counting.
    drawMatcher = null;
  }

  protected abstract void doFinish();

  abstract long getAcceptedTicketCount();

  final void incrementTicketCounter() {
    ticketCounter++;
  }

  final long getTotalTicketCount() {
    return ticketCounter;
  }

  final double getTotalWinnings() {
    return winnings;
  }

  final double getTotalCost() {
    // Cost covers only accepted tickets; for example 1,000 accepted tickets at a single-ticket
    // cost of 2.0 give 2000.0.
    return getAcceptedTicketCount() * payouts.getSingleTicketCost();
  }

  abstract int countNumbersInRank(Draw d, int rank);

  /**
   * Returns the number of occurences of {@link mainNumber}, optionally in a given {@link numberPoolId}.
   * This method is applicable for lotteries that act with a single main
   * pool and with multiple pools. If the lottery has a single pool,
   * then the {@link numberPoolId} parameter is ignored. otherwise, each main
   * pool is counted separately and only the matching results are returned.
   */
  abstract long getOccurrence(int mainNumber, String numberPoolId);

  /**
   * Returns the percentage of occurences of {@link mainNumber}, optionally in a given {@link numberPoolId}.
   * This method is applicable for lotteries that act with a single main
   * pool and with multiple pools. If the lottery has a single pool,
   * then the {@link numberPoolId} parameter is ignored. otherwise, each main
   * pool is counted separately and only the matching results are returned.
   */
  abstract float getPercentage(int mainNumber, String numberPoolId);

  /**
   * Merges only the base totals; each subclass override calls this first and then adds its own
   * per-number data.
   */
  void addAll(PerformanceResult pr) {
    this.ticketCounter += pr.ticketCounter;
    winnings += pr.winnings;
  }

  /**
   * PerformanceResult for lotteries that have a single main pool
   */
  private static class SinglePoolPerformanceResult extends PerformanceResult {

    private final TicketConfig config;
    /**
     * Indexed directly by number value, sized maxNumber + 1 so the largest number fits; slots
     * below minNumber are skipped when ranks are built.
     */
    private final long[] occurrences;
    private long ticketCount;
    /**
     * Groups of numbers with equal occurrence, most frequent group first; null until doFinish
     * runs.
     */
    private Set<Integer>[] ranks;
    /**
     * -1 counts every ticket position; a value of 0 or more counts only that position, which is
     * how the multi-pool parent splits tickets by pool.
     */
    private final int poolIndex;

    public SinglePoolPerformanceResult(TicketConfig config, Draw d) {
      this(config, d, -1);
    }

    private SinglePoolPerformanceResult(TicketConfig config, Draw d, int poolIndex) {
      super(d);
      this.config = config;
      this.poolIndex = poolIndex;
      occurrences = new long[config.getMaxNumber() + 1];
    }

    @Override
    protected void doIncrement(TicketNumbers t) {
      // Several filter threads can feed the same result, so the occurrence array and ticketCount
      // are updated under this object's lock; masked positions are never counted.
      synchronized(this) {
        for (int i = 0; i < t.getMainNumberCount(); i++) {
          if (!t.isMaskedAt(i) && (poolIndex < 0 || i == poolIndex)) {
            occurrences[t.getNumberAt(i)]++;
          }
        }
        ticketCount++;
      }
    }

    /**
     * Called to pre-calculate accumulated statistics.
     */
    @Override
    protected void doFinish() {
      ArrayList<Integer> tmp = new ArrayList<Integer>(occurrences.length);
      for (int i = 0; i < occurrences.length; i++) {
        tmp.add(i);
      }
      // Sorts number values by occurrence, highest first; the long difference is reduced to -1, 0
      // or 1 rather than cast to int, so large counts cannot overflow the comparison.
      Collections.sort(tmp, new Comparator<Integer>() {
        @Override
        public int compare(Integer i1, Integer i2) {
          long occurrence1 = occurrences[i1];
          long occurrence2 = occurrences[i2];
          long res = occurrence2 - occurrence1;
          return res < 0 ? -1 : res > 0 ? 1 : 0;
        }
      });
      ArrayList<Set<Integer>> ranksList = new ArrayList<Set<Integer>>(occurrences.length);
      long prevOccurrence = -1;
      Set<Integer> currentRank = null;
      // A new rank set starts whenever the occurrence changes; for example counts 1→5, 2→5, 3→2
      // produce ranks [{1,2},{3}]. Out-of-range values are skipped without touching
      // prevOccurrence.
      for (int num : tmp) {
        if (num < config.getMinNumber() || num > config.getMaxNumber()) {
          continue;
        }
        long occurrence = occurrences[num];
        if (occurrence != prevOccurrence) {
          currentRank = new HashSet<Integer>(occurrences.length);
          ranksList.add(currentRank);
        }
        currentRank.add(num);
        prevOccurrence = occurrence;
      }
      ranks = ranksList.toArray(new Set[ranksList.size()]);
    }

    @Override
    int countNumbersInRank(Draw d, int rank) {
      int count = 0;
      // Counts the draw numbers that fall in any of the first rank groups; with ranks
      // [{1,2},{3},…], rank 2 and draw {2,3,9} give 2. ranks must already be built by finish.
      for (int i = 0; i < ranks.length && i < rank; i++) {
        for (int j = 0; j < d.getMainNumberCount(); j++) {
          if ((poolIndex < 0 || j == poolIndex) && ranks[i].contains(d.getNumberAt(j))) {
            count++;
          }
        }
      }
      return count;
    }

    @Override
    long getOccurrence(int mainNumber, String numberPoolId) {
      // The pool id is ignored; mainNumber must lie between 0 and maxNumber or the array access
      // throws.
      return occurrences[mainNumber];
    }

    @Override
    float getPercentage(int mainNumber, String numberPoolId) {
      // Percentage of accepted tickets containing the number, for example 30 of 200 gives 15.0;
      // with no accepted tickets the float division yields NaN.
      return (1f * getOccurrence(mainNumber, numberPoolId) / ticketCount) * 100f;
    }

    @Override
    void addAll(PerformanceResult pr) {
      super.addAll(pr);
      // The cast and the element-wise loop require pr to be a single-pool result built from a
      // config with the same maxNumber.
      SinglePoolPerformanceResult spr = (SinglePoolPerformanceResult) pr;
      for (int i = 0; i < occurrences.length; i++) {
        this.occurrences[i] += spr.occurrences[i];
      }
      this.ticketCount += spr.ticketCount;
    }

    @Override
    long getAcceptedTicketCount() {
      return ticketCount;
    }

    @Override
    public int countPoolNumbers() {
      // Counts distinct numbers that appeared in at least one accepted ticket.
      int res = 0;
      for (int i = 0; i < occurrences.length; i++) {
        if (occurrences[i] > 0) {
          res++;
        }
      }
      return res;
    }

    @Override
    public int countWinningNumbers() {
      int res = 0;
      // A winning number counts once if any accepted ticket picked it, however many times.
      for (int i = 0; i < winningDraw.getMainNumberCount(); i++) {
        int num = winningDraw.getNumberAt(i);
        if (occurrences[num] > 0) {
          res++;
        }
      }
      return res;
    }

  }

  /**
   * PerformanceResult for lotteries that have multiple main pools.
   */
  private static class MultiPoolPerformanceResult extends PerformanceResult {

    private final PerformanceResult[] results;
    /**
     * If two positions share a pool id, the later position's child replaces the earlier one in
     * this map.
     */
    private final Map<String, PerformanceResult> pool2result;

    private MultiPoolPerformanceResult(TicketConfig config, Draw d) {
      super(d);
      results = new PerformanceResult[config.getMainNumberCount()];
      pool2result = new HashMap<String, PerformanceResult>(config.getMainNumberCount());
      for (int i = 0; i < results.length; i++) {
        results[i] = new SinglePoolPerformanceResult(config, d, i);
        pool2result.put(config.getMainNumberPoolId(i), results[i]);
      }
    }

    @Override
    protected void doIncrement(TicketNumbers t) {
      for (int i = 0; i < results.length; i++) {
        // Each child runs the full increment, so besides counting its own position it also matches
        // the draw and keeps its own winnings and match counters.
        results[i].increment(t);
      }
    }

    @Override
    protected void doFinish() {
      for (int i = 0; i < results.length; i++) {
        results[i].finish();
      }
    }

    @Override
    int countNumbersInRank(Draw d, int rank) {
      int count = 0;
      for (int i = 0; i < results.length; i++) {
        count += results[i].countNumbersInRank(d, rank);
      }
      return count;
    }

    @Override
    long getOccurrence(int mainNumber, String numberPoolId) {
      // An id missing from the map gives null here and a NullPointerException on the next line.
      PerformanceResult pr = pool2result.get(numberPoolId);
      return pr.getOccurrence(mainNumber, numberPoolId);
    }

    @Override
    float getPercentage(int mainNumber, String numberPoolId) {
      PerformanceResult pr = pool2result.get(numberPoolId);
      return pr.getPercentage(mainNumber, numberPoolId);
    }

    @Override
    void addAll(PerformanceResult pr) {
      super.addAll(pr);
      MultiPoolPerformanceResult mpr = (MultiPoolPerformanceResult) pr;
      for (int i = 0; i < results.length; i++) {
        this.results[i].addAll(mpr.results[i]);
      }
    }

    @Override
    long getAcceptedTicketCount() {
      // number of accepted tickets is the same for all pools
      return results[0].getAcceptedTicketCount();
    }

    @Override
    public int countPoolNumbers() {
      int res = 0;
      for (PerformanceResult pr : this.results) {
        // Per-pool totals are added, so a number picked in two different pools counts twice.
        res += pr.countPoolNumbers();
      }
      return res;
    }

    @Override
    public int countWinningNumbers() {
      int res = 0;
      for (int i = 0; i < winningDraw.getMainNumberCount(); i++) {
        int num = winningDraw.getNumberAt(i);
        // Each winning position is checked only against the child for its own pool; positions
        // whose pool has no child are not counted.
        String pool = winningDraw.getConfig().getMainNumberPoolId(i);
        PerformanceResult pr = pool2result.get(pool);
        if (null != pr && pr.getOccurrence(num, pool) > 0) {
          res++;
        }
      }
      return res;
    }

  }
}
