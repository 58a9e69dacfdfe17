package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.openide.awt.UndoRedo;
import org.openide.util.ChangeSupport;

/**
 * The undo/redo of a package window: it passes everything on to the undo/redo
 * of the ticket package it is attached to, and does nothing while detached.
 * Undo and redo are not possible while the package is being read or written.
 */
class UndoRedoWrapper implements UndoRedo, ChangeListener, PropertyChangeListener {
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private TicketPackage pkg;
    private UndoRedo delegate = UndoRedo.NONE;

    /**
     * Passes undo/redo to the given package from now on.
     */
    synchronized void attach(TicketPackage pkg) {
        detachImpl();
        this.pkg = pkg;
        UndoRedo ur = null == pkg ? null : pkg.getUndoRedo();
        delegate = null == ur ? UndoRedo.NONE : ur;
        delegate.addChangeListener(this);
        if (null != pkg) {
            pkg.addPropertyChangeListener(this);
        }
        changeSupport.fireChange();
    }

    /**
     * Stops passing undo/redo to the package.
     */
    synchronized void detach() {
        detachImpl();
        changeSupport.fireChange();
    }

    private void detachImpl() {
        delegate.removeChangeListener(this);
        delegate = UndoRedo.NONE;
        if (null != pkg) {
            pkg.removePropertyChangeListener(this);
        }
        pkg = null;
    }

    private synchronized boolean isBusy() {
        return null != pkg && (pkg.isWritingInProgress() || pkg.isReadingInProgress());
    }

    private synchronized UndoRedo getDelegate() {
        return delegate;
    }

    @Override
    public boolean canUndo() {
        return !isBusy() && getDelegate().canUndo();
    }

    @Override
    public boolean canRedo() {
        return !isBusy() && getDelegate().canRedo();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (isBusy()) {
            throw new CannotUndoException();
        }
        getDelegate().undo();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (isBusy()) {
            throw new CannotRedoException();
        }
        getDelegate().redo();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    @Override
    public String getUndoPresentationName() {
        return getDelegate().getUndoPresentationName();
    }

    @Override
    public String getRedoPresentationName() {
        return getDelegate().getRedoPresentationName();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        changeSupport.fireChange();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // undo/redo is possible again when the package is neither read nor written
        if ("writeAccessLocked".equals(evt.getPropertyName()) || "readInProgress".equals(evt.getPropertyName())) { //NOI18N
            changeSupport.fireChange();
        }
    }
}
