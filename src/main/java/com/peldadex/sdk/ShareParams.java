package com.peldadex.sdk;

/**
 * What the game shares. For a photo share the source name is the image name and the source URL
 * the local image path.
 */
public class ShareParams {
    private String title;
    private String content;
    private String sourceName;
    private String sourceUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * For a photo share this holds a local file path, not a web address.
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
