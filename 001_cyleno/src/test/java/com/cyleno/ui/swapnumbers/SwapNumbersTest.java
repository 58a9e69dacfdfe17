package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.impl.Accessor;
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

    /** J9 on Sportka: 49 -> 5 and 1 -> 2 everywhere; a ticket that would get 2 twice stays, the others get sorted. */
    @Test
    public void swapsThePackage() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketConfig cfg = sportka.getTicketConfig();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        pkg.addTicket(f.createTicket(new int[]{1, 10, 20, 30, 40, 49}, new int[0]));
        pkg.addTicket(f.createTicket(new int[]{1, 2, 20, 30, 40, 49}, new int[0]));
        int[] swap = new int[50];
        for (int i = 0; i < swap.length; i++) {
            swap[i] = i;
        }
        swap[49] = 5;
        swap[1] = 2;
        int[] noMaskSwap = new int[6];
        Arrays.fill(noMaskSwap, -1);

        UiTestLottery.write(pkg, new Panel.SwapNumbersExecutor(cfg, Collections.singletonMap("main", swap), noMaskSwap));
        TicketBuffer buf = f.createTicketBuffer();
        assertTrue(pkg.readTicketAt(0, buf));
        assertArrayEquals(new int[]{2, 5, 10, 20, 30, 40}, buf.getMainNumbers());
        assertTrue(pkg.readTicketAt(1, buf));
        assertArrayEquals(new int[]{1, 2, 20, 30, 40, 49}, buf.getMainNumbers());
    }

    /** J8 on Sportka: the chosen numbers are masked wherever they occur. */
    @Test
    public void masksNumbersInThePackage() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        pkg.addTicket(f.createTicket(new int[]{1, 10, 20, 30, 40, 49}, new int[0]));
        pkg.addTicket(f.createTicket(new int[]{2, 10, 20, 30, 40, 48}, new int[0]));

        UiTestLottery.write(pkg, new MaskNumbersExecutor(sportka.getTicketConfig(), Collections.singletonMap("main", new int[]{1, 48})));
        TicketBuffer buf = f.createTicketBuffer();
        assertTrue(pkg.readTicketAt(0, buf));
        assertTrue(buf.isMaskedAt(0));
        assertEquals(49, buf.getNumberAt(5));
        assertTrue(pkg.readTicketAt(1, buf));
        assertFalse(buf.isMaskedAt(0));
        assertTrue(buf.isMaskedAt(5));
    }

    @Test
    public void swapsMasksAndUnmasks() {
        TicketConfig cfg = Accessor.DEFAULT.createTicketConfig(1, 49, 6, true, new int[]{1}, new int[]{10},
                new String[]{"extra"}, Collections.singletonMap("extra", "Extra"), true, false);
        Model model = new Model(cfg);
        model.addPool("main", "Main", 1, 49, true);
        model.addPool("extra", "Extra", 1, 10, false);
        model.addMaskPool("__masked__", "Masked");

        // rows: header, 1..49, header, 1..10, header, positions 1..6
        model.setValueAt(40, 1, 1);            // 1 -> 40
        model.setValueAt(Model.MASK_LABEL, 5, 1); // 5 -> masked
        model.setValueAt(Model.MASK_LABEL, 51, 1); // bonus 1 cannot be masked
        model.setValueAt(3, 52, 1);            // bonus 2 -> 3
        model.setValueAt(44, 64, 1);           // masked position 3 -> 44

        assertFalse(model.getPossibleReplacementsFor(model.getNumberAt(2)).contains(40));
        assertTrue(model.getPossibleReplacementsFor(model.getNumberAt(1)).contains(40));
        assertFalse(model.getNumberAt(51).isMasked());

        Map<String, int[]> swaps = new HashMap<String, int[]>();
        swaps.put("main", model.getSwapFor("main", 1, 49));
        swaps.put("extra", model.getSwapFor("extra", 1, 10));
        int[] maskedSwap = model.getMaskedNumbersSwap();

        TicketBuffer t = Accessor.DEFAULT.createTicketFactory(cfg).createTicketBuffer();
        int[] main = t.getMainNumbers();
        System.arraycopy(new int[]{1, 5, 7, 10, 20, 30}, 0, main, 0, 6);
        t.maskAt(2);
        t.getBonusNumbers()[0] = 2;

        assertTrue(Panel.swap(t, cfg, swaps, maskedSwap));
        assertEquals(40, t.getNumberAt(0));
        assertTrue(t.isMaskedAt(1));
        assertEquals(44, t.getNumberAt(2));
        assertEquals(10, t.getNumberAt(3));
        assertEquals(3, t.getBonusAt(0));

        System.arraycopy(new int[]{2, 3, 4, 6, 7, 8}, 0, main, 0, 6);
        t.getBonusNumbers()[0] = 9;
        assertFalse(Panel.swap(t, cfg, swaps, maskedSwap));
    }
}
