package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.core.impl.Lotteries;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Systematic selection over a package of 20 tickets {i..i+5}, i = 1..20:
 * every 3rd ticket is kept (6 of them) or dropped (14 stay).
 */
public class SystematicSelectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		LotteryManager.getDefault().close(true, "test");
	}

	@Test
	public void keepOrDropEveryNthTicket() throws Exception {
		fillPackage();
		run(new SystematicSelectionExecutor(3, true));
		assertEquals("[3, 6, 9, 12, 15, 18]", firstNumbers().toString());

		fillPackage();
		run(new SystematicSelectionExecutor(3, false));
		List<Integer> rest = firstNumbers();
		assertEquals(14, rest.size());
		assertFalse(rest.contains(3) || rest.contains(18));
		assertTrue(rest.contains(1) && rest.contains(20));
	}

	/** Opens Sportka, which starts with an empty package, and adds the 20 tickets. */
	public static void fillPackage(TemporaryFolder tmp) throws Exception {
		if (null == Lottery.getCurrent()) {
			Lotteries.install(tmp.getRoot());
		}
		LotteryManager.getDefault().open(new File(tmp.getRoot(), "_europe/_cz/sportka"));
		TicketPackage pkg = TicketPackage.getCurrent();
		assertEquals(0, pkg.getTicketCount());
		for (int i = 1; i <= 20; i++) {
			pkg.addTicket(Lottery.getCurrent().getTicketFactory().createTicket(
					new int[] {i, i + 1, i + 2, i + 3, i + 4, i + 5}, new int[0]));
		}
		assertEquals(20, pkg.getTicketCount());
	}

	private void fillPackage() throws Exception {
		fillPackage(tmp);
	}

	/** Runs a package task and waits for its end. */
	public static void run(TaskExecutor<WritePackageAccessor> task) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		TicketPackage.getCurrent().writeAccess(task, new TaskListener() {
			@Override
			public void taskStarted() {
			}

			@Override
			public void taskFinished(boolean aborted) {
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	/** The first number of each ticket in the package. */
	public static List<Integer> firstNumbers() throws Exception {
		List<Integer> res = new ArrayList<Integer>();
		TicketPackage pkg = TicketPackage.getCurrent();
		TicketBuffer buf = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
		for (long i = 0; i < pkg.getTicketCount(); i++) {
			pkg.readTicketAt(i, buf);
			res.add(buf.getNumberAt(0));
		}
		return res;
	}
}
