/*
 * Reads the ticket-panel section of a lottery XML document into one main panel configuration and
 * one configuration per separate bonus pool, checks them against the TicketConfig taken from the
 * Lookup, and publishes the result into an InstanceContent. parse drives the work: it builds each
 * panel through createPanelConfig, which validates the grid shape, the ordering and first-number
 * pairing and the blank-box offsets, and then checks that every number plus its offset boxes fits
 * into rows times columns. Malformed attribute values are raised as SAXException and turned into
 * UnsupportedLotteryException in parse, while capacity and pool mismatches throw
 * UnsupportedLotteryException directly. One shared instance is handed out through a holder class.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.LotteryParser;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.ui.impl.Accessor;
import com.cyleno.ui.impl.DefaultTicketGenerators;
import com.cyleno.ui.impl.NumberMatrixLayoutManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TicketPanelParser extends LotteryParser {

    public static final String TAG_TICKET_PANEL = "ticket-panel"; // NOI18N
    public static final String TAG_MAIN_PANEL = "main-panel"; // NOI18N
    public static final String TAG_BONUS_PANEL = "bonus-panel"; // NOI18N
    public static final String TAG_PANEL_SHAPE = "panel-shape"; // NOI18N
    public static final String TAG_PANEL_OFFSET = "panel-offset"; // NOI18N
    public static final String ATTR_ROWS = "rows"; // NOI18N
    public static final String ATTR_COLS = "columns"; // NOI18N
    public static final String ATTR_ORDERING = "ordering"; // NOI18N
    public static final String ATTR_FIRST_NUMBER = "first-number"; // NOI18N
    public static final String ATTR_NUMBER = "number"; // NOI18N
    public static final String ATTR_VALUE = "value"; // NOI18N
    public static final String ATTR_POOL = "pool"; // NOI18N

    /**
     * Callers get the parser only through create, which returns the same instance on every call.
     */
    private TicketPanelParser() {}

    public static TicketPanelParser create() {
        return Holder.instance;
    }

    @Override
    public void parse(Document doc, Lookup lkp, InstanceContent content) throws UnsupportedLotteryException {
        TicketConfig ticketConfig = lkp.lookup(TicketConfig.class);
        Element root = doc.getDocumentElement();
        // getElementsByTagName searches all descendants, not only direct children, so a nested
        // ticket-panel element also counts.
        NodeList children = root.getElementsByTagName(TicketPanelParser.TAG_TICKET_PANEL);
        Element panelRoot = (Element)children.item(0);
        children = panelRoot.getElementsByTagName(TicketPanelParser.TAG_MAIN_PANEL);
        Element mainPanel = (Element)children.item(0);
        try {
            TicketPanelConfig mainConfig = createPanelConfig(mainPanel, true);
            // The main range is checked before any bonus panel is read, so a main capacity failure
            // stops parsing early.
            checkMainNumberRanges(mainConfig, ticketConfig);

            children = panelRoot.getElementsByTagName(TicketPanelParser.TAG_BONUS_PANEL);
            int count = children.getLength();
            // The panel count must equal the number of separate bonus pools; for example, two
            // pools with one bonus-panel element fail here.
            if (count != ticketConfig.getSeparateBonusPoolIds().size()) {
                throw new UnsupportedLotteryException(ticketConfig.getSeparateBonusPoolIds().size() + " bonus panel configurations expected, " +
                        count + " bonus panel configurations found.");
            }
            Map<String, TicketPanelConfig> bonusConfigs = new HashMap<>(count);
            for (int i=0; i<count; i++) {
                TicketPanelConfig bonusConfig = createPanelConfig((Element)children.item(i), false);
                // The duplicate test runs before the pool membership test, so a repeated pool id
                // gets its own message even when the id is also undefined.
                if (null != bonusConfigs.get(bonusConfig.getPoolId())) {
                    throw new UnsupportedLotteryException("Duplicate panel definition for bonus number pool: " +
                            bonusConfig.getPoolId());
                }
                if (!ticketConfig.getSeparateBonusPoolIds().contains(bonusConfig.getPoolId())) {
                    throw new UnsupportedLotteryException("Undefined bonus pool id: " + bonusConfig.getPoolId());
                }
                // The element index i, not the pool id, selects the bonus range, so the i-th
                // bonus-panel element is measured against the i-th bonus range of the
                // TicketConfig.
                checkBonusNumberRanges (i, bonusConfig, ticketConfig);
                bonusConfigs.put(bonusConfig.getPoolId(), bonusConfig);
            }
            TicketPanelSetup panelSetup = new TicketPanelSetup(mainConfig, bonusConfigs);
            // Objects are added only after every panel has passed validation, so a failed parse
            // adds nothing to the content.
            content.add(panelSetup);
            content.add(Accessor.DEFAULT.createNumberHighlightProvider());
            content.add(new NumberMatrixLayoutManager());
            content.add(new DefaultTicketGenerators());
        } catch (SAXException saxE) {
            // The SAXException is logged with its cause, and the rethrown exception carries only a
            // generic message.
            Logger.getLogger(TicketPanelParser.class.getName()).log(Level.INFO, "Invalid Ticket Panel config", saxE);
            throw new UnsupportedLotteryException("Invalid Ticket Panel configuration.");
        }
    }

    /**
     * Reads the first panel-shape element below panelElement; a main panel always gets the pool id
     * "main", and a bonus panel takes its id from the pool attribute.
     */
    public TicketPanelConfig createPanelConfig(Element panelElement, boolean isMainPanel) throws SAXException,
            UnsupportedLotteryException {
        NodeList children = panelElement.getElementsByTagName(TicketPanelParser.TAG_PANEL_SHAPE);
        Element shape = (Element)children.item(0);
        int rowCount = getIntAttrValue(shape, TicketPanelParser.ATTR_ROWS);
        if (rowCount <= 0) {
            throw new SAXException("Invalid count of ticket panel rows: " + rowCount);
        }
        int colCount = getIntAttrValue(shape, TicketPanelParser.ATTR_COLS);
        if (colCount <= 0) {
            throw new SAXException("Invalid count of ticket panel columns: " + colCount);
        }
        String attrValue = shape.getAttribute(TicketPanelParser.ATTR_FIRST_NUMBER);
        TicketPanelConfig.FirstNumberPosition firstPos = TicketPanelConfig.FirstNumberPosition.fromString(attrValue);
        if (null == firstPos) {
            throw new SAXException("Invalid first number position value: " + attrValue);
        }
        attrValue = shape.getAttribute(TicketPanelParser.ATTR_ORDERING);
        TicketPanelConfig.Ordering ordering = TicketPanelConfig.Ordering.fromString(attrValue);
        if (null == ordering) {
            throw new SAXException("Invalid number ordering value: " + attrValue);
        }
        // Make shure we have a valid combination of ordering and first number
        // position:
        boolean isOrderingAndFirsPosValid =  true;
        // The ordering must run away from the corner that holds the first number, so each corner
        // allows two orderings; for example, bottomLeft accepts leftToRight and bottomToTop but
        // rejects rightToLeft and topToBottom.
        switch (firstPos) {
            case bottomLeft:
                switch (ordering) {
                    case rightToLeft:
                    case topToBottom:
                        isOrderingAndFirsPosValid = false;
                }
                break;
            case bottomRight:
                switch (ordering) {
                    case topToBottom:
                    case leftToRight:
                        isOrderingAndFirsPosValid = false;
                }
                break;
            case topLeft:
                switch (ordering) {
                    case rightToLeft:
                    case bottomToTop:
                        isOrderingAndFirsPosValid = false;
                }
                break;
            case topRight:
                switch (ordering) {
                    case leftToRight:
                    case bottomToTop:
                        isOrderingAndFirsPosValid = false;
                }
                break;
        }
        if (!isOrderingAndFirsPosValid) {
            throw new SAXException ("Invalid combination of attributes: " +
                    TicketPanelParser.ATTR_ORDERING + "=" + ordering.toString() + " and " +
                    TicketPanelParser.ATTR_FIRST_NUMBER + "=" + firstPos.toString());
        }
        // Read number offsets values
        children = panelElement.getElementsByTagName(TicketPanelParser.TAG_PANEL_OFFSET);
        int offsetCount = children.getLength();
        Map<Integer, Integer> offsets = new HashMap<>(offsetCount);
        // An offset number may be 0 but its value must be at least 1; if the same number appears
        // twice, the later value replaces the earlier one in the map.
        for (int i=0; i<offsetCount;i ++) {
            Element offset = (Element)children.item(i);
            int num = getIntAttrValue(offset, TicketPanelParser.ATTR_NUMBER);
            if (num < 0) {
                throw new SAXException("Invalid number in ticket panel offset: " + num);
            }
            int value = getIntAttrValue(offset, TicketPanelParser.ATTR_VALUE);
            if (value <= 0) {
                throw new SAXException("Invalid value in ticket panel offset: " + value);
            }
            offsets.put(num, value);
        }
        String poolId;
        if (isMainPanel) {
            poolId = "main"; // NOI18N
        } else {
            // The pool id is not checked here; parse compares it with the TicketConfig pools.
            poolId = panelElement.getAttribute(TicketPanelParser.ATTR_POOL);
        }
        return new TicketPanelConfig(rowCount, colCount, ordering, firstPos, offsets, poolId);
    }

    /**
     * A convenience method to parse an integer attribute value.
     *
     * @throws SAXException if the value is not a number
     */
    int getIntAttrValue (Element e, String attrName) throws SAXException {
        String strValue = e.getAttribute(attrName);
        try {
            // Surrounding whitespace or a non-numeric value makes parseInt fail, and the failure
            // is turned into a SAXException that names the tag and attribute.
            return Integer.parseInt(strValue);
        } catch (NumberFormatException nfE) {
            throw new SAXException("Cannot parse number from " + e.getTagName() + "::" +
                    attrName + ": " + strValue, nfE);
        }
    }

    /**
     * Checks if the main number ranges are compatible with number boxes layout.
     *
     * @throws UnsupportedLotteryException
     */
    void checkMainNumberRanges (TicketPanelConfig mainConfig, TicketConfig config) throws UnsupportedLotteryException{
        // Counts the boxes the main range needs: one per number from min to max inclusive, plus
        // the blank boxes that getNumberOffset reports before it. For example, numbers 1 to 49
        // with an offset of 2 reported for number 1 need 51 boxes, which a 7 by 7 grid of 49
        // cannot hold.
        int boxCount = 0;
        int min = config.getMinNumber();
        int max = config.getMaxNumber();
        for (int i=min; i<=max; i++) {
            boxCount ++; // each number will be hosted in a number box
            // Offsets recorded for numbers outside min to max are never queried, so they do not
            // use up grid space.
            boxCount += mainConfig.getNumberOffset(i); // some numbers are preceded by some number of blank boxes
        }
        if (boxCount > mainConfig.getRowCount() * mainConfig.getColumnCount()) {
            throw new UnsupportedLotteryException("There are not enough rows "
                    + "and columns in the main ticket panel to hold all number boxes.");
        }
    }

    /**
     * A convenience method to check if the number ranges declared for
     * bonus number pool will fit into the Bonus Panel layout.
     *
     * @throws UnsupportedLotteryException
     */
    void checkBonusNumberRanges(int bonusIndex, TicketPanelConfig bonusConfig, TicketConfig config) throws UnsupportedLotteryException {
        // Same box count as the main check, but the bonus range comes from bonusIndex, the element
        // position passed in by parse.
        int boxCount = 0;
        int min = config.getMinBonus(bonusIndex);
        int max = config.getMaxBonus(bonusIndex);
        for (int i=min; i<=max; i++) {
            boxCount ++; // each number will be hosted in a number box
            boxCount += bonusConfig.getNumberOffset(i); // some numbers are preceded by some number of blank boxes
        }
        if (boxCount > bonusConfig.getRowCount() * bonusConfig.getColumnCount()) {
            throw new UnsupportedLotteryException("There are not enough rows "
                    + "and columns in the bonus ticket panel to hold all bonus number boxes.");
        }
    }

    /**
     * The JVM creates the instance when Holder is first used, which happens on the first call to
     * create.
     */
    private static class Holder {
        private static final TicketPanelParser instance = new TicketPanelParser();
    }
}
