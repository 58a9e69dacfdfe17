package com.cyleno.wn.ui;

import com.cyleno.core.api.wn.DrawDate;

/**
 * The date of the 'What if...' draw: a draw that has not taken place, made
 * from the numbers the user types in the What-if toolbar.
 */
final class WhatIf {

    /**
     * The date all 'What if...' draws share. It comes after every real draw date.
     */
    static final DrawDate DATE = new DrawDate() {
        public int compareTo(DrawDate o) {
            return this == o ? 0 : 1;
        }
    };

    private WhatIf() {
    }

    /**
     * @return true if the date is the date of a 'What if...' draw
     */
    static boolean isWhatIfDrawDate(DrawDate date) {
        return DATE == date;
    }
}
