/*
 * Holds a province's name and its cities; RegionXmlHandler creates it at each province start tag
 * with an empty city list and adds it to the result when the tag closes.
 */
package com.gartador.doctor.app.mall.region;

import java.util.List;

/**
 * 省/直辖市
 */
public class ProvinceModel {
	/**
	 * 省/直辖市名
	 */
	private String name;

	/**
	 * 该省的所有城市列表
	 */
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}

}
