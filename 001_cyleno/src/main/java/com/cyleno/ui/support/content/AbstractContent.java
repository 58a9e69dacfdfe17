package com.cyleno.ui.support.content;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.Parameters;

/**
 * The base class for content classes. Content defines an exact set of data
 * from a correspondent data object.
 */

public abstract class AbstractContent {
	public static final String PROP_DISPLAY_NAME = "contentDisplayName";
	public static final String PROP_DESCRIPTION = "contentDescription";
	public static final String PROP_READ_ONLY = "contentReadOnly";

    private String displayName;
    private String description;
    private final LotteryConfig config;
    private boolean readonly;
    /**
     * Count of outstanding lockEditing calls. It is read and written only under the propSupport
     * monitor.
     */
    private int editingLocks = 0;

    /**
     * Also serves as the lock for readonly and editingLocks.
     */
    protected final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

    protected AbstractContent(String name,
    							String description,
    							LotteryConfig config,
    							boolean readonly) {
		// The name must not be empty, but the description may be empty as long as it is not null.
		Parameters.notEmpty("name", name);
		Parameters.notNull("description", description);
		Parameters.notNull("config", config);
		this.displayName = name;
		this.description = description;
    	this.config = config;
    	this.readonly = readonly;
    }

    /**
     * Gets the config associated with this content.
     *
     * @return Content config
    */
    public final LotteryConfig getConfig () {
    	return this.config;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
    

    public final void setDisplayName(String displayName) {
    	// The read-only check comes before argument validation, so a locked content rejects even
    	// an invalid name with IllegalStateException.
    	if (this.isReadonly()) {
    		throw new IllegalStateException("Content is read-only.");
    	}
		Parameters.notEmpty("displayName", displayName);
    	String old = this.displayName;
        this.displayName = displayName;
        // Runs after the field is updated, so subclasses already see the new name.
        onDisplayNameChange();
        propSupport.firePropertyChange(PROP_DISPLAY_NAME, old, displayName);
    }


    /**
     * Called within <code>setDisplayName()</code> method before firing
     * the property change.
     */
    protected abstract void onDisplayNameChange();


    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
    	if (this.isReadonly()) {
    		throw new IllegalStateException("Content is read-only.");
    	}
		Parameters.notNull("description", description);
    	String old = this.description;
        this.description = description;
        propSupport.firePropertyChange(PROP_DESCRIPTION, old, description);
    }
    
    
    public final boolean isReadonly () {
    	synchronized (this.propSupport) {
    		// Content counts as read-only when it is flagged read-only or holds at least one
    		// editing lock.
    		return this.readonly || this.editingLocks > 0;
    	}
    }

    /**
     * Fires no PROP_READ_ONLY event; only lockEditing and unlockEditing notify listeners.
     */
    void setReadonly (boolean readonly) {
    	synchronized (this.propSupport) {
    		this.readonly = readonly;
    	}    	
    }

    /**
     * Locks editing of this content. This is second level 
     * of the editing, after readonly-status. Locks are counted;
     * editing is unlocked once every lock has been released by
     * <code>unlockEditing()</code>.
     */
	public final void lockEditing () {
    	boolean wasEnabled = true;
    	synchronized (this.propSupport) {
    		// Holds the read-only state before the change. The call re-enters the monitor, which
    		// Java allows.
    		wasEnabled = this.isReadonly ();
    		this.editingLocks++;
    	}
	    // Fired outside the monitor. PropertyChangeSupport skips equal values, so listeners hear
	    // only an actual change of read-only state, such as the first lock.
	    propSupport.firePropertyChange(PROP_READ_ONLY, wasEnabled, this.isReadonly ());	    	    	
	}

	/**
	 * Unlocks locked editing.
     */
	public final void unlockEditing () {
    	boolean wasEnabled = true;
    	synchronized (this.propSupport) {
    		wasEnabled = this.isReadonly ();
    		this.editingLocks--;
    		// Extra unlock calls cannot drive the count below zero.
    		this.editingLocks = Math.max (0, this.editingLocks);
    	}
	    propSupport.firePropertyChange(PROP_READ_ONLY, wasEnabled, this.isReadonly ());
	}

	
	public final void addPropertyChangeListener(PropertyChangeListener l) {
    	propSupport.addPropertyChangeListener(l);
    }

    public final void removePropertyChangeListener(PropertyChangeListener l) {
    	propSupport.removePropertyChangeListener(l);
    }

	
	 /**
     * Checks compatibility of the current content with current lottery.
     *
     * @return <code>true</code> if the config of the content is fully compatible,
     * in all possible dimensions, with the config of the current lottery;
     * <code>false</code> - otherwise.
    */
    public final boolean isFullyCompatibleWithCurrentLottery() {
    	LotteryConfig cfg = Lottery.getCurrent().getLookup().lookup(LotteryConfig.class);
    	// The current lottery is expected to always expose a LotteryConfig.
    	assert null != cfg;
    	return cfg.isEqualTo(this.getConfig());
    }

    /**
     * Tells whether the <code>displayName</code> is the default name.
     * 
     * @param displayName A display name to check.
     * @return <code>true</code> if the passed name is the default one,
     * <code>false</code> - otherwise.
     */
    protected abstract boolean isDefaultDisplayName(String displayName);


    /**
     * Tells whether the <code>description</code> is the default description.
     * 
     * @param description The description to check.
     * @return <code>true</code> if the passed description is the default 
     * one, <code>false</code> - otherwise.
     */
    protected abstract boolean isDefaultDescription(String description); 
}
