/*
 * Lets the generic open-file support recognise filter files, using the default FilterRepository's
 * file filter and icon badge.
 */
package com.cyleno.filtering.complex;

import com.cyleno.ui.openfile.OpenFileSupport;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

/**
 * @see com.cyleno.ui.openfile.OpenFileSupport
 */
public class OpenFileSupportImpl extends OpenFileSupport {

	@Override
	public FileFilter getFileFilter() {
		return FilterRepository.getDefault().getFileFilter();
	}

	@Override
	public Icon getIconBadgeFor(File file) {
		// Directories get no badge, nor do files the filter rejects; both yield null.
		if (!file.isDirectory() && getFileFilter().accept(file)) {
			return FilterRepository.getDefault().getIconBadge();
		}
		return null;
	}
}
