package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.filtering.api.DefaultFilterSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Default settings of the filters of the current lottery. The defaults with a
 * given id are kept in the lottery preferences, node
 * <code>filterDefaults/&lt;id&gt;</code>: each key is a property number and
 * its value the selected rows, separated by commas.
 *
 */
final class DefaultSettingsManager {
	static final String NODE_DEFAULTS = "filterDefaults"; // NOI18N

	private static final DefaultSettingsManager INSTANCE = new DefaultSettingsManager();

	private DefaultSettingsManager() {
	}

	static DefaultSettingsManager getDefault() {
		return INSTANCE;
	}

	/**
	 * Finds the default settings with the given id.
	 *
	 * @param id id of the defaults
	 * @return the defaults or null when the lottery has none with this id
	 */
	DefaultFilterSettings find(String id) {
		Lottery lottery = Lottery.getCurrent();
		if (null == lottery) {
			return null;
		}
		try {
			Preferences root = lottery.getPreferences();
			if (!root.nodeExists(NODE_DEFAULTS) || !root.node(NODE_DEFAULTS).nodeExists(id)) {
				return null;
			}
			Preferences prefs = root.node(NODE_DEFAULTS).node(id);
			Map<Integer, int[]> rows = new HashMap<Integer, int[]>();
			for (String key : prefs.keys()) {
				String[] values = prefs.get(key, "").trim().split("\\s*,\\s*"); // NOI18N
				int count = values.length == 1 && values[0].isEmpty() ? 0 : values.length;
				int[] selection = new int[count];
				for (int i = 0; i < count; i++) {
					selection[i] = Integer.parseInt(values[i]);
				}
				rows.put(Integer.valueOf(key), selection);
			}
			return Accessor.DEFAULT.createDefaultFilterSettings(rows);
		} catch (BackingStoreException | NumberFormatException ex) {
			Logger.getLogger(DefaultSettingsManager.class.getName()).log(Level.INFO,
					"Cannot read default filter settings " + id, ex); // NOI18N
			return null;
		}
	}
}
