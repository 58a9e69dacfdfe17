package com.cyleno.filtering.impl;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.List;

/**
 * Allows validating a draw filter change before it is accepted.
 *
 */
public interface CustomizerCallback {
	/**
	 * Checks the new set that is being created for additional constraints.
	 * 
	 * @param set proper filters in the set
	 * @param draws draws this set is applied to
	 *
	 * @return true if the set is acceptable, false otherwise
	 */
	boolean isDrawFilterChangeAllowed (DrawFilter set, List<Draw> draws);
}
