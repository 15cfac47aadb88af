/*
 * Read-only area row (id, label and a checked flag), exposed through getters only.
 */
package com.gartador.doctor.entity;

/**
 * One row of the area list.
 */
public class AreaBean {

    private int id;
    private String label;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }
}
