/*
 * Read-only holder of the name, address and identity number read from an ID card; nothing here
 * assigns them, so a bare instance returns null for each.
 */
package com.gartador.doctor.entity;

/**
 * Result of reading an ID card.
 */
public class IdCardInfo {

    private String address;
    private String identityCard;
    private String name;

    public String getAddress() {
        return address;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getName() {
        return name;
    }
}
