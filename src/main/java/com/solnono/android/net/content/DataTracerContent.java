/*
 * Holds string and long fields that are written out as JSON, and Jackson leaves out any field that
 * is null when writing it.
 */
package com.solnono.android.net.content;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_NULL only drops null references, so a primitive long such as stm is never null and is
 * written even when it was left at 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataTracerContent implements Entity {
    /**
     * Only fp, aid, eid, p, stm, uid, url and e have both a getter and a setter; the other fields
     * are declared without accessors.
     */
    private String fp;

    private String aid;

    private String sid;

    private String uid;

    private String eid;

    private String p;

    private long stm;

    private String url;

    private String e;

    private String vid;

    private String lang;

    private String tna;

    private String res;

    private String tv;

    private long dtm;

    public String getAid() {
        return aid;
    }

    public String getE() {
        return e;
    }

    public String getEid() {
        return eid;
    }

    public String getFp() {
        return fp;
    }

    public String getP() {
        return p;
    }

    public long getStm() {
        return stm;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setStm(long stm) {
        this.stm = stm;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
