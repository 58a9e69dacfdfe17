/*
 * Provides an abstract editor window for one DataObject's content, exposing the object, its node
 * and the loaded content through one combined lookup. If the content is not yet in the object's
 * lookup when the window opens, a loading label is shown and the registry loads it on the
 * ContentRepository.RP processor before showContent hands it to the editor on the event thread.
 * Content that is already present is checked against the current lottery configuration and may be
 * marked read-only. Once the editor is initialised, subclasses receive the init, cleanup, loaded
 * and close-veto callbacks. The tab name follows the content's display name and the modified flag.
 */
package com.cyleno.ui.support.content;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.EditorToolbar;
import com.cyleno.ui.support.UserException;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Subclasses supply the registry and the editor-specific init, cleanup, loaded and close-veto
 * steps; the registry is told about each open and close.
 */
public abstract class ContentEditorTopComponent<T extends AbstractContent> extends TopComponent implements ExplorerManager.Provider {
    
    protected final ExplorerManager em = new ExplorerManager();
    protected final DataObject dob;
    /**
     * Kept so the content can be looked up again from the DataObject after a background load.
     */
    private final Class<? extends T> contentClass;
    /**
     * Null until the content is found in the DataObject's lookup, either in the constructor or
     * later in showContent.
     */
    private T content;
    private PropertyChangeListener contentListener;
    private PropertyChangeListener dobListener;
    protected final Lookup lkp;
    protected final InstanceContent lkpContent;
    /**
     * Identifies the background load currently in progress; a non-null value means the editor is
     * still loading.
     */
    private Object loadingToken;
    
    private JPanel panelContent;
    private JToolBar toolbar;
    
    protected ContentEditorTopComponent(DataObject dob, Class<? extends T> contentClass) {        
        this.dob = dob;
        this.contentClass = contentClass;
        // May be null here, which sends componentOpened down the asynchronous loading path.
        this.content = dob.getLookup().lookup(contentClass);
        this.lkpContent = new InstanceContent();
        this.lkpContent.add(dob);
        if (null != this.content) {
            this.lkpContent.add(this.content);
        }
        // Content added to lkpContent later becomes visible to anyone already holding this lookup.
        this.lkp = new ProxyLookup(new Lookup[] {
            new AbstractLookup(this.lkpContent),            
            dob.getLookup()
        });
        
        initComponents();
        
        // Refreshes the name when the modified flag flips, so the tab switches to or from bold.
        this.dobListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (DataObject.PROP_MODIFIED.equals(evt.getPropertyName())) {
                    updateDisplayName();
                }
            }
        };
        dob.addPropertyChangeListener(this.dobListener);
        ActionMap map = getActionMap();
        Node delegate = dob.getNodeDelegate();
        // Combines this component's own lookup, the explorer manager's selection and actions, the
        // action map, the node delegate and the DataObject into the window's context.
        Lookup lookup = new ProxyLookup(new Lookup[] {
            lkp,
            ExplorerUtils.createLookup(this.em, map),
            Lookups.fixed(map, dob),          
            delegate.getLookup(),
            dob.getLookup()            
        });
        associateLookup(lookup);                
        // On the Aqua look and feel, the panels take the control background colour instead of the
        // default one.
        if (Utilities.isAquaLaF()) {
            panelContent.setBackground(Utilities.getControlBackground());
            toolbar.setOpaque(false);
            setBackground(Utilities.getControlBackground());
            setOpaque(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        panelContent = new javax.swing.JPanel();
        toolbar = new EditorToolbar();

        setLayout(new java.awt.BorderLayout());

        panelContent.setLayout(new java.awt.BorderLayout());
        add(panelContent, java.awt.BorderLayout.CENTER);

        toolbar.setRollover(true);
        add(toolbar, java.awt.BorderLayout.NORTH);
    }
        
    public final ExplorerManager getExplorerManager() {
        return this.em;
    }
    
    protected abstract ContentRegistry getContentRegistry();
    
    protected final T getContent() {
        return this.content;
    }

    @Override
    public final int getPersistenceType() {
        // These editors are not stored and restored with the window system.
        return PERSISTENCE_NEVER;
    }
    
    @Override
    @SuppressWarnings({
        "SuspiciousMethodCalls"
    })
    public void componentOpened() {
        if (null == this.content) {
            this.panelContent.removeAll();
            JLabel lblLoading = new JLabel(NbBundle.getMessage(ContentEditorTopComponent.class, "Lbl_Loading"));
            lblLoading.setHorizontalAlignment(SwingConstants.CENTER);
            this.panelContent.add(lblLoading, BorderLayout.CENTER);
            // Each open gets a fresh token. If the window is closed and reopened before a load
            // finishes, the older load's result no longer matches and is dropped.
            final Object token = new Object();
            this.loadingToken = token;            
            ContentRepository.RP.post(new Runnable() {
                public void run() {
                    try {
                        loadContent(token);
                    } catch (ThreadDeath td) {
                        throw td;
                    } catch (Throwable ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }                
            });                       
            return;
        }
        LotteryConfig contentConfig = this.content.getConfig();
        LotteryConfig currentConfig = Lottery.getCurrent().getLookup().lookup(LotteryConfig.class);
        // Incompatible content is announced and the window closed. The close goes through
        // invokeLater because it is requested from inside componentOpened.
        if (!currentConfig.isCompatibleWith(contentConfig)) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                NbBundle.getMessage(ContentEditorTopComponent.class, "Exception_ContentNotCompatible", this.content.getDisplayName())
            ));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                }
            });
            return;           
        }
        // A compatible but not equal configuration still makes the content read-only, and so does
        // a file that cannot be written.
        boolean readOnly = !currentConfig.isEqualTo(contentConfig) || !this.dob.getPrimaryFile().canWrite();
        this.content.setReadonly(readOnly);        
        getContentRegistry().editorOpened(this);
        initEditor();
        this.content.addPropertyChangeListener(getContentListener());
    }
    
    @Override
    public void componentClosed() {
        // Clearing the token makes the result of a load that is still running be ignored.
        this.loadingToken = null;
        getContentRegistry().editorClosed(this);        
        // Cleanup runs only if onEditorInit ran, so a window closed during loading or after an
        // incompatibility dispose skips it.
        if (this.editorInitialized) {
            onEditorCleanup();
        }
        // The listener exists only once getContentListener has been called, so the null check
        // covers windows that never showed content.
        if (null != this.contentListener && null != this.content) {
            this.content.removePropertyChangeListener(this.contentListener);
        }
        this.dob.removePropertyChangeListener(this.dobListener);
    }
    
    private boolean editorInitialized = false;
    
    private void initEditor() {
        // componentOpened and showContent both reach here; the flag limits onEditorInit to one run
        // per instance.
        if (this.editorInitialized) {
            return;
        }
        this.editorInitialized = true;
        onEditorInit();
        updateDisplayName();       
    }
    
    protected abstract void onEditorInit();
    
    protected abstract void onEditorCleanup();
    
    private boolean isDiposing = false;
    
    /**
     * Closes without any prompts because canClose sees isDiposing; the finally block resets the
     * flag even if close throws.
     */
    final void dispose() {
        this.isDiposing = true;
        try {
            close();
        } finally {
            this.isDiposing = false;
        }        
    }
        
    @Override
    public final boolean canClose() {
        if (this.isDiposing) {
            return true;
        }
        // A window that is still loading has nothing to save, so it may close at once.
        if (null != this.loadingToken) {
            return true;
        }
        if (this.editorInitialized) {
            // Subclasses can veto the close before the user is asked about saving.
            if (!canEditorClose()) {
                return false;
            }
        }        
        // Yes saves and closes only if the save succeeds, No closes and drops the changes, and
        // Cancel keeps the window open.
        if (this.dob.isModified() && this.dob.getCookie(SaveCookie.class) != null) {
            final Object answer = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(                
                NbBundle.getMessage(ContentEditorTopComponent.class, "Ask_SaveChanges", this.content.getDisplayName()), 
                NbBundle.getMessage(ContentEditorTopComponent.class, "Btn_Close"),
                NotifyDescriptor.YES_NO_CANCEL_OPTION)
            );
            if (NotifyDescriptor.CANCEL_OPTION.equals(answer)) {
                return false;
            }
            if (NotifyDescriptor.YES_OPTION.equals(answer)) {
                if (!saveContent()) {
                    return false;
                }
            }            
        }
        return super.canClose();
    }
    
    protected abstract boolean canEditorClose();
    
    final DataObject getDataObject() {
        return this.dob;
    }
    
    private void updateDisplayName() {
        // Property change events may arrive off the event thread, so the update is re-posted
        // there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateDisplayName();
                }                
            });
            return;
        }
        setName(this.content.getDisplayName());
        
        StringBuilder htmlDisplayName = new StringBuilder();
        htmlDisplayName.append("<html>"); // NOI18N
        // Read-only wins over modified, so modified read-only content is shown in italics, not
        // bold.
        if (this.content.isReadonly()) {
            htmlDisplayName.append("<i>"); // NOI18N
        } else if (this.dob.isModified()) {
            htmlDisplayName.append("<b>"); // NOI18N
        }
        htmlDisplayName.append(this.content.getDisplayName());        
        setHtmlDisplayName(htmlDisplayName.toString());
        // A file tooltip is set only for a valid object that the registry does not consider new.
        if (this.dob.isValid()) {
            FileObject file = this.dob.getPrimaryFile();
            if (!getContentRegistry().isNew(this.dob)) {
                setToolTipText(FileUtil.getFileDisplayName(file));
            }
        }
    }
    
    private PropertyChangeListener getContentListener() {
        if (null == this.contentListener) {
            this.contentListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only the display-name property matters here; other content changes leave the
                    // title alone.
                    if ("contentDisplayName".equals(evt.getPropertyName())) {
                        updateDisplayName();
                    }
                }                
            };
        }
        return this.contentListener;
    }
    
    /**
     * Returns true when there is no SaveCookie, because there is nothing to save. Returns false
     * after a failed save, once the user exception is shown or the I/O error logged, which keeps
     * the window open.
     */
    private boolean saveContent() {
        SaveCookie sc = this.dob.getCookie(SaveCookie.class);
        if (null == sc) {
            return true;
        }
        try {
            sc.save();
            return true;
        } catch (UserException uE) {
            uE.showPresenter();
        } catch (IOException ioE) {
            Logger.getLogger(ContentEditorTopComponent.class.getName()).log(Level.WARNING, NbBundle.getMessage(ContentEditorTopComponent.class, "Err_Save_content_failed"), ioE);
        }
        return false;
    }
    
    private void loadContent(final Object token) {
        // A failed load closes the window on the event thread, and the isDiposing flag skips the
        // close prompts.
        if (!getContentRegistry().load(this)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                }
            });
            return;
        }
        // The content is read on the background thread and passed to the event thread as a final
        // local.
        final T loadedContent = dob.getLookup().lookup(this.contentClass);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A stale token means the window was closed, or reopened with a newer load, since
                // this load began.
                if (token != loadingToken) {
                    return;
                }
                loadingToken = null;
                showContent(loadedContent);
            }
        });
    }
  
    private void showContent(T contentToShow) {
        // Touches Swing state and the lookup, so it must run on the event thread.
        assert SwingUtilities.isEventDispatchThread();
        this.content = contentToShow;
        // Publishing the content in the lookup lets actions and listeners that watch the editor's
        // context find it.
        this.lkpContent.add(this.content);
        getContentRegistry().editorOpened(this);
        updateDisplayName();        
        initEditor();
        this.content.addPropertyChangeListener(getContentListener());
        // Called last, after the editor is initialised and listening, so subclasses can fill the
        // editor with the loaded content.
        onContentLoaded();
    }
    
    protected abstract void onContentLoaded();
    
}
