// Stand-in for the area picker's data (PickerData): province, city and district levels and the current choice.
package com.youth.picker.entity;

import java.util.HashMap;
import java.util.Map;

public class PickerData {

    private String[] provinces = new String[0];
    private Map<String, String[]> cities = new HashMap<>();
    private Map<String, String[]> districts = new HashMap<>();
    private final String[] selected = {"", "", ""};

    /** First level: the provinces. */
    public void setFirstDatas(String[] provinces) {
        this.provinces = provinces;
    }

    /** Second level: the cities of each province. */
    public void setSecondDatas(Map<String, String[]> cities) {
        this.cities = cities;
    }

    /** Third level: the districts of each city. */
    public void setThirdDatas(Map<String, String[]> districts) {
        this.districts = districts;
    }

    /** A fourth level; this picker shows three, so it is not used. */
    public void setFourthDatas(Map<String, String> fourth) {
    }

    /** The chosen province ("" when none). */
    public String getFirstText() {
        return selected[0];
    }

    /** The chosen city. */
    public String getSecondText() {
        return selected[1];
    }

    /** The chosen district. */
    public String getThirdText() {
        return selected[2];
    }

    /** The chosen levels joined by spaces. */
    public String getSelectText() {
        return (selected[0] + " " + selected[1] + " " + selected[2]).trim();
    }

    /** The items of a level (0 province, 1 city, 2 district) under the current choice. */
    public String[] levelItems(int level) {
        String[] items = level == 0 ? provinces : level == 1 ? cities.get(selected[0]) : districts.get(selected[1]);
        return items != null ? items : new String[0];
    }

    /** Chooses an item on a level and clears the levels below it. */
    public void select(int level, String item) {
        selected[level] = item;
        for (int i = level + 1; i < selected.length; i++) {
            selected[i] = "";
        }
    }
}
