/*
 * Runs SystematicSelectionExecutor twice on a freshly filled package, once keeping and once
 * dropping the selected tickets, and compares the first numbers left.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.filtering.SportkaTickets;
import com.cyleno.ui.UiTestLottery;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Systematic selection over a package of 20 tickets {i..i+5}, i = 1..20:
 * every 3rd ticket is kept (6 of them) or dropped (14 stay).
 */
public class SystematicSelectionTest {

	@Rule
	public UiTestLottery lottery = new UiTestLottery();

	@Test
	public void keepOrDropEveryNthTicket() throws Exception {
		TicketPackage pkg = SportkaTickets.fillPackage(lottery);
		// True keeps the selected tickets: with step 3, the 20 tickets give six at positions 3, 6,
		// ..., 18.
		UiTestLottery.write(pkg, new SystematicSelectionExecutor(3, true));
		assertEquals("3 6 9 12 15 18", UiTestLottery.content(pkg, Lottery.getCurrent().getTicketFactory()));

		// Refilled because the keeping run left only six tickets in the package.
		pkg = SportkaTickets.fillPackage(lottery);
		UiTestLottery.write(pkg, new SystematicSelectionExecutor(3, false));
		assertEquals("1 2 4 5 7 8 10 11 13 14 16 17 19 20", UiTestLottery.content(pkg, Lottery.getCurrent().getTicketFactory()));
	}
}
