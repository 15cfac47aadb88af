/*
 * Holds sixteen int counters as a mutable bean, each with its own getter and setter and no logic
 * linking one field to another. The counters form overall today and total figures, personal and
 * family versions of those figures, and separate overdue, complete-sign, pending and follow-up
 * counts. Nothing here keeps any counter consistent with another, so whatever fills the bean
 * decides whether, for example, the personal and family figures add up to the overall ones.
 */
package com.gartador.doctor.entity;

public class ServiceManagerCountBean {

    /**
     * Every counter is a package-private primitive that starts at 0, so a counter that was never
     * set reads the same as a real zero, and each is limited to the int range.
     */
    int toDaySignNum;
    int totalSignNum;
    int toDayServiceNum;
    int totalServiceNum;
    /**
     * The personal fields write "to" in lower case, so their accessors are getPersonaltoDaySignNum
     * and similar, and any lookup by property name must use that exact spelling.
     */
    int personaltoDaySignNum;
    int personaltoDayServiceNum;
    int personalSignNum;
    int personalServiceNum;
    /**
     * The family fields use the same lower-case "to" spelling as the personal group.
     */
    int familytoDaySignNum;
    int familytoDayServiceNum;
    int familySignNum;
    int familyServiceNum;
    int overdueNum;
    int completeSignNum;
    int pendingNum;
    int followUpNum;

    /**
     * The accessors run overall, family, personal, then the rest, which differs from the field
     * order above; the order has no effect on behaviour.
     */
    public int getToDaySignNum() {
        return toDaySignNum;
    }

    public void setToDaySignNum(int toDaySignNum) {
        this.toDaySignNum = toDaySignNum;
    }

    public int getTotalSignNum() {
        return totalSignNum;
    }

    public void setTotalSignNum(int totalSignNum) {
        this.totalSignNum = totalSignNum;
    }

    public int getToDayServiceNum() {
        return toDayServiceNum;
    }

    public void setToDayServiceNum(int toDayServiceNum) {
        this.toDayServiceNum = toDayServiceNum;
    }

    public int getTotalServiceNum() {
        return totalServiceNum;
    }

    public void setTotalServiceNum(int totalServiceNum) {
        this.totalServiceNum = totalServiceNum;
    }

    public int getFamilytoDaySignNum() {
        return familytoDaySignNum;
    }

    public void setFamilytoDaySignNum(int familytoDaySignNum) {
        this.familytoDaySignNum = familytoDaySignNum;
    }

    public int getFamilySignNum() {
        return familySignNum;
    }

    public void setFamilySignNum(int familySignNum) {
        this.familySignNum = familySignNum;
    }

    public int getFamilytoDayServiceNum() {
        return familytoDayServiceNum;
    }

    public void setFamilytoDayServiceNum(int familytoDayServiceNum) {
        this.familytoDayServiceNum = familytoDayServiceNum;
    }

    public int getFamilyServiceNum() {
        return familyServiceNum;
    }

    public void setFamilyServiceNum(int familyServiceNum) {
        this.familyServiceNum = familyServiceNum;
    }

    public int getPersonaltoDaySignNum() {
        return personaltoDaySignNum;
    }

    public void setPersonaltoDaySignNum(int personaltoDaySignNum) {
        this.personaltoDaySignNum = personaltoDaySignNum;
    }

    public int getPersonalSignNum() {
        return personalSignNum;
    }

    public void setPersonalSignNum(int personalSignNum) {
        this.personalSignNum = personalSignNum;
    }

    public int getPersonaltoDayServiceNum() {
        return personaltoDayServiceNum;
    }

    public void setPersonaltoDayServiceNum(int personaltoDayServiceNum) {
        this.personaltoDayServiceNum = personaltoDayServiceNum;
    }

    public int getPersonalServiceNum() {
        return personalServiceNum;
    }

    public void setPersonalServiceNum(int personalServiceNum) {
        this.personalServiceNum = personalServiceNum;
    }

    public int getOverdueNum() {
        return overdueNum;
    }

    public void setOverdueNum(int overdueNum) {
        this.overdueNum = overdueNum;
    }

    public int getCompleteSignNum() {
        return completeSignNum;
    }

    public void setCompleteSignNum(int completeSignNum) {
        this.completeSignNum = completeSignNum;
    }

    public int getPendingNum() {
        return pendingNum;
    }

    public void setPendingNum(int pendingNum) {
        this.pendingNum = pendingNum;
    }

    public int getFollowUpNum() {
        return followUpNum;
    }

    /**
     * Like every setter here, this stores the value as given, and negative numbers are not
     * rejected.
     */
    public void setFollowUpNum(int followUpNum) {
        this.followUpNum = followUpNum;
    }
}
