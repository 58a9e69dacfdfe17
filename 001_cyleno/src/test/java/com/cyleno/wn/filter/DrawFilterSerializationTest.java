/*
 * Opens a copy of the Sportka lottery from a temporary folder and stores a draw filter in its
 * preferences through Serialization. It checks that the filter reads back equal and not a
 * substitute. It then stores XML naming a filter class and checks that reading it gives an
 * AllDrawFilter marked as a substitute.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.serialization.api.Serialization;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Draw filters stored the way DefaultDrawSelector and HotColdSettings store them.
 */
public class DrawFilterSerializationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filterRoundTripAndSubstitute() throws Exception {
        new SerializationSetup().run();
        // filters are made for the open lottery (Sportka)
        File dir = tmp.newFolder();
        // The bundled Sportka definition is copied into a fresh folder, so the open lottery writes
        // its preferences there.
        try (InputStream is = LotteryManager.class.getResourceAsStream("/com/cyleno/core/lotteries/_europe/_cz/sportka/lottery.xml")) {
            Files.copy(is, new File(dir, "lottery.xml").toPath());
        }
        assertNotNull(LotteryManager.getDefault().open(dir));
        Preferences prefs = Lottery.getCurrent().getPreferences();
        Serialization ser = Serialization.getDefault();
        LatestDrawFilter latest = new LatestDrawFilter(new int[]{3}, new int[]{0}, false, 5);
        ser.writeObject(latest, prefs, "lastUsedFilter");
        // The stored text is XML whose root element is latestDraws.
        assertTrue(prefs.get("lastUsedFilter", "").startsWith("<latestDraws>"));
        AbstractDrawFilter read = ser.readObject(AbstractDrawFilter.class, prefs, "lastUsedFilter");
        assertEquals(latest, read);
        assertFalse(Serialization.isSubstitute(read));

        // Overwrites the key with XML whose element names com.cyleno.wn.filter.RemovedDrawFilter.
        prefs.put("lastUsedFilter", "<com.cyleno.wn.filter.RemovedDrawFilter><n>3</n></com.cyleno.wn.filter.RemovedDrawFilter>");
        DrawFilter substitute = ser.readObject(DrawFilter.class, prefs, "lastUsedFilter");
        assertTrue(substitute instanceof AllDrawFilter);
        assertTrue(Serialization.isSubstitute(substitute));
        LotteryManager.getDefault().close(false, "test");
    }
}
