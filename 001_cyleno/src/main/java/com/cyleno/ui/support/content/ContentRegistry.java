/*
 * Keeps track of content data objects and the editors open on them, ties both to the lifecycle of
 * the current lottery, and remembers which files were open. Subclasses supply new data objects and
 * editors, and the ContentRepository loads content. When a lottery opens, the recorded files are
 * loaded on ContentRepository.RP and then opened on the Swing thread. When a lottery closes, the
 * editors may veto, the list of open files is stored, and then editors are disposed and both
 * collections are cleared. The editor-tracking methods synchronize on the registry set.
 */
package com.cyleno.ui.support.content;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.ui.impl.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public abstract class ContentRegistry {
    
    /**
     * Prefixes every preference key this instance uses; for example, an id of "notes" gives the
     * keys "notes_recent_count", "notes_recent_0", and so on.
     */
    private final String id;
    
    /**
     * A set backed by a WeakHashMap, so a data object drops out once nothing else references it;
     * its monitor also guards dob2editor.
     */
    protected final Set<DataObject> registry;
    /**
     * Holds at most one editor per data object, with strong references; its values are what
     * storeRecentFileList records.
     */
    protected final Map<DataObject, ContentEditorTopComponent> dob2editor;
    
    private final ContentRepository repository;
    
    private static final Logger LOGGER = Logger.getLogger(ContentRegistry.class.getName());
    
    protected ContentRegistry(String registryId, ContentRepository repository) {
        Parameters.notEmpty("registry id", registryId); //NOI18N
        Parameters.notNull("repository", repository);
        this.id = registryId;
        this.repository = repository;
        this.registry = Collections.newSetFromMap(new WeakHashMap<DataObject, Boolean>(300));
        this.dob2editor = new HashMap<>(100);                
        LotteryManager.getDefault().addListener(new LotteryListener() {

            @Override
            public void lotteryOpened() {
                openRecentFiles();
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                // Editors can veto only when the lottery closes while the application keeps
                // running. A veto returns false before the recent list is stored.
                if (!isAppClosing) {
                    // Iterates over a copy so that the loop is unaffected if an editor changes
                    // dob2editor in the meantime.
                    ArrayList<ContentEditorTopComponent> editors = new ArrayList<>(dob2editor.values());
                    for (ContentEditorTopComponent tc : editors) {
                        if (!tc.canClose()) {
                            return false;
                        }
                    }
                }                
                storeRecentFileList();
                return true;                
            }

            @Override
            public void lotteryClosed() {
                // Editors are disposed first, then modified flags are reset, and then both
                // collections are emptied so nothing carries over into the next lottery.
                ArrayList<ContentEditorTopComponent> editors = new ArrayList<>(dob2editor.values());
                for (ContentEditorTopComponent tc : editors) {
                    tc.dispose();
                }
                for (DataObject dob : registry) {
                    dob.setModified(false);
                }
                registry.clear();
                dob2editor.clear();
            }
        });                
    }   
    
    public final void openNew() {
        try {
            // A missing OpenCookie is turned into an IOException so it takes the same path as a
            // creation failure: it is logged as a warning and not passed to the caller.
            DataObject dob = createNewDataObject();            
            OpenCookie oc = dob.getCookie(OpenCookie.class);
            if (null == oc) {
                throw new IOException(NbBundle.getMessage(
                    ContentRegistry.class,
                    "Err_CannotOpenFile", 
                    dob.getPrimaryFile()
                ));
            } 
            oc.open();          
        } catch (IOException ioE) {
            LOGGER.log(Level.WARNING, "Error while creating a new content.", ioE); 
        }
    }
    
    protected abstract DataObject createNewDataObject() throws IOException;
    
    public final boolean isNew(DataObject dob) {
        return this.repository.isNewContent(dob);
    }
    
    /**
     * Returns the repository's result for the editor's data object, passing false as the extra
     * flag.
     */
    final boolean load(ContentEditorTopComponent tc) {        
        return this.repository.loadFrom(tc.getDataObject(), false);        
    }
    
    final void editorOpened(ContentEditorTopComponent tc) {
        assert tc.getDataObject().getLookup().lookup(AbstractContent.class) != null;
        // put replaces any editor already recorded for the same data object.
        synchronized(this.registry) {
            this.dob2editor.put(tc.getDataObject(), tc);
        }
    }
    
    final void editorClosed(ContentEditorTopComponent tc) {
        synchronized (this.registry) {
            // The cast requires a ContentDataObject. The modified state is read before it is
            // cleared, so a data object that had unsaved changes is also disposed.
            ContentDataObject dob = (ContentDataObject) tc.getDataObject();
            boolean wasModified = dob.isModified();
            // An editor is closed, cancel any modified state
            dob.setModified(false);
            this.dob2editor.remove(tc.getDataObject());
            if (wasModified) {
                dob.dispose();
            }
        }
    }  

    final void add(ContentDataObject dob) {
        synchronized (this.registry) {
            this.registry.add(dob);
        }
    }    

    /**
     * Disposal is posted to the Swing thread because this may run elsewhere, while the mapping is
     * removed at once so open cannot reuse a doomed editor.
     */
    final void remove(ContentDataObject dob) {
        synchronized (this.registry) {
            this.registry.remove(dob);
            final ContentEditorTopComponent tc = this.dob2editor.get(dob);
            if (null != tc) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tc.dispose();
                    }
                }); 
            }            
            this.dob2editor.remove(dob);
        }
    }
    
    /**
     * An existing editor is reused. A newly created one is not stored in dob2editor here; only
     * editorOpened adds entries.
     */
    public final void open(DataObject dob) {
        synchronized(this.registry) {
            ContentEditorTopComponent tc = this.dob2editor.get(dob);            
            if (null == tc) {
                tc = createNewEditor(dob);
            }
            tc.open();
            tc.requestActive();
        }
    }    
    
    public void openRecentFiles() {
        final Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), ContentRegistry.class);
        // With a stored count of 2, the keys id_recent_0 and id_recent_1 are read. Missing keys
        // and paths with no FileObject are skipped.
        final int count = prefs.getInt(this.id + "_recent_count", 0); //NOI18N
        for (int i = 0; i < count; i++) {
            String fileName = prefs.get(this.id + "_recent_" + i, null);
            if (null != fileName) {
                File file = new File(fileName);
                file = FileUtil.normalizeFile(file);
                final FileObject fo = FileUtil.toFileObject(file);
                if (null != fo) {                    
                    ContentRepository.RP.post(new Runnable() {
                        public void run() {
                            try {
                                final DataObject dob = DataObject.find(fo);                                
                                // Loading runs on ContentRepository.RP. Only when loadFrom returns
                                // true is an editor opened, back on the Swing thread.
                                if (!repository.loadFrom(dob, false, true)) {
                                    return;
                                }
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        open(dob);
                                    }                                     
                                });
                            } catch (DataObjectNotFoundException donfE) {
                                LOGGER.log(Level.INFO, "Cannot open recent content file: " + fo.getPath(), donfE);
                            }
                        }                        
                    });
                }
            }
        }
    }
    
    /**
     * New, never-saved content has no lasting file, so it is skipped. The count is written first;
     * for example, shrinking from 3 entries to 1 leaves keys _recent_1 and _recent_2 behind, but
     * openRecentFiles reads only up to the count.
     */
    private void storeRecentFileList() {
        Collection<ContentEditorTopComponent> editors = this.dob2editor.values();
        Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), ContentRegistry.class);
        ArrayList<String> fileNames = new ArrayList<>(editors.size());
        for (ContentEditorTopComponent tc : editors) {
            DataObject dob = tc.getDataObject();
            if (isNew(dob)) {
                continue;
            }
            fileNames.add(dob.getPrimaryFile().getPath());
        }
        prefs.putInt(this.id + "_recent_count", fileNames.size()); //NOI18N
        for (int i = 0; i < fileNames.size(); i++) {
            prefs.put(this.id + "_recent_" + i, fileNames.get(i)); //NOI18N
        }
    }
    
    /**
     * Called by open when no editor is recorded for the data object.
     */
    protected abstract ContentEditorTopComponent createNewEditor(DataObject dob);
    
}
