/*
 * Mirrors the bid response as plain read-write fields filled by the JSON reader: the ids, the nbr
 * code, customdata, the seatbid list that holds the bids, and the ext. A missing key leaves null
 * or 0, so an answer with no seatbid gives a null list, not an empty one.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * The bid response: {id, bidid, nbr, customdata, seatbid[], ext:{offline}}.
 */
public class AdBean {

    private String id;
    private String bidid;
    private int nbr;
    private String customdata;
    private List<SeatbidBean> seatbid;
    private Ext ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBidid() {
        return bidid;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public int getNbr() {
        return nbr;
    }

    public void setNbr(int nbr) {
        this.nbr = nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public void setCustomdata(String customdata) {
        this.customdata = customdata;
    }

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public void setSeatbid(List<SeatbidBean> seatbid) {
        this.seatbid = seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }
}
