/*
 * Holds the bid response after it is flattened: the response id, nbr, customdata, the request id
 * it answers, and the ads as a list of AdItem. request_id has only a setter, so it appears in
 * toString but cannot be read back.
 */
package com.zero.tan.data.remote.bean.response;

import com.zero.tan.data.remote.bean.AdItem;

import java.util.List;

/**
 * The bid response flattened by JsonUtil.convertToResponse.
 */
public class Response {

    private String response_id;
    private int nbr;
    private String customdata;
    private String request_id;
    /**
     * Null until setAdItems is called; the list is kept as given, so later changes to that list
     * show here.
     */
    private List<AdItem> adItems;

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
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

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    @Override
    public String toString() {
        return "Response{" +
                "response_id='" + response_id + '\'' +
                ", nbr=" + nbr +
                ", customdata='" + customdata + '\'' +
                ", request_id='" + request_id + '\'' +
                ", adItems=" + adItems +
                '}';
    }
}
