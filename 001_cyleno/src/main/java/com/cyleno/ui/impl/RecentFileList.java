/*
 * Keeps a most-recently-used list of up to 15 ticket files, newest first. The list is persisted
 * under the "recent_file" preferences node of the current lottery. getDefault() prefers the
 * instance registered in Lookup; failing that, it returns a new instance, which loads its own copy
 * from preferences. Every add or remove that changes the list rewrites the whole node. load()
 * drops entries whose file is gone or is a directory.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;

public final class RecentFileList implements LotteryService {

    private final static int MAX_COUNT = 15;

    public static RecentFileList getDefault() {
        // With no registered instance, each call creates a separate list; all such lists share the
        // same preferences node.
        RecentFileList res = Lookup.getDefault().lookup(RecentFileList.class);
        if (null == res) {
            res = new RecentFileList();
        }
        return res;
    }
    
    private ArrayList<File> files;
    
    public RecentFileList() {
        load();
    }
    
    public void add(File ticketFile) {
        if (null == files)
            files = new ArrayList<>(MAX_COUNT);
        // A file already in the list moves to the front. A new file is inserted at the front, and
        // if that makes 16 entries the oldest one at the end is dropped.
        int curIndex = files.indexOf(ticketFile);
        if (curIndex < 0) {
            files.add(0, ticketFile);
            if (files.size() > MAX_COUNT) {
                files.remove(files.size() - 1);
            }
        }
        else {
            files.remove(curIndex);
            files.add(0, ticketFile);
        }
        store();
    }
    
    public void remove(File ticketFile) {
        if (null == files)
            return;
        if (files.remove(ticketFile)) {
            store();
        }
    }
    
    public List<File> getFileList() {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(files);
    }
    
    public boolean isEmpty() {
        return null == files || files.isEmpty();
    }
    
    private void load() {
        Preferences prefs = Lottery.getCurrent().getPreferences().node("recent_file");
        files = new ArrayList<>(MAX_COUNT);
        // The stored count is capped at MAX_COUNT, so any entries beyond 15 are never read.
        int count = Math.min(prefs.getInt("count", 0), MAX_COUNT);
        if (count == 0) {
            return;
        }
        for (int i=0; i<count ; i++) {
            String filePath = prefs.get("file_"+i, null);
            if (null == filePath || filePath.isEmpty())
                continue;
            File file = new File(filePath);
            if (!file.exists() || file.isDirectory())
                continue;
            files.add(file);
        }
    }
    
    private void store() {
        Preferences prefs = Lottery.getCurrent().getPreferences().node("recent_file");
        try {
            // The node is removed and recreated so that stale "file_i" keys from a longer list
            // disappear. A failure is only logged, and the write continues.
            prefs.removeNode();
        }
        catch (BackingStoreException ex) {
            Logger.getLogger(RecentFileList.class.getName()).log(Level.FINER, "Failed to remove recent file list", ex);
        }
        if (null == files || files.isEmpty())
            return;
        // Fetched again because the node instance obtained before the removal cannot be reused.
        prefs = Lottery.getCurrent().getPreferences().node("recent_file");
        prefs.putInt("count", files.size());
        for (int i=0; i<files.size() ; i++) {
            prefs.put("file_"+i, files.get(i).getAbsolutePath());
        }
    }

    /**
     * Re-reads the list from the current lottery's preferences.
     */
    @Override
    public void initialize() {
        load();
    }

    @Override
    public void terminate() {
    }
}
