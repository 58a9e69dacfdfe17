package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.filtering.SportkaTickets;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.UiTestLottery;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/**
 * Filter runs over 20 Sportka tickets {i, 21..25}, i = 1..20; the test filter
 * accepts the tickets whose first number is even (10 of them).
 */
public class FilterExecutorTest {

	@Rule
	public UiTestLottery lottery = new UiTestLottery();

	private TicketNumbers[] tickets;

	@Before
	public void setUp() throws Exception {
		tickets = SportkaTickets.open(lottery);
		// small batches, so that several runners share the input
		NbPreferences.forModule(com.cyleno.ui.impl.Utilities.class).putInt("TicketBufferSize", 3);
	}

	@After
	public void tearDown() {
		NbPreferences.forModule(com.cyleno.ui.impl.Utilities.class).remove("TicketBufferSize");
	}

	@Test
	public void previewRunnersShareTheInputAndCountProcessedAndPassed() throws Exception {
		Counter all = runPreview(null);
		assertEquals(20, all.processed.get());
		assertEquals(10, all.passed.get());

		// the stream filter (first number <= 10) decides what is processed at all
		Counter filtered = runPreview(new NumberFilter(10, false));
		assertEquals(10, filtered.processed.get());
		assertEquals(5, filtered.passed.get());
	}

	@Test
	public void executorShowsAcceptedRejectedAndTotal() throws Exception {
		final JLabel accepted = new JLabel(), rejected = new JLabel(), total = new JLabel();
		AbstractFilterExecutor<StreamTaskAccessor> executor = new AbstractFilterExecutor<StreamTaskAccessor>("test", "even",
				new TicketFilter[] {new NumberFilter(0, true), new NumberFilter(0, true)},
				new JPanel(), accepted, rejected, total, false) {
			@Override
			protected Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input, TicketFilter[] streamFilters) {
				Thread[] res = new Thread[filters.length];
				for (int i = 0; i < res.length; i++) {
					res[i] = new Thread(new PreviewFilterRunner(filters[i], input, streamFilters[i], this));
				}
				return res;
			}

			@Override
			protected void stateChanged(boolean active) {
			}
		};
		assertFalse(run(executor));
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
		assertEquals("10", accepted.getText());
		assertEquals("10", rejected.getText());
		assertEquals("20", total.getText());
	}

	@Test
	public void applyKeepsTheAcceptedOrTheRejectedTickets() throws Exception {
		TicketFileDescriptor kept = runApply(new NumberFilter(0, true), true);
		assertEquals(10, kept.getTicketCount());
		assertEquals(10, countEven(kept));

		TicketFileDescriptor dropped = runApply(new NumberFilter(0, true), false);
		assertEquals(10, dropped.getTicketCount());
		assertEquals(0, countEven(dropped));
	}

	@Test
	public void failingFilterAbortsTheRunAndGivesNoResult() throws Exception {
		TicketFilter failing = new NumberFilter(0, true) {
			@Override
			public boolean accept(TicketNumbers t) throws IOException {
				throw new IOException("broken filter");
			}
		};
		final AtomicBoolean finished = new AtomicBoolean();
		ApplyExecutor executor = new ApplyExecutor(failing, true) {
			@Override
			protected void finished(TicketFileDescriptor resultFile) {
				finished.set(true);
			}
		};
		assertTrue("aborted", run(executor));
		assertFalse(finished.get());

		// a result file on a full disk fails the run the same way: a write fails, or only the last flush at close
		for (final boolean atClose : new boolean[] {false, true}) {
			executor = new ApplyExecutor(new NumberFilter(0, true), true) {
				@Override
				protected Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
						TicketFilter[] streamFilters, BatchTicketOutputStream output) {
					return super.createThreads(filters, input, streamFilters, new BatchTicketOutputStream() {
						@Override
						public void write(TicketBatch batch) throws IOException {
							if (!atClose) {
								throw new IOException("disk full");
							}
						}

						@Override
						public void close() throws IOException {
							if (atClose) {
								throw new IOException("disk full");
							}
						}
					});
				}

				@Override
				protected void finished(TicketFileDescriptor resultFile) {
					finished.set(true);
				}
			};
			assertTrue("aborted, at close " + atClose, run(executor));
			assertFalse(finished.get());
		}
	}

	@Test
	public void storedSettingsAndDefaultsAreFoundAgain() throws Exception {
		TestSettings settings = new TestSettings();
		Accessor.DEFAULT.setTicketConfig(settings, Lottery.getCurrent().getTicketConfig());
		assertSame(settings, FilterStorage.getDefault().load(settings));
		settings.value = 7;
		FilterStorage.getDefault().store(settings);

		TestSettings fresh = new TestSettings();
		Accessor.DEFAULT.setTicketConfig(fresh, Lottery.getCurrent().getTicketConfig());
		TestSettings loaded = (TestSettings) FilterStorage.getDefault().load(fresh);
		assertNotSame(fresh, loaded);
		assertEquals(7, loaded.value);
		assertSame(Lottery.getCurrent().getTicketConfig(), Accessor.DEFAULT.getTicketConfig(loaded));

		assertNull(DefaultSettingsManager.getDefault().find("positions"));
		Lottery.getCurrent().getPreferences().node("filterDefaults").node("positions").put("2", "0, 3,5");
		DefaultFilterSettings defaults = DefaultSettingsManager.getDefault().find("positions");
		assertArrayEquals(new int[] {0, 3, 5}, defaults.getSelectedRows(2));
		assertEquals(0, defaults.getSelectedRows(1).length);
	}

	private Counter runPreview(TicketFilter streamFilter) throws Exception {
		BatchTicketInputStream input = SportkaTickets.provider(tickets).createBatchStream(null);
		Counter counter = new Counter();
		Thread[] threads = new Thread[3];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(new PreviewFilterRunner(new NumberFilter(0, true), input,
					null == streamFilter ? null : new NumberFilter(10, false), counter));
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		return counter;
	}

	private TicketFileDescriptor runApply(TicketFilter filter, boolean accept) {
		final TicketFileDescriptor[] result = new TicketFileDescriptor[1];
		ApplyExecutor executor = new ApplyExecutor(filter, accept) {
			@Override
			protected void finished(TicketFileDescriptor resultFile) {
				result[0] = resultFile;
			}
		};
		assertFalse(run(executor));
		assertNotNull(result[0]);
		return result[0];
	}

	private long countEven(TicketFileDescriptor file) throws IOException {
		TicketInputStream in = file.getInputStream();
		TicketBuffer buf = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
		long even = 0;
		while (in.read(buf)) {
			if (buf.getNumberAt(0) % 2 == 0) {
				even++;
			}
		}
		in.close();
		return even;
	}

	/** Runs the task over the 20 tickets; returns true when it was aborted. */
	private boolean run(AbstractFilterExecutor<StreamTaskAccessor> executor) {
		final AtomicBoolean aborted = new AtomicBoolean();
		TaskRunnable.create(executor, SportkaTickets.provider(tickets), new TaskListener() {
			@Override
			public void taskStarted() {
			}

			@Override
			public void taskFinished(boolean wasAborted) {
				aborted.set(wasAborted);
			}
		}).run();
		return aborted.get();
	}

	/** Writes the accepted or the rejected tickets, as the palette's apply does. */
	private static abstract class ApplyExecutor extends AbstractApplyFilterExecutor<StreamTaskAccessor> {
		private final boolean accept;

		ApplyExecutor(TicketFilter filter, boolean accept) {
			super("apply", "even", new TicketFilter[] {filter}, new JPanel(), new JLabel(), new JLabel(), new JLabel(), false);
			this.accept = accept;
		}

		@Override
		protected Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
				TicketFilter[] streamFilters, BatchTicketOutputStream output) {
			TicketBatchWriter writer = new TicketBatchWriter(output, filters.length, this);
			TicketBatchReader reader = new TicketBatchReader(input);
			Thread[] threads = new Thread[filters.length + 1];
			for (int i = 0; i < filters.length; i++) {
				threads[i] = new Thread(new ApplyFilterRunner(filters[i], accept, reader, streamFilters[i], this, writer));
			}
			threads[filters.length] = new Thread(writer);
			return threads;
		}

		@Override
		protected void stateChanged(boolean active) {
		}
	}

	/** Accepts even first numbers, or first numbers up to a limit. */
	private static class NumberFilter implements TicketFilter {
		private final int max;
		private final boolean even;

		NumberFilter(int max, boolean even) {
			this.max = max;
			this.even = even;
		}

		@Override
		public void prepare(TicketConfig config, Lookup lkp) throws IOException {
			assertNotNull(lkp.lookup(TaskController.class));
		}

		@Override
		public boolean accept(TicketNumbers t) throws IOException {
			return even ? t.getNumberAt(0) % 2 == 0 : t.getNumberAt(0) <= max;
		}

		@Override
		public void finish() {
		}
	}

	private static class Counter implements FilterProgress {
		final AtomicLong processed = new AtomicLong();
		final AtomicLong passed = new AtomicLong();

		@Override
		public void increment(int processed, int passed) {
			this.processed.addAndGet(processed);
			this.passed.addAndGet(passed);
		}

		@Override
		public void report(Throwable error) {
			throw new AssertionError(error);
		}

		@Override
		public boolean isCancelRequested() {
			return false;
		}

		@Override
		public void progress(String message) {
		}
	}

	static class TestSettings extends FilterSettings {
		int value;

		TestSettings() {
			super("Test", HelpCtx.DEFAULT_HELP);
		}

		@Override
		protected void initialize(TicketConfig config) {
		}

		@Override
		public String describe() {
			return "value " + value;
		}

		@Override
		public void validate(FilterValidationResult validationResult) {
		}

		@Override
		public FilterCustomizer createCustomizer() {
			return null;
		}

		@Override
		public TicketFilter[] createFilters(int count) {
			return new TicketFilter[count];
		}
	}
}
