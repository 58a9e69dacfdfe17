/*
 * Validates a complex filter tree once, at construction, walking depth first from the root group
 * through active sub-filters only. It records the first error found, or otherwise the first
 * warning, in the inherited ContentValidator state.
 */
package com.cyleno.filtering.complex;

import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.support.content.ContentValidator;

import org.openide.util.Parameters;

public class ComplexFilterValidator extends ContentValidator<FilterSettings> {

    public ComplexFilterValidator(ComplexFilter filter) {
        Parameters.notNull("filter", filter);
        this.validate(filter.getRoot());
    }    

    @SuppressWarnings("unchecked")
    private void validate(FilterSettings filter) {
        FilterValidationResult fvr = Accessor.DEFAULT.createFilterValidationResult();
        filter.validate(fvr);
        // An error on a group returns before any of its children are visited.
        if (fvr.isError()) {
            setError(Accessor.DEFAULT.getFirstErrorMessage(fvr), filter);
            return;
        }
        // The isWarning check keeps the earliest warning in traversal order, so later warnings
        // never overwrite it.
        if (fvr.isWarning() && !isWarning()) {
            setWarning(Accessor.DEFAULT.getFirstWarningMessage(fvr), filter);
        }
        if (filter instanceof GroupFilterSettings) {
            for (FilterSettings child : ((GroupFilterSettings) filter).getActiveFilters()) {
                validate(child);
                // Stops scanning the remaining siblings once any descendant has reported an error.
                if (isError()) {
                    break;
                }
            }
        }
    }
}
