/*
 * A user-facing exception whose message comes from the bundle key Exception_ContentNotCompatible,
 * with the content name filled in as the message argument.
 */
package com.cyleno.ui.support.content;

import com.cyleno.core.api.LotteryConfig;
import com.cyleno.ui.support.UserException;

import org.openide.util.NbBundle;

/**
 * Signals about incompatibility between the current content 
 * and lottery.
 */

public class ContentCompatibilityException extends UserException {

	public ContentCompatibilityException(String contentName, LotteryConfig config) {
		super(NbBundle.getMessage (ContentCompatibilityException.class,
			"Exception_ContentNotCompatible", contentName));
	}
}
