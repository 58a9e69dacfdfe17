package com.cyleno.core.api;

/**
 * The user-visible description of a lottery, from the &lt;description&gt; of lottery.xml.
 */
public final class LotteryDescription {

    private final String displayName;
    private final String longDescription;
    private final String country;
    private final String author;
    private final String url;

    LotteryDescription(String displayName, String longDescription, String country, String author, String url) {
        this.displayName = displayName;
        this.longDescription = longDescription;
        this.country = country;
        this.author = author;
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getCountry() {
        return country;
    }

    public String getAuthor() {
        return author;
    }

    /** The web site of the lottery; empty if none. */
    public String getUrl() {
        return url;
    }
}
