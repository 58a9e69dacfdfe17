package com.cyleno.wn.update;

import com.cyleno.core.api.TaskAccessor;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads the text of an HTML page line by line. By default each piece of
 * text between two tags is a line; with
 * {@link #setTranslateTableRows2NewLines(boolean)} a table row is one line
 * and the text of its cells is joined, separated by a tab, or by a space with
 * {@link #setTranslateTableDelimiter2SpaceChar(boolean)}. Blank lines,
 * comments, scripts and styles are left out; character entities are decoded
 * and runs of white space become one space.
 */
public class HtmlReader {

    private final BufferedReader reader;
    private boolean tableRows2NewLines = false;
    private boolean tableDelimiter2SpaceChar = false;
    /**
     * Once set, the reader is not read again; the next call returns what is left of the line, and
     * later calls return null.
     */
    private boolean eof = false;
    private final StringBuilder line = new StringBuilder();

    public HtmlReader(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * @param translate true to read a table row as one line
     */
    public void setTranslateTableRows2NewLines(boolean translate) {
        tableRows2NewLines = translate;
    }

    /**
     * @param translate true to separate the cells of a row by a space instead of a tab
     */
    public void setTranslateTableDelimiter2SpaceChar(boolean translate) {
        tableDelimiter2SpaceChar = translate;
    }

    /**
     * @param taskAccessor tells when the user cancels
     * @return the next line of text, or null at the end of the page or when cancelled
     * @throws IOException when the page can't be read
     */
    public String readLine(TaskAccessor taskAccessor) throws IOException {
        // On cancel the loop stops and the text read so far is dropped.
        while (!eof && !taskAccessor.isCancelRequested()) {
            int c = reader.read();
            if (c < 0) {
                eof = true;
                break;
            }
            if (c == '<') {
                String tag = readTag();
                if (null == tag) {
                    continue;
                }
                // Without row mode every tag ends a line; in row mode only the block tags of
                // isLineBreak do. A blank line yields null, so reading goes on.
                if (!tableRows2NewLines || isLineBreak(tag)) {
                    String res = takeLine();
                    if (null != res) {
                        return res;
                    }
                } else if (isCellStart(tag) && line.length() > 0) {
                    // A separator goes in only after some text, so a row doesn't start with one; a
                    // trailing one is trimmed by takeLine.
                    line.append(tableDelimiter2SpaceChar ? ' ' : '\t');
                }
            } else if (c == '&') {
                line.append(readEntity());
            } else {
                // Tabs in the text become spaces, so the only tabs left are cell separators.
                line.append(c == '\t' ? ' ' : (char) c);
            }
        }
        return taskAccessor.isCancelRequested() ? null : takeLine();
    }

    public void close() throws IOException {
        reader.close();
    }

    // returns the line read so far, or null when it is blank
    private String takeLine() {
        // White space runs, including U+00A0 from "&#160;", become one space and spaces next to a
        // tab go: " 1 \t 2 " gives "1\t2".
        String res = line.toString().replaceAll("[ \\r\\n\\f\\u00a0]+", " ").replaceAll(" ?\t ?", "\t").trim(); // NOI18N
        line.setLength(0);
        return res.isEmpty() ? null : res;
    }

    // reads the rest of a tag after '<'; returns its lower case name ("/tr" for an end tag)
    // or null for a comment, a declaration or a script or style (whose content is skipped too)
    private String readTag() throws IOException {
        StringBuilder tag = new StringBuilder();
        int c;
        while ((c = reader.read()) >= 0 && c != '>') {
            tag.append((char) c);
            // A comment is recognized by its first three characters, before any '>', because a
            // comment may contain '>'.
            if (tag.length() == 3 && tag.toString().equals("!--")) { // NOI18N
                skipTo("-->"); // NOI18N
                return null;
            }
        }
        // The name ends at white space, '/' or '>', so "BR/" gives "br"; "/ TR" becomes "/tr"
        // below.
        String name = tag.toString().trim().toLowerCase().split("[\\s/>]", 2)[0]; // NOI18N
        if (tag.toString().trim().startsWith("/")) { // NOI18N
            name = "/" + tag.toString().trim().substring(1).trim().toLowerCase().split("[\\s>]", 2)[0]; // NOI18N
        }
        if (name.equals("script") || name.equals("style")) { // NOI18N
            // The script or style text is skipped up to its end tag, then past that tag's '>', so
            // its code gives no tags or lines.
            skipTo("</" + name); // NOI18N
            skipTo(">"); // NOI18N
            return null;
        }
        if (name.startsWith("!") || name.startsWith("?")) { // NOI18N
            return null;
        }
        return name;
    }

    /**
     * Keeps the last end.length() characters, lower-cased, so end must be given in lower case.
     * Returns after the match, or at end of input.
     */
    private void skipTo(String end) throws IOException {
        StringBuilder tail = new StringBuilder();
        int c;
        while ((c = reader.read()) >= 0) {
            tail.append(Character.toLowerCase((char) c));
            if (tail.length() > end.length()) {
                tail.deleteCharAt(0);
            }
            if (tail.toString().equals(end)) {
                return;
            }
        }
    }

    private static boolean isLineBreak(String tag) {
        String name = tag.startsWith("/") ? tag.substring(1) : tag; // NOI18N
        return name.equals("tr") || name.equals("br") || name.equals("p") || name.equals("div") // NOI18N
                || name.equals("table") || name.equals("li") || name.matches("h[1-6]"); // NOI18N
    }

    private static boolean isCellStart(String tag) {
        return tag.equals("td") || tag.equals("th"); // NOI18N
    }

    // reads an entity after '&', e.g. "&amp;", "&#160;"; text that is not an entity is kept as it is
    private String readEntity() throws IOException {
        StringBuilder entity = new StringBuilder();
        // The loop reads at most 11 characters (10 kept plus the one that stops it), within the
        // mark limit of 16, so reset still works.
        reader.mark(16);
        int c;
        while ((c = reader.read()) >= 0 && entity.length() < 10) {
            if (c == ';') {
                String name = entity.toString();
                try {
                    if (name.startsWith("#x") || name.startsWith("#X")) { // NOI18N
                        // "#x" or "#X" means hex and "#" alone decimal: "&#50;" gives "2".
                        return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
                    }
                    if (name.startsWith("#")) { // NOI18N
                        return String.valueOf((char) Integer.parseInt(name.substring(1)));
                    }
                } catch (NumberFormatException ex) {
                    // Bad digits, or none as in "&#;", leave the text as it is.
                    break;
                }
                switch (name) {
                case "nbsp": // NOI18N
                    // Non-breaking space comes out as a plain space so takeLine collapses and
                    // trims it.
                    return " "; // NOI18N
                case "amp": // NOI18N
                    return "&"; // NOI18N
                case "lt": // NOI18N
                    return "<"; // NOI18N
                case "gt": // NOI18N
                    return ">"; // NOI18N
                case "quot": // NOI18N
                    return "\""; // NOI18N
                case "apos": // NOI18N
                    return "'"; // NOI18N
                default:
                    break;
                }
                // Other names, e.g. "&copy;", stay as text.
                break;
            }
            if (!Character.isLetterOrDigit(c) && c != '#') {
                break;
            }
            entity.append((char) c);
        }
        // Back to just after '&'; the '&' is kept and what follows is read as ordinary text.
        reader.reset();
        return "&"; // NOI18N
    }
}
