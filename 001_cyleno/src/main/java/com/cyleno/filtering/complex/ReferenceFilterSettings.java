/*
 * Wraps a complex filter stored in a separate file and refers to it by a path kept relative to a
 * parent folder where possible. `load` finds and loads that file and records failures as bits in
 * `flags`; `validate` later turns those bits into errors or warnings. A listener on the loaded
 * data object drops it and sets the not-found bit when the object stops being valid. Validation
 * also walks nested references to detect cycles and folds the referenced tree's own results into
 * one summary per filter.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.support.content.ContentCompatibilityException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class ReferenceFilterSettings extends FilterSettings {

  private String fileName;
  /**
   * Defaults to the current lottery directory, normalized and converted to a FileObject; `load`
   * and `setParentFolder` replace it, and relative file names are computed against it.
   */
  private transient FileObject parentFolder = FileUtil.toFileObject(FileUtil.normalizeFile(Lottery.getCurrent().getLotteryDir()));
  private transient DataObject dob;
  /** encodes file not found, not compatible, loading failed and not fully compatible with the current lottery **/
  private transient int flags = 0;
  /**
   * Bit values combined in `flags`; each one selects a distinct message in `validate`.
   */
  private static final int FLAG_FILE_NOT_FOUND = 0x1;
  private static final int FLAG_NOT_COMPATIBLE = 0x2;
  private static final int FLAG_LOADING_FAILED = 0x4;
  private static final int FLAG_NOT_FULLY_COMPATIBLE = 0x8;
  /**
   * Created once and reused, so `setDataObject` can remove the very instance it added earlier.
   */
  private transient PropertyChangeListener deletionListener;

  public ReferenceFilterSettings() {
    super(NbBundle.getMessage(ReferenceFilterSettings.class, "LBL_Filter_Reference"),
          new HelpCtx(ReferenceFilterProvider.class));
  }

  /**
   * Used when the data object is already known, so the file name is derived from it instead of
   * being resolved later by `load`.
   */
  ReferenceFilterSettings(DataObject dob) {
    super(NbBundle.getMessage(ReferenceFilterSettings.class, "LBL_Filter_Reference"),
          new HelpCtx(ReferenceFilterProvider.class));
    Parameters.notNull("dob", dob);
    this.dob = dob;
    fileName = dob.getPrimaryFile().getPath();
    makeFileNameRelative();
    dob.addPropertyChangeListener(getDeletionListener());
  }

  /**
   * Nothing to initialize, because every setting comes from the referenced file.
   */
  @Override
  protected void initialize(TicketConfig config) {
  }

  @Override
  public String describe() {
    // Falls back to the file name when nothing is loaded or the referenced filter still has its
    // default description.
    if (null == getComplexFilter() || getComplexFilter().isDefaultDescription(getComplexFilter().getDescription())) {
      return fileName;
    } else {
      return getComplexFilter().getDescription();
    }
  }

  @Override
  public void validate(FilterValidationResult fvr) {
    // Checks run in a fixed order and stop at the first problem. Not-fully-compatible is only a
    // warning, so validation still continues into the referenced tree.
    if (null == fileName) {
      fvr.addWarning(NbBundle.getMessage(ReferenceFilterSettings.class, "Warn_NoFileSelected"));
      return;
    }

    if ((flags & FLAG_FILE_NOT_FOUND) > 0) {
      fvr.addError(NbBundle.getMessage(ReferenceFilterSettings.class, "Warn_FileNotFound", fileName));
      return;
    }

    if ((flags & FLAG_LOADING_FAILED) > 0) {
      fvr.addError(NbBundle.getMessage(ReferenceFilterSettings.class, "Err_LoadingFailed"));
      return;
    }

    if ((flags & FLAG_NOT_COMPATIBLE) > 0) {
      fvr.addError(NbBundle.getMessage(ReferenceFilterSettings.class, "Err_FilterNotCompatible"));
      return;
    }

    if (!checkReferences(fvr)) {
      return;
    }

    if (null == getComplexFilter()) {
      return;
    }

    if ((flags & FLAG_NOT_FULLY_COMPATIBLE) > 0) {
      fvr.addWarning(NbBundle.getMessage(ReferenceFilterSettings.class, "Warn_FilterNotFullyCompatible"));
    }
    validate(getComplexFilter().getRoot(), fvr);
  }

  /**
   * Validates each filter into a fresh result, then reports only a summary to `master`. Each
   * filter with errors adds one error and stops descent into its children. A warning is added only
   * if `master` has none yet. Groups recurse into their active filters only.
   */
  static void validate(FilterSettings filter, FilterValidationResult master) {
    FilterValidationResult fvr = Accessor.DEFAULT.createFilterValidationResult();
    filter.validate(fvr);

    if (!fvr.isValid()) {
      master.invalidate();
    }

    if (fvr.isError()) {
      master.addError(NbBundle.getMessage(ReferenceFilterSettings.class, "Err_ErrorsInReferencedFilter"));
      return;
    }

    if (fvr.isWarning() && !master.isWarning()) {
      master.addWarning(NbBundle.getMessage(ReferenceFilterSettings.class, "Warn_WarningsInReferencesFilter"));
    }

    if (filter instanceof GroupFilterSettings) {
      GroupFilterSettings group = (GroupFilterSettings) filter;
      for (FilterSettings fs : group.getActiveFilters()) {
        validate(fs, master);
      }
    }
  }

  /**
   * Maps each file on the current reference path to the depth at which it was entered, with the
   * top file at depth 0.
   */
  boolean checkReferences(FilterValidationResult fvr) {
    ComplexFilter cf = dob.getLookup().lookup(ComplexFilter.class);
    if (null == cf) {
      return true;
    }

    Map<FileObject, Integer> instances = new HashMap<>(100);
    instances.put(dob.getPrimaryFile(), 0);
    return checkReferences(fvr, cf.getRoot(), instances, 0);
  }

  private boolean checkReferences(FilterValidationResult fvr, GroupFilterSettings group, Map<FileObject, Integer> instances, int level) {
    for (FilterSettings fs : group.getActiveFilters()) {
      if (fs instanceof GroupFilterSettings) {
        // Nested groups keep the same level; only following a reference increases the depth.
        if (!checkReferences(fvr, (GroupFilterSettings) fs, instances, level)) {
          return false;
        }
      } else if (fs instanceof ReferenceFilterSettings) {
        ReferenceFilterSettings ref = (ReferenceFilterSettings) fs;
        DataObject nestedDob = ref.getDataObject();
        if (null == nestedDob) {
          continue;
        }
        // Example: A at 0 references B, stored at 1, and B references A. While scanning B at level
        // 1, A's recorded level 0 is less than 1, so a circular reference is reported.
        Integer previousLevel = instances.get(nestedDob.getPrimaryFile());
        if (null != previousLevel && previousLevel < level) {
          fvr.addError(NbBundle.getMessage(ReferenceFilterSettings.class, "Err_CircularReferences", nestedDob.getPrimaryFile().getPath()));
          return false;
        }

        ComplexFilter nestedFilter = ref.getComplexFilter();
        if (null != nestedFilter) {
          if (null == previousLevel) {
            instances.put(nestedDob.getPrimaryFile(), level + 1);
          }
          if (!checkReferences(fvr, nestedFilter.getRoot(), instances, level + 1)) {
            return false;
          }
          // Removing the entry after returning lets sibling branches reference the same file
          // without being mistaken for a cycle.
          if (null == previousLevel) {
            instances.remove(nestedDob.getPrimaryFile());
          }
        }
      }
    }

    return true;
  }

  @Override
  public FilterCustomizer createCustomizer() {
    return new ReferenceFilterCustomizer(this);
  }

  @Override
  public TicketFilter[] createFilters(int filterCount) {
    if (null == getComplexFilter()) {
      return Utils.createRejectAllFilters(filterCount);
    }
    return getComplexFilter().getRoot().createFilters(filterCount);
  }

  String getFileName() {
    return fileName;
  }

  public ComplexFilter getComplexFilter() {
    if (null == dob) {
      return null;
    }
    return dob.getLookup().lookup(ComplexFilter.class);
  }

  /**
   * Requires a data object that carries a ComplexFilter. It moves the listener to the new object
   * and resets every flag, keeping only the compatibility warning that applies to the new filter.
   */
  void setDataObject(DataObject dob) {
    Parameters.notNull("dob", dob);
    Parameters.notNull("complex filter", dob.getLookup().lookup(ComplexFilter.class));
    if (null != this.dob) {
      this.dob.removePropertyChangeListener(getDeletionListener());
    }
    this.dob = dob;
    this.dob.addPropertyChangeListener(getDeletionListener());
    fileName = dob.getPrimaryFile().getPath();
    makeFileNameRelative();
    flags = 0;
    if (!getComplexFilter().isFullyCompatibleWithCurrentLottery()) {
      flags += FLAG_NOT_FULLY_COMPATIBLE;
    }
  }

  /**
   * Re-derives the stored name so it stays relative to the new folder.
   */
  public void setParentFolder(FileObject parentFolder) {
    this.parentFolder = parentFolder;
    makeFileNameRelative();
  }

  public FileObject getParentFolder() {
    return parentFolder;
  }

  DataObject getDataObject() {
    return dob;
  }

  /**
   * Stores the folder first so the file name is resolved against it. Loading is skipped entirely
   * when a filter is already present.
   */
  public void load(FileObject parentFolder) {
    this.parentFolder = parentFolder;
    if (null != getComplexFilter()) {
      return;
    }

    FileObject file = Utils.findFilterFile(fileName, parentFolder);
    if (null == file) {
      // Adding 1 sets the file-not-found bit, which `validate` reports as an error naming
      // `fileName`.
      flags++;
      return;
    }

    try {
      dob = FilterRepository.getDefault().loadFrom(file);
      // get notified when the filter file goes away
      dob.addPropertyChangeListener(getDeletionListener());
      // Re-derives the name because the file found by `Utils.findFilterFile` may sit at a
      // different path relative to `parentFolder`.
      makeFileNameRelative();
    } catch (ContentCompatibilityException fcE) {
      flags += FLAG_NOT_COMPATIBLE;
      Logger.getLogger(ReferenceFilterSettings.class.getName()).log(Level.INFO, "Error while loading filter from " + file.getPath(), fcE);
    } catch (IOException ioE) {
      flags += FLAG_LOADING_FAILED;
      Logger.getLogger(ReferenceFilterSettings.class.getName()).log(Level.INFO, "Error while loading filter from " + file.getPath(), ioE);
    }
  }

  private PropertyChangeListener getDeletionListener() {
    if (null == deletionListener) {
      deletionListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          // Reacts only to validity changes. Clearing `dob` makes `getComplexFilter` return null,
          // so describe, create and validate all fall back.
          if (DataObject.PROP_VALID.equals(evt.getPropertyName())) {
            dob = null;
            flags += FLAG_FILE_NOT_FOUND;
          }
        }
      };
    }
    return deletionListener;
  }

  /**
   * Does nothing until both the data object and the folder are known. `FileUtil.getRelativePath`
   * returns null when the file is not under the folder, and the absolute path is kept in that
   * case.
   */
  private void makeFileNameRelative() {
    if (null == dob || null == parentFolder) {
      return;
    }

    FileObject filterFile = dob.getPrimaryFile();
    fileName = FileUtil.getRelativePath(parentFolder, filterFile);

    if (null == fileName) {
      fileName = filterFile.getPath();
    }
  }

  /**
   * Returns false when no filter is loaded; otherwise the referenced root is passed to
   * `Utils.isWinningNumbersFilter`.
   */
  public boolean isWinningNumbersFilter() {
    ComplexFilter cf = getComplexFilter();
    if (null == cf) {
      return false;
    }
    return Utils.isWinningNumbersFilter(cf.getRoot());
  }
}
