/*
 * Holds a payout's cash-out amount, stored as a string rather than a number.
 */
package com.miralio.project.girlchat.bean.transaction;

public class PayoutBean {
    private String cashout_amount_ntd;

    public String getCashout_amount_ntd() {
        return cashout_amount_ntd;
    }
}
