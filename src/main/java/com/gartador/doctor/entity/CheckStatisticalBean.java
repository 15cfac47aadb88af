/*
 * Pairs a check kind name with a count. checkNumber defaults to 0 and checkKindName to null until
 * their setters run.
 */
package com.gartador.doctor.entity;

public class CheckStatisticalBean {
    String checkKindName;
    int checkNumber;

    public String getCheckKindName() {
        return checkKindName;
    }

    public void setCheckKindName(String checkKindName) {
        this.checkKindName = checkKindName;
    }

    public int getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(int checkNumber) {
        this.checkNumber = checkNumber;
    }
}
