/*
 * Represents one filter provider as a leaf in the filter tree, wrapping the node of its file and
 * adding the provider to the lookup so that FilterList.getSelectedProvider can find it. The
 * display name comes from the provider unless the file has a string display-name attribute. When
 * the node is disabled it shows a greyed HTML name and a disabled icon, and it can't be copied,
 * offers no preferred action and drags as an empty transferable. Deletion is refused when the file
 * is marked read-only.
 */
package com.cyleno.filtering.impl;

import com.cyleno.filtering.api.FilterProvider;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.Action;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * A node of a filter list that stands for a {@link FilterProvider}. It can be
 * dragged into a filter designer. Providers that do not support the current
 * lottery are shown disabled.
 *
 */
class ProviderNode extends FilterNode {
	private final FilterProvider provider;
	private final ActionsFactory actionsFactory;
	private final boolean enabled;
	private String displayName;

	public ProviderNode(Node orig, FilterProvider provider, ActionsFactory actionsFactory, boolean enabled) {
		// Children.LEAF hides any children of the original node; the ProxyLookup keeps the
		// original lookup, where getFile finds the DataObject, and adds the provider.
		super(orig, Children.LEAF, new ProxyLookup(orig.getLookup(), Lookups.singleton(provider)));
		this.provider = provider;
		this.actionsFactory = actionsFactory;
		this.enabled = enabled;
		this.displayName = provider.getDisplayName();

		// getFile already works here because the super constructor has set the lookup.
		FileObject fo = getFile();
		if (null != fo) {
			Object name = fo.getAttribute(ActionsFactory.ATTR_DISPLAY_NAME);
			// Only a String attribute replaces the provider's name; any other value is ignored.
			if (name instanceof String) {
				displayName = (String) name;
			}
		}
	}

	/**
	 * @return true when the provider supports the current lottery
	 */
	boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String s) {
		String oldName = displayName;
		displayName = s;
		fireDisplayNameChange(oldName, displayName);
	}

	@Override
	public String getHtmlDisplayName() {
		if (enabled) {
			// Returning null lets the tree fall back to the plain display name.
			return null;
		}
		// The name is escaped so that a '<' isn't read as a tag; the '!' prefix asks the HTML
		// renderer for a UIManager colour.
		return "<font color='!controlShadow'>" + displayName.replace("<", "&lt;") + "</font>"; // NOI18N
	}

	@Override
	public String getShortDescription() {
		return provider.getShortDescription();
	}

	@Override
	public Image getIcon(int type) {
		Image icon = provider.getIcon();
		// The icon is read from the provider on every call, so refreshIcon is enough to show a
		// changed provider icon.
		return enabled ? icon : ImageUtilities.createDisabledImage(icon);
	}

	@Override
	public Image getOpenedIcon(int type) {
		return getIcon(type);
	}

	/**
	 * Lets the node show a changed icon, e.g. without the "new" badge.
	 */
	void refreshIcon() {
		fireIconChange();
	}

	@Override
	public boolean canRename() {
		return false;
	}

	@Override
	public boolean canCopy() {
		return enabled;
	}

	@Override
	public boolean canCut() {
		return false;
	}

	@Override
	public boolean canDestroy() {
		FileObject fo = getFile();
		// Only Boolean.TRUE blocks deletion; any other attribute value falls through to
		// FilterNode's own decision.
		if (null != fo && Boolean.TRUE.equals(fo.getAttribute(ActionsFactory.ATTR_READ_ONLY))) {
			return false;
		}
		return super.canDestroy();
	}

	@Override
	public Action[] getActions(boolean context) {
		return actionsFactory.createPopupActions(this);
	}

	@Override
	public Action getPreferredAction() {
		return enabled ? actionsFactory.getDefaultAction() : null;
	}

	@Override
	public Transferable clipboardCopy() throws IOException {
		return createTransferable();
	}

	@Override
	public Transferable drag() throws IOException {
		return createTransferable();
	}

	private Transferable createTransferable() {
		ExTransferable res = ExTransferable.create(ExTransferable.EMPTY);
		// A disabled node yields an empty transferable, so dragging or copying it carries no
		// provider.
		if (enabled) {
			res.put(new ExTransferable.Single(Utils.FILTER_PROVIDER_DATA_FLAVOR) {
				@Override
				protected Object getData() {
					return provider;
				}
			});
		}
		return res;
	}

	private FileObject getFile() {
		DataObject dob = getLookup().lookup(DataObject.class);
		return null == dob ? null : dob.getPrimaryFile();
	}
}
