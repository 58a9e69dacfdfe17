/*
 * Wraps a folder node of the filter tree so it shows a stored display name, offers the popup menu
 * built by ActionsFactory and lists only selected children. Its lookup joins the wrapped node's
 * lookup with a private InstanceContent holding the actions factory and a FilterProviderFilter.
 * getActions and the nested children object read those back from the lookup. CategoryChildren
 * turns each wrapped child into a nested CategoryNode for a folder or a ProviderNode for a filter
 * provider. Empty folders and unsupported providers are hidden unless acceptAll is set, and
 * providers the FilterProviderFilter refuses are always hidden.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.complex.ReferenceFilterProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * A node that wraps a data folder node adding popup menu and display name handling.
 *
 */
class CategoryNode extends FilterNode {
	private String displayName;
	
	/**
	 * Creates an instance of CategoryNode.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public CategoryNode (Node orig, TicketConfig config, ActionsFactory actionsFactory, boolean acceptAll, FilterProviderFilter filter) {
		// The InstanceContent is made here so one object can go into the lookup handed to the
		// superclass and be filled after the superclass constructor has run.
		this(orig, config, actionsFactory, acceptAll, filter, new InstanceContent());
	}
	
	private CategoryNode (Node orig, TicketConfig config, ActionsFactory actionsFactory, boolean acceptAll, FilterProviderFilter filter, InstanceContent ic) {
		super (orig, 
			new CategoryChildren (orig, config, actionsFactory, acceptAll),
        new ProxyLookup(
          orig.getLookup(),
				  new AbstractLookup(ic)
			    )
		);
		
		// A String stored in the display name attribute of the folder's file replaces the wrapped
		// node's name; any other value type is ignored.
		this.displayName = orig.getDisplayName();
		
		DataObject dob = orig.getLookup().lookup (DataObject.class);
		
		if (null != dob) {
			FileObject fo = dob.getPrimaryFile();
			if (null != fo) {
				Object name = fo.getAttribute (ActionsFactory.ATTR_DISPLAY_NAME); //NOI18N
				if (name instanceof String) {
					displayName = name.toString();
				}
			}
		}
		
		ic.add(actionsFactory);
		ic.add(filter);
	}
	
	/**
	 * Returns display name. The name is either taken from attributes 
	 * (see also {@link #setDisplayName}) or the original display name is used.
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Renames the category and 
	 * fires PROP_DISPLAY_NAME property change.
	 */
	@Override
	public void setDisplayName (String s) {
		// Only the in-memory name changes; storing it is up to the caller, as RenameAction does by
		// writing the attribute.
		final String oldName = displayName;
		displayName = s;
		fireDisplayNameChange(oldName, displayName);
	}
	
	/**
	 * @return false
	 */
	@Override
	public boolean canRename () {
		// Built-in renaming is off; the popup's rename entry changes only the display name
		// instead.
		return false;
	}
	
	@Override
	public Action[] getActions (boolean b) {
		// The factory comes from this node's own lookup; without one the wrapped node's actions
		// are used.
		ActionsFactory af = getLookup().lookup(ActionsFactory.class);
		if (null != af) {
			return af.createPopupActions(this);
		}
		else {
			return super.getActions(b);
		}
	}
	
	/**
	 * Compares this node with another one. The nodes are equal if they 
	 * have equal DataObjects.
	 * @return boolean
	 */
	@Override
	public boolean equals(Object o) {
		// Equality rests on the data objects in the lookups, so this node equals the node it
		// wraps; hashCode uses the same data object to stay consistent.
		if (!(o instanceof Node)) return false;
		
		Node other = (Node) o;
		
		DataObject myDob = getLookup().lookup(DataObject.class);
		DataObject otherDob = other.getLookup().lookup(DataObject.class);
		
		if (null == otherDob) {
			return false;
		}
		else {
			return myDob.equals(otherDob);
		}
	}
	
	/**
	 * @return hashcode of the wrapped data object 
	 */
	@Override
	public int hashCode() {
		DataObject myDob = getLookup().lookup(DataObject.class);
		return myDob.hashCode();
	}
	
	private static class CategoryChildren extends FilterNode.Children {
		private final TicketConfig config;
		private final ActionsFactory actions;
		private final boolean acceptAll;
		private static final Node[] EMPTY = new Node[0];
		
		public CategoryChildren (Node orig, TicketConfig config, ActionsFactory actionsFactory, boolean acceptAll) {
			super (orig);

			this.config = config;
			this.actions = actionsFactory;
			this.acceptAll = acceptAll;
		}
		
		/**
		 * Creates a {@link CategoryNode} node or {@link ProviderNode} 
		 * for a {@link DataFolder} node or {@link FilterProvider} node 
		 * respectively.
		 */
		@Override
		protected Node[] createNodes (Node n) {
			Node res = null;
			
			Lookup lkp = n.getLookup();
			DataFolder df = lkp.lookup(DataFolder.class);
			
			if (null != df) {
				if (acceptAll || hasDisplayableChildren(df)) {
					// The nested category gets this node's FilterProviderFilter, so one filter
					// applies to the whole subtree.
					res = new CategoryNode (n, config, actions, acceptAll,
						getNode().getLookup().lookup(FilterProviderFilter.class)
					);
				}
			}
			else {
				FilterProvider fp = getProviderFromNode (n);
				
				if(null != fp) {
					// Providers whose class name contains this text never get a node, even when
					// acceptAll is set.
					if (fp.getClass().getName().contains("pusha.colrow")) {
						res = null;
					}
					else {
						// The enabled flag is the support check against the config; with acceptAll
						// false, providers failing it from instance files were already dropped.
						res = new ProviderNode (n, fp, actions, isValidProvider(fp));
					}
				}
			}
			
			// A hidden child maps to an empty array, not null.
			return null == res ? EMPTY : new Node[] {res};
		}
		
		private FilterProvider getProviderFromNode(Node n) {
			// Providers come either from instance files through InstanceCookie.Of or from shadow
			// links wrapped by ReferenceFilterProvider; anything else yields null.
			InstanceCookie.Of cookie = n.getCookie (InstanceCookie.Of.class);
			
			if (null != cookie) {
				if (cookie.instanceOf (FilterProvider.class)) {
					try {
						// The provider is created before the checks, so hidden ones are
						// instantiated too; creation errors are logged at INFO and the child is
						// skipped.
						final FilterProvider provider = (FilterProvider) cookie.instanceCreate();
						
						if (!acceptAll && !isValidProvider(provider)) return null;
						
						FilterProviderFilter filter = 
								getNode().getLookup().lookup(FilterProviderFilter.class);
						
						if (null != filter && !filter.accept(provider)) return null;
						
						return provider;
					}
					catch (IOException ioE) {
						Logger.getLogger (CategoryNode.class.getName())
							.log (Level.INFO, "Cannot create filter from " + n.getDisplayName(), ioE);
						return null;
					}
					catch (ClassNotFoundException cnfE) {
						Logger.getLogger (CategoryNode.class.getName())
							.log (Level.INFO, "Cannot create filter from " + n.getDisplayName(), cnfE);
						return null;
					}
				}
			}
			else {
				final DataObject dob = n.getLookup().lookup(DataObject.class);
				
				if (dob instanceof DataShadow) {
					DataObject orig = ((DataShadow) dob).getOriginal();
					FileObject file = orig.getPrimaryFile();
					// A shadow with an invalid or unreadable original is skipped; this path
					// applies only the FilterProviderFilter, not the support check.
					if(file.isValid() && file.canRead()) {
						FilterProvider provider = ReferenceFilterProvider.create(dob);
						
						FilterProviderFilter filter =
								getNode().getLookup().lookup(FilterProviderFilter.class);
						
						if(null == filter || filter.accept(provider)) 
							return provider;
					}
				}
			}
			
			return null;
		}
		
		private boolean isValidProvider (FilterProvider provider) {
			return null == provider ? false : provider.isSupported(config);
		}

		private boolean hasDisplayableChildren (DataFolder df) {
			if (df == null) return false;

			DataObject [] children = df.getChildren();
			FileObject folder = df.getPrimaryFile();
			
			// A folder made through the new category action counts as displayable even when empty.
			if (Boolean.TRUE.equals(folder.getAttribute("userCreated"))) return true; //NOI18N
			
			// The search stops at the first subfolder with displayable content or the first file
			// yielding an accepted provider; a folder holding only an empty, unmarked subfolder
			// returns false.
			for (DataObject dob : children) {
				if (dob.getPrimaryFile().isFolder()) {
					if(hasDisplayableChildren(DataFolder.findFolder(dob.getPrimaryFile()))) {
						return true;
					}
				}
				else {
					Node n = dob.getNodeDelegate();
					if(null != (getProviderFromNode(n))) 
						return true;
				}
			}

			return false;
		}
	}
}
