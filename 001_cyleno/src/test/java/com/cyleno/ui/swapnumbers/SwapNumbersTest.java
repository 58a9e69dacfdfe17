package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.UiTestLottery;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Swap numbers: each number of a pool can get another number or a mask, a masked position a number;
 * a replacement already taken by another number is not offered again.
 */
public class SwapNumbersTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    /**
     * Swap numbers on Powerball, with the replacements set in the dialog's model: 1 -> 40, 5 masked,
     * Powerball 2 -> 3, masked position 3 -> 44; a Powerball can't be masked; a ticket that would
     * get 40 twice stays as it was, the other one gets sorted.
     */
    @Test
    public void swapsMasksAndUnmasksThePackage() throws Exception {
        Lottery powerball = lottery.open("_usa/MULTISTATE_powerball");
        TicketConfig cfg = powerball.getTicketConfig();
        String main = cfg.getMainNumberPoolId(0), pb = cfg.getBonusNumberPoolId(0);
        Model model = new Model(cfg);
        model.addPool(main, "Main", 1, 69, true);
        model.addPool(pb, "Powerball", 1, 26, false);
        model.addMaskPool("__masked__", "Masked");

        // rows: header, 1..69, header, Powerball 1..26, header, positions 1..5
        model.setValueAt(40, 1, 1);
        model.setValueAt(Model.MASK_LABEL, 5, 1);
        // A request to mask Powerball 1; it is refused, as checked below.
        model.setValueAt(Model.MASK_LABEL, 71, 1);
        model.setValueAt(3, 72, 1);
        model.setValueAt(44, 100, 1);
        // 40 is already the replacement of 1, so it is not offered for 2 but is still offered for
        // 1 itself.
        assertFalse(model.getPossibleReplacementsFor(model.getNumberAt(2)).contains(40));
        assertTrue(model.getPossibleReplacementsFor(model.getNumberAt(1)).contains(40));
        assertFalse(model.getNumberAt(71).isMasked());

        TicketFactory f = powerball.getTicketFactory();
        TicketBuffer t = f.createTicketBuffer();
        System.arraycopy(new int[]{1, 5, 7, 10, 20}, 0, t.getMainNumbers(), 0, 5);
        // This masks 7, position 3, which the masked-position swap turns into 44.
        t.maskAt(2);
        t.getBonusNumbers()[0] = 2;
        TicketPackage pkg = TicketPackage.getCurrent();
        pkg.addTicket(t);
        // Here 1 -> 40 would put 40 twice, so this ticket is expected unchanged, Powerball
        // included.
        pkg.addTicket(f.createTicket(new int[]{1, 20, 30, 40, 50}, new int[]{2}));
        Map<String, int[]> swaps = new HashMap<String, int[]>();
        swaps.put(main, model.getSwapFor(main, 1, 69));
        swaps.put(pb, model.getSwapFor(pb, 1, 26));

        UiTestLottery.write(pkg, new Panel.SwapNumbersExecutor(cfg, swaps, model.getMaskedNumbersSwap()));
        assertTrue(pkg.readTicketAt(0, t));
        assertTrue(t.isMaskedAt(1)); // the mask keeps its position
        // 40, mask, 44, 10, 20 ends up as 10, mask, 20, 40, 44: the numbers are sorted around the
        // mask.
        assertEquals(Arrays.asList(10, 20, 40, 44), Arrays.asList(t.getNumberAt(0), t.getNumberAt(2), t.getNumberAt(3), t.getNumberAt(4)));
        assertEquals(3, t.getBonusAt(0));
        assertTrue(pkg.readTicketAt(1, t));
        assertArrayEquals(new int[]{1, 20, 30, 40, 50}, t.getMainNumbers());
        assertEquals(2, t.getBonusAt(0));
    }

    /** Mask numbers on Sportka: the chosen numbers are masked wherever they occur. */
    @Test
    public void masksNumbersInThePackage() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        pkg.addTicket(f.createTicket(new int[]{1, 10, 20, 30, 40, 49}, new int[0]));
        pkg.addTicket(f.createTicket(new int[]{2, 10, 20, 30, 40, 48}, new int[0]));

        // Masks 1 and 48 in the main pool: index 0 of the first ticket and index 5 of the second.
        UiTestLottery.write(pkg, new MaskNumbersExecutor(sportka.getTicketConfig(), Collections.singletonMap("main", new int[]{1, 48})));
        TicketBuffer buf = f.createTicketBuffer();
        assertTrue(pkg.readTicketAt(0, buf));
        assertTrue(buf.isMaskedAt(0));
        assertEquals(49, buf.getNumberAt(5));
        assertTrue(pkg.readTicketAt(1, buf));
        assertFalse(buf.isMaskedAt(0));
        assertTrue(buf.isMaskedAt(5));
    }
}
