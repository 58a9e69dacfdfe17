package com.cyleno.wn.ui;

import com.cyleno.core.api.wn.DrawDate;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The what-if draw date comes after every real draw date and is told apart from them.
 */
public class WhatIfTest {

    @Test
    public void whatIfDateSortsLastAndIsRecognized() {
        DrawDate real = new DrawDate() {
            public int compareTo(DrawDate o) {
                return o == this ? 0 : -1;
            }
        };
        assertTrue(WhatIf.DATE.compareTo(real) > 0);
        assertEquals(0, WhatIf.DATE.compareTo(WhatIf.DATE));
        assertTrue(WhatIf.isWhatIfDrawDate(WhatIf.DATE));
        assertFalse(WhatIf.isWhatIfDrawDate(real));
        assertFalse(WhatIf.isWhatIfDrawDate(null));
    }
}
