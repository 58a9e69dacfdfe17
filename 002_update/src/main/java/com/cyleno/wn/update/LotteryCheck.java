package com.cyleno.wn.update;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.EnumMap;
import java.util.Map;

import org.openide.util.NbBundle;

/**
 * Compares the open lottery with what a source states about its lottery.
 * Each method returns null when they match, otherwise a message.
 */
final class LotteryCheck {

    private LotteryCheck() {
    }

    /**
     * Main numbers: count and range, one pool or one pool per position. Bonus
     * numbers: all drawn from the main pool (maxBonus &lt; 0) or all from one
     * separate pool of 1..maxBonus.
     */
    static String checkNumbers(TicketConfig config, int count, int min, int max, boolean singlePool,
            int bonusCount, int maxBonus, String stated) {
        boolean same = config.getMainNumberCount() == count && config.getMinNumber() == min
                && config.getMaxNumber() == max && config.isSingleMainPool() == singlePool
                && config.getBonusNumberCount() == bonusCount;
        for (int i = 0; same && i < bonusCount; i++) {
            boolean fromMain = TicketConfig.MAIN_POOL.equals(config.getBonusNumberPoolId(i));
            same = maxBonus < 0 ? fromMain : !fromMain && config.getMinBonus(i) == 1 && config.getMaxBonus(i) == maxBonus;
        }
        return same ? null : NbBundle.getMessage(LotteryCheck.class, "Err_Numbers", config.toString(), stated);
    }

    /** Date type and the draws of each day of the week. */
    static String checkSchedule(WinningNumbersImpl wn, DateType dateType, DayOfWeek[] drawDays) {
        DrawSchedule schedule = wn.getDrawSchedule();
        Map<DayOfWeek, Integer> counts = new EnumMap<DayOfWeek, Integer>(DayOfWeek.class);
        StringBuilder days = new StringBuilder();
        for (DayOfWeek day : drawDays) {
            Integer count = counts.get(day);
            counts.put(day, null == count ? 1 : count + 1);
            if (days.length() > 0) {
                days.append(", "); // NOI18N
            }
            days.append(day.toId());
        }
        boolean same = schedule.getDateType() == dateType;
        for (DayOfWeek day : DayOfWeek.values()) {
            int[] draws = schedule.getDrawsFor(day);
            Integer count = counts.get(day);
            if ((null == draws ? 0 : draws.length) != (null == count ? 0 : count)) {
                same = false;
            }
        }
        if (same) {
            return null;
        }
        return NbBundle.getMessage(LotteryCheck.class, "Err_DrawDays", days.toString(),
                NbBundle.getMessage(LotteryCheck.class, dateType == DateType.YearAndWeek ? "Lbl_ByWeek" : "Lbl_ByDay"));
    }
}
