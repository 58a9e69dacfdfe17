package com.cyleno.core.api.wn;

import com.cyleno.core.api.ValidationResult;

/**
 * Checks draws against the rules of their draw config: the count of numbers,
 * numbers in the range of their pool, no repeated number within a pool, a
 * bonus number from the main pool not repeating a main number.
 */
public final class DrawValidator {

    DrawValidator() {
    }

    public boolean isValid(Draw d) {
        return validate(d).isValid();
    }

    public ValidationResult validate(Draw d) {
        return d.getFactory().getTicketValidator().validate(WinningNumbers.getTicket(d));
    }
}
