/*
 * Plain bean that the JSON reader fills through its setters; the action text must equal one of
 * SchemeEnum's constant names, and unknown keys at either level are skipped.
 */
package com.solnono.android.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The JSON of a solnono:// link: an action and its parameters, e.g.
 * {"action":"newWebView","param":{"url":"/a","title":"A","appendPrefix":true}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrScheme {

    private SchemeEnum action;

    /**
     * Null when the JSON has no param key.
     */
    private Param param;

    public SchemeEnum getAction() {
        return action;
    }

    public Param getParam() {
        return param;
    }

    public void setAction(SchemeEnum action) {
        this.action = action;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    /**
     * The page to open (url, title, whether the site's address goes before the url) or the tab to
     * show (pageName).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Param {
        private String url;
        private String title;
        /**
         * Stays false when the key is absent, just as url, title and pageName stay null.
         */
        private boolean appendPrefix;
        private String pageName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isAppendPrefix() {
            return appendPrefix;
        }

        public void setAppendPrefix(boolean appendPrefix) {
            this.appendPrefix = appendPrefix;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }
    }
}
