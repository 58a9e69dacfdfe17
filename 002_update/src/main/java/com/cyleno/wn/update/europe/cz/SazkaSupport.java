package com.cyleno.wn.update.europe.cz;

import com.cyleno.wn.update.api.WinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statistics pages of Sazka (an ASP.NET site) give their CSV file of past
 * draws as the answer to a post-back of the page's form: the page is read,
 * and its hidden form fields are posted back to it together with the button
 * that asks for the file.
 */
public final class SazkaSupport {

    private static final Pattern INPUT = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE); // NOI18N
    private static final String EVENT_TARGET = "__EVENTTARGET"; // NOI18N
    private static final String EVENT_ARGUMENT = "__EVENTARGUMENT"; // NOI18N

    private SazkaSupport() {
    }

    /**
     * Opens the CSV file of a statistics page.
     *
     * @param url address of the statistics page
     * @param eventTarget name of the control whose post-back sends the CSV file
     * @return the CSV file
     * @throws IOException when the page or the file can't be read
     */
    public static InputStream openURL(String url, String eventTarget) throws IOException {
        URLConnection page = WinningNumbersSource.openConnection(url);
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher m = INPUT.matcher(html);
        while (m.find()) {
            String input = m.group();
            if ("hidden".equalsIgnoreCase(attribute(input, "type"))) { // NOI18N
                String name = attribute(input, "name"); // NOI18N
                String value = attribute(input, "value"); // NOI18N
                if (null != name) {
                    fields.put(name, null == value ? "" : value); // NOI18N
                }
            }
        }
        fields.put(EVENT_TARGET, eventTarget);
        fields.put(EVENT_ARGUMENT, ""); // NOI18N
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")); // NOI18N
        }

        URLConnection post = WinningNumbersSource.openConnection(url);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // NOI18N
        List<String> cookies = page.getHeaderFields().get("Set-Cookie"); // NOI18N
        if (null != cookies) {
            StringBuilder cookie = new StringBuilder();
            for (String c : cookies) {
                if (cookie.length() > 0) {
                    cookie.append("; "); // NOI18N
                }
                cookie.append(c.split(";", 2)[0]); // NOI18N
            }
            post.setRequestProperty("Cookie", cookie.toString()); // NOI18N
        }
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return post.getInputStream();
    }

    // the value of an attribute of a tag, in double or single quotes or none
    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag); // NOI18N
        if (!m.find()) {
            return null;
        }
        for (int i = 1; i <= 3; i++) {
            if (null != m.group(i)) {
                return m.group(i);
            }
        }
        return null;
    }
}
