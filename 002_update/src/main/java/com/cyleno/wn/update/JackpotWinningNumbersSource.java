package com.cyleno.wn.update;

import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

/**
 * Source of a lottery that draws some numbers of 1..max, and possibly bonus
 * numbers from the same pool (e.g. 6 of 49 + 1 bonus number).
 */
public abstract class JackpotWinningNumbersSource extends AbstractWinningNumbersSource {

    /** Creates new JackpotWinningNumbersSource */
    public JackpotWinningNumbersSource(String id, String displayName, String origin) {
        super(id, displayName, origin);
    }

    /** @return the highest number; the lowest is 1 */
    protected abstract int getMaxNumber();

    /** @return the count of main numbers of a draw */
    protected abstract int getMainNumberCount();

    /** @return the count of bonus numbers of a draw, drawn from the main numbers */
    protected abstract int getBonusNumberCount();

    /** @return how the draws are dated */
    protected abstract DateType getDrawDateType();

    /** @return the days of the draws, a day once per draw on that day */
    protected abstract DayOfWeek[] getDrawDays();

    @Override
    public String checkLottery(WinningNumbersImpl wn) {
        String stated = getBonusNumberCount() > 0
                ? NbBundle.getMessage(JackpotWinningNumbersSource.class, "Lbl_JackpotNumbers", getMainNumberCount(), getMaxNumber(), getBonusNumberCount())
                : NbBundle.getMessage(JackpotWinningNumbersSource.class, "Lbl_Numbers", getMainNumberCount(), 1, getMaxNumber());
        String res = LotteryCheck.checkNumbers(wn.getDrawConfig(), getMainNumberCount(), 1, getMaxNumber(), true,
                getBonusNumberCount(), -1, stated);
        return null == res ? LotteryCheck.checkSchedule(wn, getDrawDateType(), getDrawDays()) : res;
    }
}
