package com.cyleno.wn.update;

import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

/**
 * Source of a pick-X lottery: a digit 0..max for each of X positions, order
 * matters and digits may repeat (e.g. Pick 3).
 */
public abstract class PickXWinningNumbersSource extends AbstractWinningNumbersSource {

    /** Creates new PickXWinningNumbersSource */
    public PickXWinningNumbersSource(String id, String displayName, String origin) {
        super(id, displayName, origin);
    }

    /** @return the highest digit; the lowest is 0 */
    protected abstract int getMaxNumber();

    /** @return the count of positions (digits) of a draw */
    protected abstract int getMainNumberCount();

    /** @return how the draws are dated */
    protected abstract DateType getDrawDateType();

    /** @return the days of the draws, a day once per draw on that day */
    protected abstract DayOfWeek[] getDrawDays();

    @Override
    public String checkLottery(WinningNumbersImpl wn) {
        String stated = NbBundle.getMessage(PickXWinningNumbersSource.class, "Lbl_PickXNumbers", getMainNumberCount(), getMaxNumber());
        String res = LotteryCheck.checkNumbers(wn.getDrawConfig(), getMainNumberCount(), 0, getMaxNumber(), false, 0, -1, stated);
        return null == res ? LotteryCheck.checkSchedule(wn, getDrawDateType(), getDrawDays()) : res;
    }
}
