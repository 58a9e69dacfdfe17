/*
 * Opens a URL in the system browser through java.awt.Desktop when the platform supports browsing.
 * If browsing fails, because of an I/O error or a URL that cannot be turned into a URI, the
 * failure is logged at INFO and reported in an error dialog. When Desktop or its BROWSE action is
 * unavailable, only a dialog saying the browser is unsupported is shown. Dialogs use notifyLater,
 * so they are queued rather than shown immediately.
 */
package com.cyleno.ui.impl;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.util.NbBundle;

/**
 * Utility class for displaying URLs in a browser.
 */
public final class URLDisplayerImpl extends HtmlBrowser.URLDisplayer {

    @Override
    public void showURL(URL u) {
        if( Desktop.isDesktopSupported() ) {
             Desktop dtp = Desktop.getDesktop();
             if( dtp.isSupported( Desktop.Action.BROWSE ) ) {
                 // JRE support
                 try {
                     // toURI throws URISyntaxException for URLs that are not valid URIs, for
                     // example ones containing unescaped spaces.
                     dtp.browse(u.toURI());
                     return;
                 }
                 catch ( IOException ioE ) {
                     Logger.getLogger( URLDisplayerImpl.class.getName() ).log(Level.INFO, NbBundle.getMessage( URLDisplayerImpl.class, "Err_OpenURL", u), ioE);
                     DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message(
                         NbBundle.getMessage( URLDisplayerImpl.class, "Err_OpenURL", u ),
                        NotifyDescriptor.ERROR_MESSAGE ) );
                 }
                 catch ( URISyntaxException uriE ) {
                     Logger.getLogger( URLDisplayerImpl.class.getName() ).log(Level.INFO, NbBundle.getMessage( URLDisplayerImpl.class, "Err_OpenURL", u), uriE);
                     DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message(
                         NbBundle.getMessage( URLDisplayerImpl.class, "Err_OpenURL", u ),
                        NotifyDescriptor.ERROR_MESSAGE ) );
                }
                 // Returning here after a failed attempt keeps the unsupported-browser message
                 // from also appearing.
                 return;
             }
        }
        // no JRE support
        DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message(
             NbBundle.getMessage( URLDisplayerImpl.class, "Err_BrowserNotSupported", u ),
            NotifyDescriptor.ERROR_MESSAGE ) );
    }
}
