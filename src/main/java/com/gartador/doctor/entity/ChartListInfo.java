package com.gartador.doctor.entity;

import java.util.List;

/**
 * A page of measure records.
 */
public class ChartListInfo {

    private List<CheckDataBean> records;

    public List<CheckDataBean> getRecords() {
        return records;
    }
}
