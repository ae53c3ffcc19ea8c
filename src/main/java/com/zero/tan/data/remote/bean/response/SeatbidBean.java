/*
 * Groups the bids of one seat; bid is null when its key is absent.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

public class SeatbidBean {

    private List<BidBean> bid;

    public List<BidBean> getBid() {
        return bid;
    }

    public void setBid(List<BidBean> bid) {
        this.bid = bid;
    }
}
