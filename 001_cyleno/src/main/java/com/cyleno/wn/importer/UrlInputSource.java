/*
 * Loads text from a URL as the import's raw data, one trimmed source line per output line. doLoad
 * opens the connection, reads until the stream ends or isAborted reports true, and, when the text
 * contains "<html" in any letter case, turns row and break tags into newlines and removes the
 * other tags. On success the text is kept in rawData for getRawData; each failure type shows its
 * own error dialog and returns false.
 */
package com.cyleno.wn.importer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

class UrlInputSource extends InputSource {

    public UrlInputSource(ChangeListener l, String url) {
        super(l);
        urlAddress = url;
    }
    
    @Override
    public String getRawData() {
    
        return rawData;
    }
    
    @Override
    protected boolean doLoad() {
            
        URL url = null;
        try {
            url = new URL(urlAddress);
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            connection.setAllowUserInteraction(true);
            connection.setDefaultUseCaches(false);
            connection.connect();

            /* each line is trimmed and kept on its own line; for HTML pages
             * common tags are stripped afterwards.
             */
            StringBuilder content = new StringBuilder();
            // InputStreamReader without a charset decodes with the platform default encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            line = null;
            // isAborted is checked before each line; an abort ends the loop early and the lines
            // read so far are still stored and reported as a successful load.
            while ((line = reader.readLine()) != null && ! isAborted()) {
                line = line.trim();
                content.append(line);
                content.append("\n");
            }
            reader.close();
            rawData = content.toString();
                        
            if(isHtml(rawData)) {   //remove all html tags:
                // Line-producing tags are changed to newlines before the general stripping below,
                // which would otherwise delete them without a break; these exact matches are lower
                // case only, so "<BR>" is simply removed later.
                rawData = rawData.replaceAll("<br>", "\n");
                rawData = rawData.replaceAll("<tr>", "\n");
                rawData = rawData.replaceAll("</tr>", "\n");
                rawData = rawData.replaceAll("&nbsp;", " "); //replace non-breaking space entity
                // Matches tags whose name starts right after "<", for example "<td>" in
                // "<td>5</td>", leaving "5</td>"; closing tags start with "/" and are left for the
                // next pattern.
                rawData = rawData.replaceAll("<\\s*\\w.*?>", ""); //open tags
                // Removes closing tags such as the "</td>" in "5</td>", giving "5".
                rawData = rawData.replaceAll("<\\s*\\/\\s*\\w\\s*.*?>|<\\s*br\\s*>", ""); //closing tags 
            }    
            return true;
        } catch (UnknownHostException uhE) {
            // Shows the host name, or the raw address string when url is null.
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(UrlInputSource.class, "Err_CannoutConnect",
                    null == url ? urlAddress : url.getHost()),
                    NotifyDescriptor.ERROR_MESSAGE));
        } catch (FileNotFoundException fnfE) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(UrlInputSource.class, "Err_CannoutConnect",
                    null == url ? urlAddress : url.toString()),
                    NotifyDescriptor.ERROR_MESSAGE));
        } catch (SocketTimeoutException stE) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(UrlInputSource.class, "Err_NoConnection"),
                    NotifyDescriptor.ERROR_MESSAGE));
        } catch (IOException ioE) {
            Logger.getLogger(UrlInputSource.class.getName()).log(Level.INFO, null, ioE);
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(UrlInputSource.class, "Err_LoadingFailed"),
                    NotifyDescriptor.ERROR_MESSAGE));
        }
        return false;
    }
    
    private boolean isHtml(String text) {
        
        return text.toLowerCase().contains("<html");
    }
    
    private final String urlAddress;
    /**
     * getRawData returns an empty string until a load succeeds.
     */
    private String rawData = "";
    
}
