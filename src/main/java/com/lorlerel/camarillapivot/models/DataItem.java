/*
 * Plain holder for one index-list row. Every getter returns null until its setter has run, and no
 * value is parsed or checked, so text such as "3,303.50" is kept exactly as given.
 */
package com.lorlerel.camarillapivot.models;

/**
 * One constituent row of an index list, with every value kept as the text the feed gave.
 */
public class DataItem {
    /**
     * MoversAdapterTest fills these with text such as "-45.75" for ptsC and "15:30:00 IST" for
     * time. Any reformatting happens where the values are read, not here.
     */
    private String symbol, ltP, per, ptsC, trdVolM, time;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLtP() {
        return ltP;
    }

    public void setLtP(String ltP) {
        this.ltP = ltP;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getPtsC() {
        return ptsC;
    }

    public void setPtsC(String ptsC) {
        this.ptsC = ptsC;
    }

    public String getTrdVolM() {
        return trdVolM;
    }

    public void setTrdVolM(String trdVolM) {
        this.trdVolM = trdVolM;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
