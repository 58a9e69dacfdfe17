/*
 * Stands in for a filter whose implementation is not recognized, so a tree containing one can
 * still be represented and shown. It always fails validation with the same error message, so
 * ComplexFilterValidator marks any filter containing it as invalid. Its filter creation delegates
 * to Utils.createRejectAllFilters with the requested count. Its customizer only shows a centered
 * explanatory label and has nothing to apply.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Utils;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class DummyFilterSettings extends FilterSettings {

    public DummyFilterSettings() {
        super(NbBundle.getMessage(DummyFilterSettings.class, "LBL_Unrecognized_Filter"), HelpCtx.DEFAULT_HELP);
    }

    @Override
    protected void initialize(TicketConfig config) {
        // nothing to do
    }

    @Override
    public String describe() {
        return NbBundle.getMessage(DummyFilterSettings.class, "Descr_UnrecognizedFilter");
    }

    @Override
    public void validate(FilterValidationResult fvr) {
        // Adds the error unconditionally, so validation of this node never passes.
        fvr.addError(NbBundle.getMessage(DummyFilterSettings.class, "Err_Unrecognized_filter_implementation"));
    }

    @Override
    public FilterCustomizer createCustomizer() {
        return new DummyFilterCustomizer(this);
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        return Utils.createRejectAllFilters(filterCount);
    }

    /**
     * Read-only editor panel holding a single label in the center of a BorderLayout.
     */
    private static class DummyFilterCustomizer extends FilterCustomizer<DummyFilterSettings, TicketFilter> {

        public DummyFilterCustomizer(DummyFilterSettings settings) {
            super(settings);
            setLayout(new BorderLayout());
            JLabel lbl = new JLabel(NbBundle.getMessage(DummyFilterSettings.class, "Msg_UnrecognizedFilterImpl"));
            lbl.setHorizontalAlignment(JLabel.CENTER);
            lbl.setVerticalAlignment(JLabel.CENTER);
            add(lbl, BorderLayout.CENTER);            
        }                

        @Override
        public void applyChanges() {
            // nothing can be applied for an unrecognized filter
        }

        @Override
        public void validate(FilterValidationResult fvr) {
            fvr.addError(NbBundle.getMessage(DummyFilterSettings.class, "Err_Unrecognized_filter_implementation"));
        }

        @Override
        public TicketFilter[] createFilters(int filterCount) {
            return Utils.createRejectAllFilters(filterCount);
        }
    }

}
