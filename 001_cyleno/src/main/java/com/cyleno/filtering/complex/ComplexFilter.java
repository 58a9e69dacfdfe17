package com.cyleno.filtering.complex;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.support.content.AbstractContent;

import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class ComplexFilter extends AbstractContent {

    /**
     * name of property of the ComplexFilter object that gets fired
     * when the filter-condition gets changed
     */
    public static final String PROP_FILTER_CONDITION = "complexFilterCondition";
    private final static String DEFAULT_FILTER_NAME = NbBundle.getMessage(ComplexFilter.class, "Default_Complex_Filter_Name");
    private final static String DEFAULT_FILTER_DESCRIPTION = NbBundle.getMessage(ComplexFilter.class, "Default_Complex_Filter_Description");
    private final GroupFilterSettings root;

    ComplexFilter() {
        this(DEFAULT_FILTER_NAME, DEFAULT_FILTER_DESCRIPTION, Lottery.getCurrent().getLookup().lookup(LotteryConfig.class), GroupFilterSettings.create(), false);
    }

    ComplexFilter(String name, String description, LotteryConfig config, GroupFilterSettings root, boolean readonly) {
        super(name, description, config, readonly);
        Parameters.notNull("root", root);        
        this.root = root;
        Accessor.DEFAULT.setDisplayName(root, name);
    }

    @Override
    protected void onDisplayNameChange() {
        Accessor.DEFAULT.setDisplayName(root, getDisplayName());
    }

    public GroupFilterSettings getRoot() {
        return root;
    }

    /**
     * Notifies the filter that its filter-condition has changed - this
     * will fire a property-change with name PROP_FILTER_CONDITION
     * if the filter is not read-only. If the filter <strong>is</strong>
     * read-only, an exception will be thrown.
     * @throws IllegalStateException in case the filter is readOnly
     */
    public void notifyFilterConditionChanged() {
        if (isReadonly()) {
            throw new IllegalStateException();
        }
        this.propSupport.firePropertyChange(PROP_FILTER_CONDITION, null, this);
    }

    @Override
    protected boolean isDefaultDescription(String text) {
        return DEFAULT_FILTER_DESCRIPTION.equals(text);
    }

    @Override
    protected boolean isDefaultDisplayName(String text) {
        return DEFAULT_FILTER_NAME.equals(text);
    }

    public static boolean isDefaultName(String text) {
        return DEFAULT_FILTER_NAME.equals(text);
    }
}
