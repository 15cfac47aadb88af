package com.gartador.doctor.entity;

import java.util.List;

/**
 * A page of service records.
 */
public class ServiceHistoryInfo {

    private List<ServiceHistoryBean> records;

    public List<ServiceHistoryBean> getRecords() {
        return records;
    }
}
