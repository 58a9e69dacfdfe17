package com.cyleno.filtering.impl;

import com.cyleno.core.api.TaskController;

/**
 * Progress of a task that runs ticket filters. The filter runners report
 * the processed and passed tickets of each batch and the errors they meet.
 * It is also the {@link TaskController} the filters find in their lookup.
 *
 */
public interface FilterProgress extends TaskController {

	/**
	 * Adds a processed batch to the counts.
	 *
	 * @param processed number of tickets that were filtered
	 * @param passed number of those tickets the filter accepted
	 */
	void increment(int processed, int passed);

	/**
	 * Reports an error that stopped a filter runner.
	 *
	 * @param error the error
	 */
	void report(Throwable error);
}
