/*
 * Builds two ticket generators, an exhaustive full wheel and a random one, and offers each as a
 * customizable stream provider with a small Swing panel. Both start from createGroups, which
 * splits the ticket config into groups of distinct numbers. The wheel walks every combination of
 * each group like an odometer, while the random stream draws each group by rejection sampling.
 * Tickets reach callers through GeneratorStream.read, which writes the numbers straight into the
 * caller's TicketBuffer. The providers call countFullWheel to describe the wheel and to cap how
 * many unique random tickets may be asked for.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.ui.api.CustomizableStreamProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * The ticket generators of a lottery: random tickets and the full wheel.
 * One instance lives in the lottery's Lookup.
 * <p>
 * A ticket consists of groups of numbers: the main numbers (one group for a single main pool,
 * otherwise one group per position), the bonus numbers of each separate bonus pool, and the bonus
 * numbers drawn from the main pool (which must differ from the main numbers). Numbers within a group
 * are distinct; in the full wheel each group runs through all its combinations in ascending order.
 */
public final class DefaultTicketGenerators extends TicketGenerators {

    /**
     * Preference key under which the random provider stores the last count chosen in its spinner;
     * DEFAULT_RANDOM_COUNT is used until one is stored.
     */
    private static final String PREF_RANDOM_COUNT = "randomTicketCount"; // NOI18N
    private static final int DEFAULT_RANDOM_COUNT = 10;

    @Override
    public CustomizableStreamProvider createFullWheelGenerator(TicketFactory ticketFactory) {
        return new FullWheelProvider(ticketFactory);
    }

    @Override
    public CustomizableStreamProvider createRandomNumbersGenerator(TicketFactory ticketFactory, boolean unique) {
        return new RandomNumbersProvider(ticketFactory, unique);
    }

    // ----------------------------------------------------------------- rules

    /** A group of ticket positions whose numbers are distinct and come from one range. */
    static final class Group {
        /**
         * Selects the target array: bonus groups write into the bonus array and main groups into
         * the main array, at the indexes in positions.
         */
        final boolean bonus;
        final int[] positions;
        final int min, max;
        /** bonus numbers drawn from the main pool must not repeat a main number */
        final boolean excludeMain;

        Group(boolean bonus, int[] positions, int min, int max, boolean excludeMain) {
            this.bonus = bonus;
            this.positions = positions;
            this.min = min;
            this.max = max;
            this.excludeMain = excludeMain;
        }

        int size() {
            return positions.length;
        }
    }

    /**
     * Main groups always come first in the result, so group 0 holds every main number whenever
     * there is a single main pool. Wheel.collides and randomTicket depend on that order.
     */
    static List<Group> createGroups(TicketConfig config) {
        List<Group> res = new ArrayList<>();
        int mainCount = config.getMainNumberCount();
        if (config.isSingleMainPool()) {
            int[] pos = new int[mainCount];
            for (int i = 0; i < mainCount; i++) {
                pos[i] = i;
            }
            res.add(new Group(false, pos, config.getMinNumber(), config.getMaxNumber(), false));
        } else {
            // With several main pools each position is its own one-number group, so position
            // numbers need not differ from each other.
            for (int i = 0; i < mainCount; i++) {
                res.add(new Group(false, new int[]{i}, config.getMinNumber(), config.getMaxNumber(), false));
            }
        }
        // A LinkedHashMap keeps the bonus pools in the order of their first bonus index, which
        // gives the wheel a fixed group order.
        Map<String, List<Integer>> pools = new LinkedHashMap<>();
        for (int i = 0; i < config.getBonusNumberCount(); i++) {
            String poolId = config.getBonusNumberPoolId(i);
            List<Integer> list = pools.get(poolId);
            if (null == list) {
                list = new ArrayList<>();
                pools.put(poolId, list);
            }
            list.add(i);
        }
        for (Map.Entry<String, List<Integer>> e : pools.entrySet()) {
            int[] pos = new int[e.getValue().size()];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = e.getValue().get(i);
            }
            // Bonus numbers drawn from the main pool only have to avoid the main numbers when all
            // main numbers share that one pool.
            boolean fromMain = TicketConfig.MAIN_POOL.equals(e.getKey()) && config.isSingleMainPool();
            // The range is read from the pool's first bonus index, so every index of one pool is
            // taken to share its range.
            res.add(new Group(true, pos, config.getMinBonus(pos[0]), config.getMaxBonus(pos[0]), fromMain));
        }
        return res;
    }

    /**
     * @return the count of all tickets of the config, -1 if it exceeds <code>Long.MAX_VALUE</code>
     */
    static long countFullWheel(TicketConfig config) {
        // Any overflow in multiplyExact, whether here or inside combinations, lands in the catch
        // and yields -1.
        try {
            long res = 1;
            for (Group g : createGroups(config)) {
                int range = g.max - g.min + 1;
                // A bonus drawn from the main pool loses the main numbers from its range. With 6
                // of 49 and one such bonus the count is C(49,6) * C(43,1).
                if (g.excludeMain) {
                    range -= config.getMainNumberCount();
                }
                res = Math.multiplyExact(res, combinations(range, g.size()));
            }
            return res;
        } catch (ArithmeticException ex) {
            return -1;
        }
    }

    /**
     * Returns C(n, k), or 0 when k is negative or larger than n, so a group that cannot be filled
     * makes the whole wheel count 0.
     */
    static long combinations(int n, int k) {
        if (k < 0 || k > n) {
            return 0;
        }
        long res = 1;
        // The loop uses the smaller of k and n - k to shorten it. For C(5,2), i=1 gives 1*4/1 = 4
        // and i=2 gives 4*5/2 = 10.
        k = Math.min(k, n - k);
        for (int i = 1; i <= k; i++) {
            // res * (n - k + i) / i is always a whole number
            res = Math.multiplyExact(res, n - k + i) / i;
        }
        return res;
    }

    /**
     * Goes through all tickets of the config, the last group fastest.
     */
    static final class Wheel {
        private final List<Group> groups;
        private final int[][] values;
        /**
         * started separates the first call, which fills every group, from later calls, which step
         * the combinations. finished stays set so that calls after the end return false at once.
         */
        private boolean started;
        private boolean finished;

        Wheel(TicketConfig config) {
            this.groups = createGroups(config);
            this.values = new int[groups.size()][];
        }

        /**
         * Fills the arrays with the next ticket.
         * @return false when all tickets were given
         */
        boolean next(int[] main, int[] bonus) {
            // The loop skips tickets whose main-pool bonus repeats a main number. Because of these
            // skips, countFullWheel subtracts the main count from such ranges instead of counting
            // the skipped tickets.
            do {
                if (finished || !advance()) {
                    finished = true;
                    return false;
                }
            } while (collides());
            // Only tickets that passed the collision check are copied out, and each group writes
            // just its own positions.
            for (int g = 0; g < groups.size(); g++) {
                Group group = groups.get(g);
                int[] target = group.bonus ? bonus : main;
                for (int i = 0; i < group.size(); i++) {
                    target[group.positions[i]] = values[g][i];
                }
            }
            return true;
        }

        private boolean advance() {
            // If any group has more positions than numbers in its range, the first call reports no
            // ticket and the wheel produces nothing.
            if (!started) {
                started = true;
                for (int g = 0; g < groups.size(); g++) {
                    if (!first(g)) {
                        return false;
                    }
                }
                return true;
            }
            // Odometer step: the last group that can still advance moves on, and every group after
            // it restarts at its first combination. When no group can advance, the wheel is done.
            for (int g = groups.size() - 1; g >= 0; g--) {
                if (increment(g)) {
                    for (int h = g + 1; h < groups.size(); h++) {
                        first(h);
                    }
                    return true;
                }
            }
            return false;
        }

        private boolean first(int g) {
            Group group = groups.get(g);
            // The group cannot be filled with distinct numbers, for example 7 positions in a range
            // of 6.
            if (group.size() > group.max - group.min + 1) {
                return false;
            }
            values[g] = new int[group.size()];
            for (int i = 0; i < group.size(); i++) {
                values[g][i] = group.min + i;
            }
            return true;
        }

        /** next combination of the group in lexicographic order */
        private boolean increment(int g) {
            Group group = groups.get(g);
            int[] c = values[g];
            int k = c.length;
            for (int i = k - 1; i >= 0; i--) {
                // The number at index i may rise only while enough larger numbers remain for the
                // indexes after it. With max 5 and k 2, {3,5} becomes {4,5}, and {4,5} returns
                // false.
                if (c[i] < group.max - (k - 1 - i)) {
                    c[i]++;
                    for (int j = i + 1; j < k; j++) {
                        c[j] = c[j - 1] + 1;
                    }
                    return true;
                }
            }
            return false;
        }

        private boolean collides() {
            for (int g = 0; g < groups.size(); g++) {
                if (groups.get(g).excludeMain) {
                    for (int v : values[g]) {
                        // values[0] is the main group. excludeMain is set only for a single main
                        // pool, where that group holds all main numbers.
                        for (int m : values[0]) {
                            if (v == m) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fills the arrays with a random ticket of the config.
     */
    static void randomTicket(TicketConfig config, List<Group> groups, Random random, int[] main, int[] bonus) {
        // Groups are filled in list order, so the main numbers are already in main by the time a
        // main-pool bonus group checks against them.
        for (Group group : groups) {
            int[] target = group.bonus ? bonus : main;
            int range = group.max - group.min + 1;
            int[] picked = new int[group.size()];
            for (int i = 0; i < picked.length; i++) {
                int value;
                boolean taken;
                do {
                    value = group.min + random.nextInt(range);
                    taken = false;
                    for (int j = 0; j < i && !taken; j++) {
                        taken = picked[j] == value;
                    }
                    // For a main-pool bonus, a drawn value is redrawn while it equals any main
                    // number already written, on top of the check against earlier picks of this
                    // group.
                    if (group.excludeMain) {
                        for (int j = 0; j < main.length && !taken; j++) {
                            taken = main[j] == value;
                        }
                    }
                } while (taken);
                picked[i] = value;
            }
            // Sorting happens within a group only, after all values are picked, so it changes
            // which position gets which number but not the set of numbers.
            if (config.numbersAreSorted()) {
                Arrays.sort(picked);
            }
            for (int i = 0; i < picked.length; i++) {
                target[group.positions[i]] = picked[i];
            }
        }
    }

    // ----------------------------------------------------------------- streams

    private abstract static class GeneratorStream implements TicketInputStream {
        protected final TicketFactory factory;
        private final TaskController controller;
        private final long count;
        private long produced;
        private boolean closed;

        GeneratorStream(TicketFactory factory, TaskController controller, long count) {
            this.factory = factory;
            this.controller = controller;
            this.count = count;
        }

        @Override
        public final boolean read(TicketBuffer buf) throws IOException {
            // A stream ends when it is closed, when count tickets were produced, or when the
            // controller asks for cancel. The controller may be null.
            if (closed || produced >= count || (null != controller && controller.isCancelRequested())) {
                return false;
            }
            if (!generate(buf.getMainNumbers(), buf.getBonusNumbers())) {
                return false;
            }
            // Flags are cleared so that nothing left in a reused buffer carries over to the new
            // ticket.
            buf.setFlags(0);
            produced++;
            return true;
        }

        @Override
        public final long skip(long ticketCount) throws IOException {
            long res = 0;
            // Skipping reads and discards tickets into a scratch buffer, so the wheel still
            // advances and a unique random stream still records the skipped keys.
            TicketBuffer scratch = factory.createTicketBuffer();
            while (res < ticketCount && read(scratch)) {
                res++;
            }
            return res;
        }

        @Override
        public final void close() throws IOException {
            closed = true;
        }

        protected abstract boolean generate(int[] main, int[] bonus);
    }

    static final class WheelStream extends GeneratorStream {
        private final Wheel wheel;

        WheelStream(TicketFactory factory, TaskController controller) {
            // The wheel has no fixed count; it ends only when Wheel.next runs out of tickets.
            super(factory, controller, Long.MAX_VALUE);
            this.wheel = new Wheel(factory.getTicketConfig());
        }

        @Override
        protected boolean generate(int[] main, int[] bonus) {
            return wheel.next(main, bonus);
        }
    }

    static final class RandomStream extends GeneratorStream {
        private final TicketConfig config;
        private final List<Group> groups;
        private final Random random = new Random();
        /**
         * Holds the main numbers followed by the bonus numbers of every ticket already given. It
         * is null when duplicates are allowed.
         */
        private final Set<List<Integer>> generated;

        RandomStream(TicketFactory factory, TaskController controller, long count, boolean unique) {
            super(factory, controller, count);
            this.config = factory.getTicketConfig();
            this.groups = createGroups(config);
            this.generated = unique ? new HashSet<List<Integer>>() : null;
        }

        @Override
        protected boolean generate(int[] main, int[] bonus) {
            // For unique streams a ticket is redrawn until its key has not been seen before. The
            // provider caps the count at the full wheel size when that size fits in a long.
            do {
                randomTicket(config, groups, random, main, bonus);
            } while (null != generated && !generated.add(toKey(main, bonus)));
            return true;
        }

        private static List<Integer> toKey(int[] main, int[] bonus) {
            List<Integer> key = new ArrayList<>(main.length + bonus.length);
            for (int n : main) {
                key.add(n);
            }
            for (int n : bonus) {
                key.add(n);
            }
            return key;
        }
    }

    // ----------------------------------------------------------------- providers

    private abstract static class AbstractProvider extends CustomizableStreamProvider {
        protected final TicketFactory factory;

        AbstractProvider(TicketFactory factory) {
            this.factory = factory;
            setLayout(new GridBagLayout());
        }

        @Override
        public boolean isBatchInputSupported() {
            return false;
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
            // isBatchInputSupported returns false, so callers are expected to use createStream
            // instead of this method.
            throw new UnsupportedOperationException("Batch input not supported"); // NOI18N
        }

        @Override
        public TicketFilterFactory getTicketFilterFactory() {
            return null;
        }
    }

    private static final class FullWheelProvider extends AbstractProvider {
        private final long count;

        FullWheelProvider(TicketFactory factory) {
            super(factory);
            HelpCtx.setHelpIDString(this, FullWheelProvider.class.getName());
            // The count is computed once, here, from the config the factory has at construction.
            this.count = countFullWheel(factory.getTicketConfig());
            JLabel lbl = new JLabel(getDescription());
            add(lbl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        }

        @Override
        public boolean isValidStream() {
            // -1 (too many tickets to count) and 0 (a group that cannot be filled) both make the
            // stream invalid.
            return count > 0;
        }

        @Override
        public TicketInputStream createStream(TaskController controller) throws IOException {
            return new WheelStream(factory, controller);
        }

        @Override
        public long getTicketCount() {
            return count;
        }

        @Override
        public String getDescription() {
            // A count of -1 gets the message without a number, because the exact count cannot be
            // shown.
            if (count < 0) {
                return NbBundle.getMessage(DefaultTicketGenerators.class, "Descr_FullWheelHuge",
                        factory.getTicketConfig().toString());
            }
            return NbBundle.getMessage(DefaultTicketGenerators.class, "Descr_FullWheel", count,
                    factory.getTicketConfig().toString());
        }
    }

    private static final class RandomNumbersProvider extends AbstractProvider {
        private final boolean unique;
        private final long maxCount;
        private final JSpinner spinCount;

        RandomNumbersProvider(TicketFactory factory, boolean unique) {
            super(factory);
            HelpCtx.setHelpIDString(this, RandomNumbersProvider.class.getName());
            this.unique = unique;
            long all = countFullWheel(factory.getTicketConfig());
            // The spinner ceiling is the full wheel size when tickets must be unique and that size
            // is known. Otherwise it is Integer.MAX_VALUE, the most a spinner int can hold.
            this.maxCount = unique && all >= 0 ? Math.min(all, Integer.MAX_VALUE) : Integer.MAX_VALUE;
            // The saved count is clamped into 1..maxCount. A saved 50 with only 20 unique tickets
            // starts at 20.
            int initial = (int) Math.max(1, Math.min(maxCount,
                    Lottery.getCurrent().getPreferences().getInt(PREF_RANDOM_COUNT, DEFAULT_RANDOM_COUNT)));
            // Math.max keeps the model's maximum at least 1, so the model stays valid even when
            // maxCount is 0, while isValidStream still reports the stream invalid.
            spinCount = new JSpinner(new SpinnerNumberModel(initial, 1, (int) Math.max(1, maxCount), 1));
            // Every change to the spinner is saved at once, so the next provider starts from the
            // same count.
            spinCount.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    Lottery.getCurrent().getPreferences().putInt(PREF_RANDOM_COUNT, getCount());
                }
            });
            JLabel lbl = new JLabel(NbBundle.getMessage(DefaultTicketGenerators.class, "Lbl_RandomTicketCount"));
            lbl.setLabelFor(spinCount);
            add(lbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
            add(spinCount, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
        }

        private int getCount() {
            return ((Number) spinCount.getValue()).intValue();
        }

        @Override
        public boolean isValidStream() {
            return maxCount > 0;
        }

        @Override
        public TicketInputStream createStream(TaskController controller) throws IOException {
            return new RandomStream(factory, controller, getCount(), unique);
        }

        @Override
        public long getTicketCount() {
            return getCount();
        }

        @Override
        public String getDescription() {
            return NbBundle.getMessage(DefaultTicketGenerators.class,
                    unique ? "Descr_UniqueRandomTickets" : "Descr_RandomTickets", getCount());
        }
    }
}
