package com.gartador.doctor.entity;

/**
 * A filter option; service packs carry their label in serviceName, other groups in name.
 */
public class SearchContentBean {

    private String id;
    private String name;
    private String serviceName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceName() {
        return serviceName;
    }
}
