/*
 * Holds one city's name and its districts; RegionXmlHandler creates it at each city start tag with
 * an empty district list and appends each finished district to it.
 */
package com.gartador.doctor.app.mall.region;

import java.util.List;

/**
 * 市
 */
public class CityModel {

	/**
	 * 城市名
	 */
	private String name;
	/**
	 * 该城市的所有地区列表
	 */
	private List<DistrictModel> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districtList
				+ "]";
	}

}
