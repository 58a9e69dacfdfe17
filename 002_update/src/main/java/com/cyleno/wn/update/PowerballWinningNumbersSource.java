package com.cyleno.wn.update;

import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

/**
 * Source of a lottery that draws some numbers of 1..max and bonus numbers
 * from a separate pool of 1..maxBonus (e.g. 5 of 69 + 1 of 26).
 */
public abstract class PowerballWinningNumbersSource extends AbstractWinningNumbersSource {

    /** Creates new PowerballWinningNumbersSource */
    public PowerballWinningNumbersSource(String id, String displayName, String origin) {
        super(id, displayName, origin);
    }

    /** @return the highest main number; the lowest is 1 */
    protected abstract int getMaxNumber();

    /** @return the count of main numbers of a draw */
    protected abstract int getMainNumberCount();

    /** @return the count of bonus numbers of a draw, drawn from the bonus pool */
    protected abstract int getBonusNumberCount();

    /** @return the highest bonus number; the lowest is 1 */
    protected abstract int getMaxBonus();

    /** @return how the draws are dated */
    protected abstract DateType getDrawDateType();

    /** @return the days of the draws, a day once per draw on that day */
    protected abstract DayOfWeek[] getDrawDays();

    @Override
    public String checkLottery(WinningNumbersImpl wn) {
        String stated = NbBundle.getMessage(PowerballWinningNumbersSource.class, "Lbl_PowerballNumbers",
                getMainNumberCount(), getMaxNumber(), getBonusNumberCount(), getMaxBonus());
        String res = LotteryCheck.checkNumbers(wn.getDrawConfig(), getMainNumberCount(), 1, getMaxNumber(), true,
                getBonusNumberCount(), getMaxBonus(), stated);
        return null == res ? LotteryCheck.checkSchedule(wn, getDrawDateType(), getDrawDays()) : res;
    }
}
