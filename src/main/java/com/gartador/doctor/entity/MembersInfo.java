/*
 * Wraps a single members value, held as a String, with a getter and setter.
 */
package com.gartador.doctor.entity;

/**
 * Description : 粉丝相关
 */
public class MembersInfo {
    String members;

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }
}
