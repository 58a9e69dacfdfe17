/*
 * Ties a file to one in-memory content object and publishes the content, this data object and,
 * when available, a Save As cookie through a proxy lookup. The constructor builds open, save and
 * save-as cookies that delegate to the subclass's registry and repository, then registers the
 * object with the registry. Property changes on the content mark the object modified, which adds
 * the save cookie; going back to unmodified removes it. Content is attached at most once, either
 * in the constructor for temp files or through assign, and is released by clear on invalidation,
 * disposal or deletion.
 */
package com.cyleno.ui.support.content;

import com.cyleno.core.api.Lottery;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.openide.cookies.OpenCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.loaders.SaveAsCapable;
import org.openide.nodes.Children;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.Parameters;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * This data object holds the correspondent content. It also contains a back reference
 * to the data object in its lookup to simplify recognizing of features associated
 * with containing data object.
 */
public abstract class ContentDataObject extends MultiDataObject {
	/**
	 * Null until the constructor or assign sets it; clear sets it back to null, and
	 * adjustNodeDisplayName then leaves the node unchanged.
	 */
	private AbstractContent content;
	/**
	 * Dynamic half of the lookup, holding the content, this object and the Save As cookie once it
	 * is offered.
	 */
	private final InstanceContent ic = new InstanceContent();
	private Lookup lkp;	
	/**
	 * Kept in a field so that clear can remove the same listener instance that was added.
	 */
	private final PropertyChangeListener contentListener;
	private final SaveCookie saveCookie;
	private final SaveAsCapable saveAsCookie;
	private final OpenCookie openCookie;
	
	/**
	 * Marks a file made by createNew; the constructor reads it, and the first switch to unmodified
	 * removes it.
	 */
	protected static final String ATTR_TEMP_FILE = "TempContentFile";
	
	public ContentDataObject (FileObject pf, MultiFileLoader loader) 
							throws DataObjectExistsException, IOException {
		super (pf, loader);
		CookieSet cookies = this.getCookieSet ();
		
		this.openCookie = new OpenCookie () {
			public void open () {
				ContentRegistry registry = ContentDataObject.this.getContentRegistry ();
                registry.open (ContentDataObject.this);
			}
		};
		cookies.add (openCookie);
		
		this.contentListener = new PropertyChangeListener () {
			public void propertyChange (PropertyChangeEvent evt) {
				ContentDataObject.this.contentChanged (evt);
			}
		};		
		this.saveCookie = new SaveCookie () {
			public void save () throws IOException {
				ContentDataObject.this.getContentRepository ().save (ContentDataObject.this);
			}
			@Override
			public String toString () {
				return ContentDataObject.this.getNodeDelegate ().getDisplayName ();
			}
		};

		this.saveAsCookie = new SaveAsCapable () {
			public void saveAs (FileObject folder, String name) throws IOException {
				ContentDataObject.this.getContentRepository ().saveAs (
					ContentDataObject.this, folder, name);
			}
		};		
		// Only files marked by createNew get fresh content here; any other file stays empty until
		// a subclass calls assign.
		if (Boolean.TRUE.equals (pf.getAttribute (ATTR_TEMP_FILE))) {
			// just created; create the initial content and listen to it
			this.content = this.createNewContent ();
			ic.add (this.content);
			this.content.addPropertyChangeListener (contentListener);
		}					
		// Back reference, so code holding only the lookup can reach this data object.
		ic.add(this);
		this.getContentRegistry ().add (this);
	}

	
	/**
	 * Creates an empty temp file with the given extension and returns its data object. If
	 * getTempDir returns null, File.createTempFile falls back to the system default temp
	 * directory.
	 */
	static DataObject createNew (String fileExtension) throws IOException {
		File tmpDir = getTempDir (); 
		
        File tmpFile = File.createTempFile ("tmp", fileExtension, tmpDir);
        
        tmpFile.deleteOnExit ();
        
        FileObject fo = FileUtil.toFileObject (tmpFile);
        if (null == fo) {
            throw new IOException ("Cannot find temporary file: " + tmpFile);
        }
        // Must be set before DataObject.find, because the constructor that find triggers reads
        // this attribute to decide whether to create new content.
        fo.setAttribute (ATTR_TEMP_FILE, Boolean.TRUE);
        
        DataObject dob = DataObject.find (fo);
        
        if (null == dob) {
            throw new IOException ("Cannot resolve temporary file: " + tmpFile);
        }
        
        return dob;		
	}
	
	protected Node createNodeDelegate() {
		final Node n = new ContentNode(this, Children.LEAF, this.getLookup());
        adjustNodeDisplayName (n);
        return n;
	}
	
    /**
     * Built lazily under this object's lock, so only one ProxyLookup is created. Cookies added to
     * or removed from the cookie set later still show through it.
     */
    public Lookup getLookup() {
    	synchronized(this) {
    		if(null == lkp) {
    			lkp = new ProxyLookup (new Lookup [] {
    					new AbstractLookup(ic),
    					getCookieSet().getLookup()});
    		}
    	}
    	return lkp;
    }	
	
    /**
     * Cookie sets change only when the flag actually flips. For example, going from true to false
     * on a temp file removes the save cookie, deletes the temp attribute and adds Save As.
     */
    public void setModified(boolean modif) {
    	boolean oldVal = this.isModified ();
        super.setModified(modif);
    	if (oldVal == modif) {
    		return;
    	}
        if (modif) {
            this.getCookieSet ().add (this.saveCookie);
        } else {
            this.getCookieSet ().remove (this.saveCookie);
            try {
            	// The attribute is gone after the first clear, so this branch runs only once per
            	// temp file.
            	if (null != this.getPrimaryFile ().getAttribute (ATTR_TEMP_FILE)) {
            		this.getPrimaryFile ().setAttribute (ATTR_TEMP_FILE, null);
            		ic.add (this.saveAsCookie);
            	}
            } catch (IOException ioE) {
                Logger.getLogger(ContentDataObject.class.getName()).log(Level.INFO,        		
                		"Cannot clear 'new file' flag.", ioE);
            } 
        }    	
    }
    
    /**
     * Only a change from valid to invalid releases the content through clear; repeated calls with
     * the same value do nothing.
     */
    public void setValid(boolean valid) throws PropertyVetoException {
    	boolean oldVal = this.isValid();
    	super.setValid(valid);
    	if (oldVal == valid) {
    		return;
    	}
    	if (! this.isValid()) {
    		this.clear ();
    	}
    }
    
    protected abstract ContentRegistry getContentRegistry ();
    
    protected abstract ContentRepository getContentRepository ();

    /**
     * Creates an appropriate initial version of the content 
     * for this data object to be used on the 1st save operation.
     * @return The newly created content.
     */
    protected abstract AbstractContent createNewContent ();     
	
    protected void dispose() {
        super.dispose();
        this.clear();
    }
    
    /**
     * One-shot: it throws IllegalStateException if content already exists, for example content
     * made in the constructor for a temp file. Null is also rejected.
     */
    protected final void assign (AbstractContent content) {
    	if (null != this.content) {
    		throw new IllegalStateException ();
    	}
    	Parameters.notNull ("content", content);
    	this.content = content;
    	ic.add(content);
    	ic.add (saveAsCookie);
    	content.addPropertyChangeListener(contentListener);
    	adjustNodeDisplayName(this.getNodeDelegate());    	
    }
    
    /**
     * Unregisters the object and detaches the listener, so later content events no longer mark it
     * modified. It then drops every cookie and the content itself.
     */
    protected final void clear () {
    	this.getContentRegistry ().remove (this);    	
    	if (null != this.content) {
    		ic.remove(this.content);
    		this.content.removePropertyChangeListener(contentListener);
    	}
    	this.getCookieSet ().remove (this.saveCookie);
    	this.getCookieSet ().remove (this.openCookie);
    	ic.remove (this.saveAsCookie);
    	this.content = null;
    	// The modified flag is reset only while the object is still valid.
    	if (this.isValid ()) {
    		this.setModified(false);
    	}    	
    }
    
    
    protected void handleDelete () throws IOException {
    	this.clear ();
        super.handleDelete();
    }

    
	/**
	 * Display name and description changes refresh the node and mark the object modified. Any
	 * other event marks it modified only if the subclass's isContentModificationEvent accepts it.
	 */
	private void contentChanged (PropertyChangeEvent evt) {
	    // update the node's display name and mark the data object modified
		if ("contentDisplayName".equals(evt.getPropertyName())) {
			adjustNodeDisplayName(this.getNodeDelegate());
            setModified(true);
		} else if ("contentDescription".equals(evt.getPropertyName())) {
			adjustNodeDisplayName(this.getNodeDelegate());
			setModified(true);
		} else if (this.isContentModificationEvent (evt)) {
			setModified(true);
		}
	}
	
	
	protected abstract boolean isContentModificationEvent (PropertyChangeEvent evt);
	
	/**
	 * The tooltip shows the file path while the content's description is still its default, and
	 * the description itself otherwise.
	 */
	private void adjustNodeDisplayName (Node n) {
		if (null == this.content) {
			return;
		}
		n.setDisplayName(this.content.getDisplayName());
		if (this.content.isDefaultDescription(this.content.getDescription())) {
			n.setShortDescription (this.getPrimaryFile().getPath());
		} else {
			n.setShortDescription (this.content.getDescription());
		}
	}
	
	
	/**
	 * Returns null when the lottery's tmp directory is missing or is not a directory.
	 */
	protected final static File getTempDir () {
	    File lotteryDir = Lottery.getCurrent ().getLotteryDir ();
	    File tempDir = new File (lotteryDir, "tmp");
	    if (tempDir.exists () && tempDir.isDirectory ()) {
	        return tempDir;
	    }
	    return null;	    
	}
	
    
	protected abstract Image getFileIcon ();

	
	/**
	 * Every icon type comes from the subclass's getFileIcon, and a null preferred action makes
	 * double-click do nothing.
	 */
	private class ContentNode extends DataNode {

		public ContentNode(DataObject obj, Children ch, Lookup lookup) {
			super(obj, ch, lookup);
		}

		public Image getIcon(int type) {
			return ContentDataObject.this.getFileIcon ();
		}
		
		// no default action on double-click
		public Action getPreferredAction () {
	        return null;
	    }
	}
	
}
