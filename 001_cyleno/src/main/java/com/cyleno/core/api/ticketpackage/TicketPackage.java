package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.impl.PkgAccessor;
import com.cyleno.core.impl.io.ControlledStreams;
import com.cyleno.core.impl.io.TicketRecord;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.UndoRedo;
import org.openide.util.Cancellable;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The tickets the user works with: one package per open lottery, its content
 * kept in a binary ticket file. Tasks read the package together or change it
 * one at a time; a change replaces the content file and can be undone.
 * <p>
 * Property events, fired on the Swing thread with the package as source:
 * {@value #PROP_PACKAGE_CONTENT} (content replaced or ticket count changed),
 * {@value #PROP_PACKAGE_TICKET} (one ticket rewritten, the new value is its
 * <code>Long</code> index), {@value #PROP_WRITE_ACCESS_LOCKED} (a write task
 * started or finished) and {@value #PROP_READ_IN_PROGRESS} (read tasks
 * started or all finished).
 */
public final class TicketPackage {

    public static final String PROP_PACKAGE_CONTENT = "packageContent"; // NOI18N
    public static final String PROP_PACKAGE_TICKET = "packageTicket"; // NOI18N
    public static final String PROP_WRITE_ACCESS_LOCKED = "writeAccessLocked"; // NOI18N
    public static final String PROP_READ_IN_PROGRESS = "readInProgress"; // NOI18N

    private static final RequestProcessor READERS = new RequestProcessor("Ticket package readers", 8); // NOI18N
    private static final RequestProcessor WRITER = new RequestProcessor("Ticket package writer", 1); // NOI18N

    static {
        PkgAccessor.DEFAULT = new PkgAccessorImpl();
    }

    private final TicketFileManager files;
    private final TicketFactory factory;
    private final int recordSize;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final PackageUndoRedo undoRedo = new PackageUndoRedo();
    /** Guards content, ticketCount, contentFile and lastInsertedStreamName. */
    private final Object contentLock = new Object();
    private TicketFileDescriptor content;
    private long ticketCount;
    private RandomAccessFile contentFile;
    private String lastInsertedStreamName;
    private int readers;
    private volatile boolean writing;

    private TicketPackage(TicketFileManager files, TicketFactory factory) {
        this.files = files;
        this.factory = factory;
        this.recordSize = TicketRecord.getSize(factory.getTicketConfig());
    }

    /**
     * @return the package of the open lottery, null when no lottery is open.
     */
    public static TicketPackage getCurrent() {
        Lottery lottery = Lottery.getCurrent();
        return null == lottery ? null : lottery.getLookup().lookup(TicketPackage.class);
    }

    /**
     * @return the number of tickets in the package.
     */
    public long getTicketCount() {
        synchronized (contentLock) {
            return ticketCount;
        }
    }

    /**
     * @return true when the package has no tickets.
     */
    public boolean isEmpty() {
        return 0 == getTicketCount();
    }

    /**
     * @return true while a write task runs.
     */
    public boolean isWritingInProgress() {
        return writing;
    }

    /**
     * @return true while a read task runs.
     */
    public synchronized boolean isReadingInProgress() {
        return readers > 0;
    }

    /**
     * Run a task that reads the package, on a background thread. Several read
     * tasks may run at once; none runs together with a write task.
     *
     * @param task the task.
     * @return the cancellable of the task.
     */
    public Cancellable readAccess(TaskExecutor<PackageAccessor> task) {
        return readAccess(task, null);
    }

    /**
     * Run a task that reads the package, on a background thread.
     *
     * @param task the task.
     * @param l the listener of the task, may be null.
     * @return the cancellable of the task.
     */
    public Cancellable readAccess(TaskExecutor<PackageAccessor> task, TaskListener l) {
        PackageTask run = new PackageTask(task, l, false);
        READERS.post(run);
        return run;
    }

    /**
     * Run a task that changes the package, on a background thread. It runs
     * alone, after the running tasks finish; it changes the package by
     * {@link WritePackageAccessor#setPackageContent(TicketFileDescriptor)}.
     *
     * @param task the task.
     * @return the cancellable of the task.
     */
    public Cancellable writeAccess(TaskExecutor<WritePackageAccessor> task) {
        return writeAccess(task, null);
    }

    /**
     * Run a task that changes the package, on a background thread.
     *
     * @param task the task.
     * @param l the listener of the task, may be null.
     * @return the cancellable of the task.
     */
    public Cancellable writeAccess(TaskExecutor<WritePackageAccessor> task, TaskListener l) {
        PackageTask run = new PackageTask(task, l, true);
        WRITER.post(run);
        return run;
    }

    /**
     * Read one ticket.
     *
     * @param index the index of the ticket.
     * @param buf the buffer to fill.
     * @return false when there is no ticket at the index.
     * @throws IOException when the content can't be read.
     */
    public boolean readTicketAt(long index, TicketBuffer buf) throws IOException {
        byte[] record = new byte[recordSize];
        synchronized (contentLock) {
            if (index < 0 || index >= ticketCount) {
                return false;
            }
            RandomAccessFile file = openContentFile();
            file.seek(index * recordSize);
            file.readFully(record);
        }
        TicketRecord.read(record, 0, buf);
        return true;
    }

    /**
     * Rewrite one ticket; the change can be undone.
     *
     * @param index the index of the ticket.
     * @param buf the new ticket.
     * @throws IOException when the content can't be written.
     */
    public void writeTicketAt(long index, TicketBuffer buf) throws IOException {
        byte[] record = new byte[recordSize];
        TicketRecord.write(buf, record, 0);
        byte[] old = new byte[recordSize];
        synchronized (contentLock) {
            if (index < 0 || index >= ticketCount) {
                throw new IndexOutOfBoundsException("Ticket index " + index + ", count " + ticketCount); // NOI18N
            }
            RandomAccessFile file = openContentFile();
            file.seek(index * recordSize);
            file.readFully(old);
            file.seek(index * recordSize);
            file.write(record);
        }
        undoRedo.addEdit(new TicketEdit(index, old, record));
        fire(PROP_PACKAGE_TICKET, null, Long.valueOf(index));
    }

    /**
     * Add a ticket at the end of the package; the change can be undone.
     *
     * @param t the ticket.
     * @throws IOException when the content can't be written.
     */
    public void addTicket(TicketNumbers t) throws IOException {
        byte[] record = new byte[recordSize];
        TicketRecord.write(t, record, 0);
        long index;
        synchronized (contentLock) {
            if (null == content) {
                content = files.createTempFile();
            }
            index = ticketCount;
            writeRecord(index, record);
        }
        undoRedo.addEdit(new AddEdit(index, record));
        fire(PROP_PACKAGE_CONTENT, null, null);
    }

    /**
     * @return the undo and redo of the changes of the package.
     */
    public UndoRedo getUndoRedo() {
        return undoRedo;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        support.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        support.removePropertyChangeListener(propertyName, l);
    }

    // ---- content ----

    /** Call with contentLock held. */
    private RandomAccessFile openContentFile() throws IOException {
        if (null == contentFile) {
            contentFile = new RandomAccessFile(content.getFile(), "rw"); // NOI18N
        }
        return contentFile;
    }

    /** Call with contentLock held. */
    private void closeContentFile() {
        if (null != contentFile) {
            try {
                contentFile.close();
            } catch (IOException ioE) {
                Exceptions.printStackTrace(ioE);
            }
            contentFile = null;
        }
    }

    /** Call with contentLock held; the record goes at the index, the count follows. */
    private void writeRecord(long index, byte[] record) throws IOException {
        RandomAccessFile file = openContentFile();
        file.seek(index * recordSize);
        file.write(record);
        ticketCount = index + 1;
    }

    /** Call with contentLock held. */
    private void truncate(long count) throws IOException {
        openContentFile().setLength(count * recordSize);
        ticketCount = count;
    }

    /** Replace the content file, without recording an undo edit. */
    private void switchContent(TicketFileDescriptor newContent, String streamName) {
        synchronized (contentLock) {
            closeContentFile();
            content = newContent;
            ticketCount = null == newContent ? 0 : newContent.getTicketCount();
            lastInsertedStreamName = streamName;
        }
    }

    private void setContent(TicketFileDescriptor newContent, String streamName, String taskName) {
        TicketFileDescriptor oldContent;
        String oldName;
        String newName;
        synchronized (contentLock) {
            oldContent = content;
            oldName = lastInsertedStreamName;
            newName = null == streamName ? oldName : streamName;
            switchContent(newContent, newName);
        }
        undoRedo.addEdit(new ContentEdit(oldContent, oldName, newContent, newName, taskName));
        fire(PROP_PACKAGE_CONTENT, null, null);
    }

    /**
     * Replace the content from a package executor that inserted a stream.
     *
     * @param accessor the accessor of the running write task.
     * @param newContent the new content.
     * @param streamName the description of the inserted stream.
     */
    static void setPackageContent(WritePackageAccessor accessor, TicketFileDescriptor newContent, String streamName) {
        PackageTask.Accessor impl = (PackageTask.Accessor) accessor;
        impl.pkg().setContent(newContent, streamName, impl.getDisplayName());
    }

    /** @return the ticket file manager of the package the task runs on. */
    static TicketFileManager getFileManager(PackageAccessor accessor) {
        return ((PackageTask.Accessor) accessor).pkg().files;
    }

    /** @return the ticket factory of the package the task runs on. */
    static TicketFactory getTicketFactory(PackageAccessor accessor) {
        return ((PackageTask.Accessor) accessor).pkg().factory;
    }

    private String getLastInsertedStreamName() {
        synchronized (contentLock) {
            return lastInsertedStreamName;
        }
    }

    private void fire(String property, Object oldValue, Object newValue) {
        onSwing(() -> support.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue)));
    }

    /** Runs at once on the Swing thread, otherwise later on it. */
    private static void onSwing(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    private boolean isBusy() {
        return writing || isReadingInProgress();
    }

    // ---- tasks ----

    /**
     * A read or write task queued to run on the package.
     */
    private final class PackageTask implements Runnable, Cancellable {

        private final TaskExecutor<? super Accessor> task;
        private final TaskListener listener;
        private final boolean write;
        private final Accessor accessor = new Accessor();
        private volatile boolean cancelled;
        private volatile ProgressHandle handle;

        PackageTask(TaskExecutor<? super Accessor> task, TaskListener listener, boolean write) {
            this.task = task;
            this.listener = listener;
            this.write = write;
        }

        @Override
        public void run() {
            boolean failed = false;
            if (null != listener) {
                listener.taskStarted();
            }
            try {
                ProgressHandle progress = ProgressHandle.createHandle(task.getDisplayName(), this);
                progress.start();
                handle = progress;
                try {
                    lockPackage();
                    try {
                        task.execute(accessor, progress);
                    } finally {
                        unlockPackage();
                    }
                } finally {
                    progress.finish();
                }
            } catch (IOException | RuntimeException e) {
                failed = true;
                Exceptions.printStackTrace(e);
            } finally {
                if (null != listener) {
                    listener.taskFinished(cancelled || failed);
                }
            }
        }

        private void lockPackage() {
            if (write) {
                lock.writeLock().lock();
                writing = true;
                fire(PROP_WRITE_ACCESS_LOCKED, Boolean.FALSE, Boolean.TRUE);
            } else {
                lock.readLock().lock();
                boolean first;
                synchronized (TicketPackage.this) {
                    first = 0 == readers++;
                }
                if (first) {
                    fire(PROP_READ_IN_PROGRESS, Boolean.FALSE, Boolean.TRUE);
                }
            }
            undoRedo.fireChange();
        }

        private void unlockPackage() {
            if (write) {
                writing = false;
                lock.writeLock().unlock();
                fire(PROP_WRITE_ACCESS_LOCKED, Boolean.TRUE, Boolean.FALSE);
            } else {
                boolean last;
                synchronized (TicketPackage.this) {
                    last = 0 == --readers;
                }
                lock.readLock().unlock();
                if (last) {
                    fire(PROP_READ_IN_PROGRESS, Boolean.TRUE, Boolean.FALSE);
                }
            }
            undoRedo.fireChange();
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }

        /**
         * The accessor of the task; it has write access only while a write
         * task runs.
         */
        final class Accessor implements WritePackageAccessor {

            TicketPackage pkg() {
                return TicketPackage.this;
            }

            String getDisplayName() {
                return task.getDisplayName();
            }

            @Override
            public boolean isCancelRequested() {
                return cancelled;
            }

            @Override
            public void progress(String message) {
                ProgressHandle progress = handle;
                if (null != progress) {
                    progress.progress(message);
                }
            }

            @Override
            public void abort() {
                cancel();
            }

            @Override
            public long getTicketCount() {
                return TicketPackage.this.getTicketCount();
            }

            @Override
            public TicketInputStream createStream(TaskController controller) throws IOException {
                return createBatchStream(controller);
            }

            @Override
            public boolean isBatchInputSupported() {
                return true;
            }

            @Override
            public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
                TicketFileDescriptor current;
                synchronized (contentLock) {
                    current = content;
                }
                if (null == current) {
                    return BatchTicketInputStream.EMPTY;
                }
                return ControlledStreams.wrap(current.getBatchInputStream(), controller);
            }

            @Override
            public TicketFilterFactory getTicketFilterFactory() {
                return null;
            }

            @Override
            public String getDescription() {
                return NbBundle.getMessage(TicketPackage.class, "Descr_TicketPackage", getTicketCount());
            }

            @Override
            public void setPackageContent(TicketFileDescriptor newContent) throws IOException {
                if (!write) {
                    throw new IllegalStateException("Not a write task"); // NOI18N
                }
                setContent(newContent, null, task.getDisplayName());
            }
        }
    }

    // ---- undo / redo ----

    /**
     * The undo history of the package. Nothing can be undone while a task
     * runs. Fires changes on the Swing thread.
     */
    private final class PackageUndoRedo extends UndoManager implements UndoRedo {

        private final ChangeSupport changes = new ChangeSupport(this);

        @Override
        public synchronized boolean canUndo() {
            return !isBusy() && super.canUndo();
        }

        @Override
        public synchronized boolean canRedo() {
            return !isBusy() && super.canRedo();
        }

        @Override
        public void undo() throws CannotUndoException {
            if (!lock.writeLock().tryLock()) {
                throw new CannotUndoException();
            }
            try {
                super.undo();
            } finally {
                lock.writeLock().unlock();
            }
            fireChange();
        }

        @Override
        public void redo() throws CannotRedoException {
            if (!lock.writeLock().tryLock()) {
                throw new CannotRedoException();
            }
            try {
                super.redo();
            } finally {
                lock.writeLock().unlock();
            }
            fireChange();
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit) {
            boolean added = super.addEdit(anEdit);
            fireChange();
            return added;
        }

        /** True when an edit other than the given one still needs the file. */
        synchronized boolean isUsed(TicketFileDescriptor file, UndoableEdit except) {
            for (UndoableEdit edit : edits) {
                if (edit != except && edit instanceof ContentEdit && ((ContentEdit) edit).uses(file)) {
                    return true;
                }
            }
            return false;
        }

        void fireChange() {
            onSwing(changes::fireChange);
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            changes.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            changes.removeChangeListener(l);
        }
    }

    /**
     * The package content replaced by a task.
     */
    private final class ContentEdit extends AbstractUndoableEdit {

        private final TicketFileDescriptor oldContent;
        private final String oldName;
        private final TicketFileDescriptor newContent;
        private final String newName;
        private final String taskName;

        ContentEdit(TicketFileDescriptor oldContent, String oldName, TicketFileDescriptor newContent, String newName,
                String taskName) {
            this.oldContent = oldContent;
            this.oldName = oldName;
            this.newContent = newContent;
            this.newName = newName;
            this.taskName = taskName;
        }

        boolean uses(TicketFileDescriptor file) {
            return file == oldContent || file == newContent;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            switchContent(oldContent, oldName);
            fire(PROP_PACKAGE_CONTENT, null, null);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            switchContent(newContent, newName);
            fire(PROP_PACKAGE_CONTENT, null, null);
        }

        @Override
        public void die() {
            // the content no longer reachable through the history is deleted
            TicketFileDescriptor unused = canUndo() ? oldContent : newContent;
            super.die();
            boolean current;
            synchronized (contentLock) {
                current = unused == content;
            }
            if (null != unused && !current && files.isTempTicketFile(unused) && !undoRedo.isUsed(unused, this)) {
                File file = unused.getFile();
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
        }

        @Override
        public String getPresentationName() {
            return taskName;
        }
    }

    /**
     * One ticket rewritten in place.
     */
    private final class TicketEdit extends AbstractUndoableEdit {

        private final long index;
        private final byte[] oldRecord;
        private final byte[] newRecord;

        TicketEdit(long index, byte[] oldRecord, byte[] newRecord) {
            this.index = index;
            this.oldRecord = oldRecord;
            this.newRecord = newRecord;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            write(oldRecord);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            write(newRecord);
        }

        private void write(byte[] record) {
            try {
                synchronized (contentLock) {
                    RandomAccessFile file = openContentFile();
                    file.seek(index * recordSize);
                    file.write(record);
                }
            } catch (IOException ioE) {
                Exceptions.printStackTrace(ioE);
            }
            fire(PROP_PACKAGE_TICKET, null, Long.valueOf(index));
        }

        @Override
        public String getPresentationName() {
            return NbBundle.getMessage(TicketPackage.class, "LBL_Edit_Ticket");
        }
    }

    /**
     * One ticket added at the end.
     */
    private final class AddEdit extends AbstractUndoableEdit {

        private final long index;
        private final byte[] record;

        AddEdit(long index, byte[] record) {
            this.index = index;
            this.record = record;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                synchronized (contentLock) {
                    truncate(index);
                }
            } catch (IOException ioE) {
                Exceptions.printStackTrace(ioE);
            }
            fire(PROP_PACKAGE_CONTENT, null, null);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                synchronized (contentLock) {
                    writeRecord(index, record);
                }
            } catch (IOException ioE) {
                Exceptions.printStackTrace(ioE);
            }
            fire(PROP_PACKAGE_CONTENT, null, null);
        }

        @Override
        public String getPresentationName() {
            return NbBundle.getMessage(TicketPackage.class, "LBL_Add_Ticket");
        }
    }

    private static final class PkgAccessorImpl extends PkgAccessor {

        @Override
        public TicketPackage createPackage(TicketFileManager files, TicketFactory factory) {
            return new TicketPackage(files, factory);
        }

        @Override
        public String getLastInsertedStreamName(TicketPackage pkg) {
            return pkg.getLastInsertedStreamName();
        }
    }
}
