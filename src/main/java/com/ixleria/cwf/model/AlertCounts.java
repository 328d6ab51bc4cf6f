package com.ixleria.cwf.model;

/**
 * Alert counts by severity, the data of the alert count widget and part of the other alert
 * widgets.
 */
public class AlertCounts {

    /**
     * Int fields default to zero, so a severity absent from the input reads as no alerts.
     */
    private int critical;
    private int warning;
    private int info;
    private int ok;

    public int getCritical() {
        return critical;
    }

    public void setCritical(int critical) {
        this.critical = critical;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }
}
