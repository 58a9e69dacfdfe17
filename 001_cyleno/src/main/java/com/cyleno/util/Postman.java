package com.cyleno.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends e-mail through the desktop's mail client.
 */
public final class Postman {

    private static final Postman INSTANCE = new Postman();

    private Postman() {
    }

    public static Postman getDefault() {
        return INSTANCE;
    }

    /**
     * @return true when the desktop has a mail client that can be opened
     */
    public boolean isSupported() {
        return Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
    }

    /**
     * Opens a new message in the mail client.
     */
    public void mailTo(String address, String subject, String body) throws URISyntaxException, IOException {
        Desktop.getDesktop().mail(createMailToURI(address, subject, body));
    }

    static URI createMailToURI(String address, String subject, String body) throws URISyntaxException {
        return new URI("mailto:" + address + "?subject=" + encode(subject) //NOI18N
                + "&body=" + encode(body)); //NOI18N
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); //NOI18N
    }
}
