/*
 * Hooks the filtering module into the platform lifecycle. On restore it defers starting the filter
 * editor switch and reopening recent filter files until the window system is ready, registers
 * serialization names, runs another module's installer and the lottery startup, and adds exception
 * handlers from the default lookup to the root logger. On closing it closes the "Filter" window
 * group.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.LotteryConfig;
import com.cyleno.core.impl.LotteryStartup;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ui.FilterEditorSwitch;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.impl.ExceptionHandler;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.ModuleInstall;
import org.openide.util.Lookup;
import org.openide.windows.TopComponentGroup;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {

	public void restored() {
		WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

			@Override
			public void run() {
				new FilterEditorSwitch().start();
			}
		});

		WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

			@Override
			public void run() {
				FilterRegistry.getDefault().openRecentFiles();
			}
		});
		// Runs at once, unlike the two tasks above, which wait for the window system to be ready.
		setupSerialization();
		new com.cyleno.wn.Installer().restored();
		new LotteryStartup().run();
		// the exception dialog takes its "Report problem" button from the handlers of the root logger only
		for (Handler h : Lookup.getDefault().lookupAll(Handler.class)) {
			if (h instanceof ExceptionHandler) {
				Logger.getLogger("").addHandler(h);
			}
		}
	}

	@Override
	public boolean closing() {
		TopComponentGroup group = WindowManager.getDefault().findTopComponentGroup("Filter");
		// A missing group is only logged at FINER level, and closing still goes ahead with the
		// superclass result.
		if (null == group) {
			Logger.getLogger(FilterEditorSwitch.class.getName()).log(Level.FINER, "Filter tc group not found.");
		} else {
			group.close();
		}
		return super.closing();
	}
	
	public static void setupSerialization() {
		// Declared FilterSettings values are handled as DummyFilterSettings. Each alias fixes the
		// short name written for a class, so changing a string changes the stored format.
		Serialization.substitute(FilterSettings.class, DummyFilterSettings.class);
		Serialization.alias(GroupFilterSettings.class, "filterGroup");
		Serialization.alias(GroupFilterSettings.Properties.class, "filterFlags");
		Serialization.alias(ReferenceFilterSettings.class, "externalFilter");
		Serialization.alias(LotteryConfig.class, "lotteryConfig");
		Serialization.alias(DummyFilterSettings.class, "defaultFilter");
	}
}
