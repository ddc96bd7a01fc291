/*
 * Plain holder for one movers or pre-open row, made of twelve String fields. Each field is null
 * until its setter runs, and no value is parsed or checked.
 */
package com.lorlerel.camarillapivot.models;

/**
 * One row of a movers or pre-open list, with every value kept as text.
 */
public class DataModal {
    /**
     * Because every value stays as the feed's text, a caller that compares, sorts or sums rows has
     * to parse the values first. That includes stripping separators such as commas, or the parse
     * fails.
     */
    private String symbol, ltp, netPrice, tradedQuantity, timeValue, pChange, turnoverInLakhs;
    private String iep, chn, perChn, pCls, trdQnty;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLtp() {
        return ltp;
    }

    public void setLtp(String ltp) {
        this.ltp = ltp;
    }

    public String getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice;
    }

    public String getTradedQuantity() {
        return tradedQuantity;
    }

    public void setTradedQuantity(String tradedQuantity) {
        this.tradedQuantity = tradedQuantity;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    /**
     * The accessor names keep the field's lower-case spelling after get, so this one is getpChange
     * rather than getPChange, and callers must use the names exactly as written.
     */
    public String getpChange() {
        return pChange;
    }

    public void setpChange(String pChange) {
        this.pChange = pChange;
    }

    public String getTurnoverInLakhs() {
        return turnoverInLakhs;
    }

    public void setTurnoverInLakhs(String turnoverInLakhs) {
        this.turnoverInLakhs = turnoverInLakhs;
    }

    public String getIep() {
        return iep;
    }

    public void setIep(String iep) {
        this.iep = iep;
    }

    public String getChn() {
        return chn;
    }

    public void setChn(String chn) {
        this.chn = chn;
    }

    public String getPerChn() {
        return perChn;
    }

    public void setPerChn(String perChn) {
        this.perChn = perChn;
    }

    public String getpCls() {
        return pCls;
    }

    public void setpCls(String pCls) {
        this.pCls = pCls;
    }

    public String getTrdQnty() {
        return trdQnty;
    }

    public void setTrdQnty(String trdQnty) {
        this.trdQnty = trdQnty;
    }
}
