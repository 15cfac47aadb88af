/*
 * Two-level tree for the address picker: each province holds its cities and each city its area
 * names; no field has a setter, so a bare bean returns null everywhere.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * A province of the address picker, read from assets/province.json.
 */
public class JsonBean {

    private String name;
    private List<CityBean> cityList;

    public List<CityBean> getCityList() {
        return cityList;
    }

    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
