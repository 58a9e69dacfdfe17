package com.cyleno.wn.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Conversion of draws. Converts draw from one {@code TicketConfig} to another.
 * Currently supports dropping of some bonus number positions.
 * See {@link #getDefault()} or {@link #create(boolean[])} for obtaining instance of the conversor.
 */
public abstract  class DrawConvertor {
	
	abstract TicketConfig getDrawConfig();
	
	/**
	 * Converts given list of draws to another format. Conversions uses given {@code TaskController}
	 * to provide cancelling facilities. 
	 * @param draws to be converted, cannot be {@code null}
	 * @param ctrl task controller for task controls, cannot be {@code null}. Cancellable.
	 * @return list of converted draws. The number of items in the result list can be same or less
	 * than in {@code draws} argument.
	 */
	public abstract List<Draw> convert(List<Draw> draws, TaskController ctrl);
	
	/**
	 * Provide description of the convertor instance for display.
	 * This method is used solely for descriptive and debugging purposes. It should not
	 * be used for persisted any non-transient state representation form state persistence etc.
	 * @return text description of the convertor instance
	 */
	abstract String describe();

	/**
	 * Instantiates convertor that represents no operation.
	 * Returns given draws unchanged.
	 * @return convertor instance with no conversion performed. Never {@code null}.
	 */
	public static DrawConvertor getDefault() {
		return NO_CONVERSION_CONVERTOR;
	}

	/**
	 * Creates instance of the convertor performing no conversion, if:
	 *  <ul>
	 *    <li>all fields in {@code bonusPositionsToKeep} are true</li>
	 *    <li>{@code null} value passed as argument: {@code bonusPositionsToKeep == null}</li>
	 *    <li>for default lottery conversion is not supported (see {@link #isConversionSupported(TicketConfig)})</li>
	 *  </ul>
	 *  In all remaining cases returns convertor instance performing specified conversion. 
	 * @param bonusPositionsToKeep defines which bonus positions to keep, may be {@code null}.
	 * If length of this parameter is less than required bonus positions count (see {@code DrawConfig}
	 * instance) # such bonus positions are implicitly set to {@code true}.
	 * @return convertor for converting draws as specified by {@code bonusPositionsToKeep}, could not be
	 * {@code null}.
	 * @see Draw
	 * @see Lottery
	 */
	static DrawConvertor create(boolean[] bonusPositionsToKeep) {
		TicketConfig defaultConfig = Lottery.getCurrent().getDrawConfig();

		if (null == bonusPositionsToKeep || !isConversionSupported(defaultConfig)) {
			return NO_CONVERSION_CONVERTOR;
		}
		else {

			// examine if there will not be any conversion at all
			boolean isConversion = false;
			for (boolean b : bonusPositionsToKeep) {
				if (!b) {
					
					// fine, there is some position to be converted
					isConversion = true;
					break;
				}
			}
			
			if (!isConversion) {
				return NO_CONVERSION_CONVERTOR; // all == true
			}
			
			// Make sure we've got enough bonus positions
			boolean[] tmp = new boolean[defaultConfig.getBonusNumberCount()];
			Arrays.fill(tmp, true);
			System.arraycopy(bonusPositionsToKeep, 0, tmp, 0, Math.min(tmp.length, bonusPositionsToKeep.length));
			return new BonusDrawConvertor(tmp);

		}
	}
	
	/**
	 * Checks if draw conversion is supported for given configuration. Does a basic check:
	 * <ul>
	 * <li>at least one bonus number</li>
	 * <li>bonus number from main number set</li>
	 * </ul>
	 * Can be less restrictive than it is required by the use case.
	 * @param config ticket config. for checking, cannot be {@code null}
	 * @return true if conversion is supported for given config, false otherwise 
	 */
	public static boolean isConversionSupported(final TicketConfig config) {
		
		if (config.getBonusNumberCount() < 1) {
			return false;
		}
		else {
			for (int i = 0; i < config.getBonusNumberCount(); i++) {
				String poolId = config.getBonusNumberPoolId(i);
				if ("main".equals(poolId)) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}
		
	}

	private static final DrawConvertor NO_CONVERSION_CONVERTOR = new DrawConvertor() {

		@Override
		TicketConfig getDrawConfig() {
			return WinningNumbersImpl.getInstance().getDrawConfig();
		}

		@Override
		public List<Draw> convert(final List<Draw> draws, final TaskController ctrl) {
			return draws;
		}

		@Override
		String describe() {
			return null;
		}
		
	};

}
