/*
 * Keeps a lottery's preferences as a tree of java.util.prefs nodes mapped onto folders, with each
 * node holding its own keys in a Properties object that is read once when the node is built. Puts
 * and removes mark the node dirty and reschedule one flush task owned by the root node. The write
 * therefore happens about a second after the last change in a burst. The task runs flushAll, whose
 * flush call makes AbstractPreferences call flushSpi on this node and its cached sub-nodes.
 * Sub-nodes are built on demand through childSpi, each in a folder named after the node below its
 * parent's folder.
 */
package com.cyleno.core.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.openide.util.RequestProcessor;

/**
 * Preferences of a lottery, stored in the lottery folder: each node is a
 * folder below ".settings" with its values in "preferences.properties".
 * Changes are written a moment after they are made, and on {@link #flushAll()}.
 */
public final class LotteryPreferences extends AbstractPreferences {

    private static final String FILE = "preferences.properties"; // NOI18N
    /**
     * A throughput of 1 makes scheduled flushes run one at a time, away from the thread that
     * changed the values.
     */
    private static final RequestProcessor RP = new RequestProcessor(LotteryPreferences.class.getName(), 1);

    private final File dir;
    private final Properties values = new Properties();
    private final RequestProcessor.Task flushTask;
    /**
     * Set by changed() and cleared by a successful store or a removal, so flushSpi writes only
     * nodes with unsaved changes.
     */
    private boolean dirty;

    /** The root node, stored in the folder. */
    public LotteryPreferences(File dir) {
        // A null parent with an empty name is how AbstractPreferences marks the root node.
        super(null, ""); // NOI18N
        this.dir = dir;
        // Only the root gets a task; sub-nodes keep null and reach the root's task through root().
        this.flushTask = RP.create(this::flushAll);
        load();
    }

    private LotteryPreferences(LotteryPreferences parent, String name) {
        super(parent, name);
        this.dir = new File(parent.dir, name);
        this.flushTask = null;
        load();
    }

    /**
     * A missing file leaves the node empty, and a read error is only logged, so building a node
     * never fails.
     */
    private void load() {
        File f = new File(dir, FILE);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                values.load(in);
            } catch (IOException e) {
                Logger.getLogger(LotteryPreferences.class.getName()).log(Level.INFO, "Cannot read " + f, e); // NOI18N
            }
        }
    }

    /**
     * Every node here comes from the public constructor or childSpi, so the root of any node's
     * tree is a LotteryPreferences.
     */
    private LotteryPreferences root() {
        return (LotteryPreferences) node("/"); // NOI18N
    }

    private void changed() {
        dirty = true;
        // Scheduling again delays a pending run, so ten puts 200 ms apart give one write about 1 s
        // after the last put.
        root().flushTask.schedule(1000);
    }

    @Override
    protected void putSpi(String key, String value) {
        values.setProperty(key, value);
        changed();
    }

    @Override
    protected String getSpi(String key) {
        return values.getProperty(key);
    }

    @Override
    protected void removeSpi(String key) {
        // Removing a key that is not there causes no write.
        if (null != values.remove(key)) {
            changed();
        }
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException {
        values.clear();
        // Clearing dirty, with the isRemoved check in flushSpi, keeps a pending flush from writing
        // the node back.
        dirty = false;
        new File(dir, FILE).delete();
        // Deleting a folder fails while it still holds other files, so such a folder stays on
        // disk.
        dir.delete();
    }

    @Override
    protected String[] keysSpi() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    @Override
    protected String[] childrenNamesSpi() {
        // Children are the sub-folders on disk, so nodes stored in earlier sessions are listed
        // before they are opened.
        List<String> res = new ArrayList<>();
        File[] children = dir.listFiles();
        if (null != children) {
            for (File f : children) {
                if (f.isDirectory()) {
                    res.add(f.getName());
                }
            }
        }
        return res.toArray(new String[0]);
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new LotteryPreferences(this, name);
    }

    @Override
    protected void syncSpi() throws BackingStoreException {
        // Only writes pending changes; values changed in the file by others are not read again.
        flushSpi();
    }

    @Override
    protected void flushSpi() throws BackingStoreException {
        if (!dirty || isRemoved()) {
            return;
        }
        // A new node has no folder until its first write.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, FILE))) {
            values.store(out, null);
            dirty = false;
        } catch (IOException e) {
            throw new BackingStoreException(e);
        }
    }

    /** Writes the changes of this node and its sub-nodes. */
    public void flushAll() {
        // AbstractPreferences.flush also flushes the cached sub-nodes of this node.
        try {
            flush();
        } catch (BackingStoreException e) {
            Logger.getLogger(LotteryPreferences.class.getName()).log(Level.INFO, "Cannot store " + dir, e); // NOI18N
        }
    }
}
