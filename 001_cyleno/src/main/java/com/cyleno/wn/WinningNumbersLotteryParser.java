/*
 * Builds the services for a winning-numbers lottery from its XML document and publishes each into
 * the given instance content. The directory and draw factory come from the caller's lookup. The
 * schedule feeds the date factory, which with them feeds the persistence manager; the
 * winning-numbers object then backs the draw selector factory.
 */
package com.cyleno.wn;

import com.cyleno.core.api.LotteryParser;
import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.wn.ui.DrawSelectorFactoryImpl;

import java.io.File;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.w3c.dom.Document;

public final class WinningNumbersLotteryParser extends LotteryParser {

    private WinningNumbersLotteryParser() {
    }

    public static WinningNumbersLotteryParser create() {
        return new WinningNumbersLotteryParser();
    }

    public void parse(Document doc, Lookup lookup, InstanceContent content) throws UnsupportedLotteryException {
        File lotteryDir = lookup.lookup(File.class);
        DrawFactory factory = lookup.lookup(DrawFactory.class);
        // The schedule is created and added first because the date factory is built from it.
        DrawSchedule schedule = DrawSchedule.create(doc);
        content.add(schedule);
        DrawDateFactory dateFactory = new DrawDateFactory(schedule);
        content.add(dateFactory);
        PersistenceManager pm = new PersistenceManager(lotteryDir,
                factory, dateFactory);
        content.add(pm);
        WinningNumbersImpl wnImpl = new WinningNumbersImpl(lookup);
        content.add(wnImpl);
        // The selector factory wraps the same instance just added, so both share one state.
        content.add(new DrawSelectorFactoryImpl(wnImpl));
    }
}
