package com.cyleno.core.api;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.w3c.dom.Document;

/**
 * Reads a part of lottery.xml when a lottery opens and adds what it creates
 * to the lottery's Lookup. Parsers are registered as instances in the layer
 * folder "Lottery/Parsers" and run in their order there; each one sees what
 * the core and the parsers before it added.
 */
public abstract class LotteryParser {

    protected LotteryParser() {
    }

    /**
     * @param doc lottery.xml
     * @param lookup the lottery's Lookup
     * @param content the content of that Lookup, to add to
     * @throws UnsupportedLotteryException when the definition is not usable; the lottery does not open
     */
    public abstract void parse(Document doc, Lookup lookup, InstanceContent content) throws UnsupportedLotteryException;
}
