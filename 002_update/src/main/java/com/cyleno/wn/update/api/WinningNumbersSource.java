package com.cyleno.wn.update.api;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * A web site that publishes the past draws of a lottery. Sources are
 * registered in META-INF/services under this class name.
 * <p>
 * Every address a source opens goes through {@link #openConnection(String)}:
 * when the system property {@value #SERVER_PROPERTY} names a server (e.g.
 * <code>http://127.0.0.1:8080</code>), the address is sent to that server
 * instead, with the site's host as the first part of the path
 * (<code>https://host/path?query</code> becomes
 * <code>http://127.0.0.1:8080/host/path?query</code>).
 */
public abstract class WinningNumbersSource {

    /** The system property naming the server that stands in for the lottery sites. */
    public static final String SERVER_PROPERTY = "cyleno.update.server"; // NOI18N

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private final String displayName;
    private final String origin;

    protected WinningNumbersSource(String displayName, String origin) {
        this.displayName = displayName;
        this.origin = origin;
    }

    /**
     * @return the name of the lottery, e.g. "Lotto"
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * @return where the lottery is played, e.g. "New York, USA"
     */
    public final String getOrigin() {
        return origin;
    }

    /**
     * Checks whether this source downloads the draws of the lottery in given folder
     *
     * @param lotteryDir lottery directory in local file system
     * @return true if supported, false if not supported
     */
    public abstract boolean isSupported(File lotteryDir);

    /**
     * Checks the lottery the draws are read into against the lottery this
     * source downloads: numbers, bonus numbers and draw days.
     *
     * @param wn winning numbers of the open lottery
     * @return null when they match, otherwise a message telling the difference
     */
    public abstract String checkLottery(WinningNumbersImpl wn);

    /**
     * Downloads the draws of the open lottery. Runs outside the Swing thread.
     *
     * @param taskAccessor shows progress and tells when the user cancels
     * @return the draws read, sorted and valid for the open lottery
     * @throws IOException when the site can't be read
     */
    public abstract List<Draw> download(TaskAccessor taskAccessor) throws IOException;

    /**
     * Opens the address for reading (GET).
     *
     * @param url address of a page or file of the lottery site
     * @return the content
     * @throws IOException when the address can't be read
     */
    protected InputStream openURL(String url) throws IOException {
        return openConnection(url).getInputStream();
    }

    /**
     * Opens a connection to the address, or to the stand-in server when
     * {@value #SERVER_PROPERTY} is set.
     *
     * @param url address of a page or file of the lottery site
     * @return an unconnected connection with timeouts set
     * @throws IOException when the address is not valid
     */
    public static URLConnection openConnection(String url) throws IOException {
        URL address;
        try {
            address = URI.create(url).toURL();
            String server = System.getProperty(SERVER_PROPERTY);
            if (null != server && !server.trim().isEmpty()) {
                server = server.trim();
                if (server.endsWith("/")) { // NOI18N
                    server = server.substring(0, server.length() - 1);
                }
                String file = address.getFile();
                address = URI.create(server + "/" + address.getHost() + (file.isEmpty() ? "/" : file)).toURL(); // NOI18N
            }
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        URLConnection connection = address.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    @Override
    public String toString() {
        return displayName + " (" + origin + ")"; // NOI18N
    }
}
