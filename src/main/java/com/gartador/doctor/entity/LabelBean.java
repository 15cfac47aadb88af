/*
 * Mutable garden label that doubles as a tab entry for the tab layout library, with a checked flag
 * for selection; being Serializable, it passes through Java serialization with that flag.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.tablayout.listener.ITabEntity;

import java.io.Serializable;

/**
 * A garden label; it is also a tab, titled with its name.
 */
public class LabelBean implements ITabEntity, Serializable {

    private boolean checked;
    private int labelId;
    private String labelName;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    @Override
    public String getTabTitle() {
        return labelName;
    }

    /**
     * Both icon getters return 0, for selected and unselected alike, whatever the checked flag
     * says.
     */
    public int getTabSelectedIcon() {
        return 0;
    }

    public int getTabUnselectedIcon() {
        return 0;
    }
}
