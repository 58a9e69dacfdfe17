package com.cyleno.filtering.impl;

import com.cyleno.filtering.api.FilterProvider;

/**
 * Decides which filter providers a filter list shows. It is put into the
 * lookup of the category nodes.
 *
 */
public interface FilterProviderFilter {

	/**
	 * @param provider a filter provider of the list
	 * @return true when the provider should be shown
	 */
	boolean accept(FilterProvider provider);
}
