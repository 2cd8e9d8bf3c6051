/*
 * Generic record with a data slot of type T beside several string fields and two long fields;
 * callers fill it through setters and read a subset back through getters.
 */
package com.solnono.android.net.request.content.datatracker;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solnono.android.net.response.Entity;

/**
 * NON_NULL makes Jackson leave out null fields when writing, so unset strings and a null data are
 * dropped, while stm, a primitive long, is always written, as 0 if never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataTracerContent<T> implements Entity {
    private String aid;
    private T data;
    /**
     * dtm, lang, res, sid, tna, tv and vid have no getter or setter here, so they keep null or 0.
     */
    private long dtm;
    private String e;
    private String eid;
    private String fp;
    private String lang;
    private String p;
    private String res;
    private String sid;
    private long stm;
    private String tna;
    private String tv;
    private String uid;
    private String url;
    private String vid;

    public String getAid() {
        return this.aid;
    }

    public T getData() {
        return this.data;
    }

    public String getE() {
        return this.e;
    }

    public String getEid() {
        return this.eid;
    }

    public String getFp() {
        return this.fp;
    }

    public String getP() {
        return this.p;
    }

    public long getStm() {
        return this.stm;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setData(T data) {
        this.data = data;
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
