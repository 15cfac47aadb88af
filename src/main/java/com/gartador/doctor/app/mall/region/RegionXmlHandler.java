/*
 * Builds a province, city and district tree from region XML with SAX. Each start tag creates a
 * fresh current object, and each end tag appends it to its parent, so elements must nest province,
 * then city, then district. After parsing, getProvinceList returns the result. Names and zipcodes
 * come from attributes read by position, and characters() drops all text content.
 */
package com.gartador.doctor.app.mall.region;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML转换处理类
 * Area Name	ProvinceModel  Name	CityModel  Name	DistrictModel Name DistrictModel Zipcode
 */
public class RegionXmlHandler extends DefaultHandler {

	/**
	 * 保存到集合
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	/**
	 * Returns the same list the handler appends to, so it is complete only once parsing has ended.
	 */
	public List<ProvinceModel> getProvinceList() {
		return provinceList;
	}

	/**
	 * 保存实例
	 */
	ProvinceModel currentProvince = new ProvinceModel();

	CityModel currentCity = new CityModel();

	DistrictModel currentDistrict = new DistrictModel();

	/**
	 * 文档开始时调用
	 */
	@Override
	public void startDocument() {
	}

	/**
	 * 开始标签元素时调用
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// 如果元素为省份,实例化省份对象
		if (qName.equals("province")) {
			currentProvince = new ProvinceModel();
			// The first attribute becomes the name whatever it is called, so attribute order in
			// the XML matters; for a district the second attribute is the zipcode.
			currentProvince.setName(attributes.getValue(0));
			List<CityModel> cityList = new ArrayList<CityModel>();
			currentProvince.setCityList(cityList);
		} else if (qName.equals("city")) {// 如果元素为城市,实例化城市对象
			currentCity = new CityModel();
			currentCity.setName(attributes.getValue(0));
			List<DistrictModel> districtModels = new ArrayList<DistrictModel>();
			currentCity.setDistrictList(districtModels);
		} else if (qName.equals("district")) {// 如果元素为区县,实例化区县对象
			currentDistrict = new DistrictModel();
			currentDistrict.setName(attributes.getValue(0));
			currentDistrict.setZipcode(attributes.getValue(1));
		}

	}

	/**
	 * 表示结束标签元素调用
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("district")) {// 如果元素为区县,则添加到城市对象
			currentCity.getDistrictList().add(currentDistrict);
		} else if (qName.equals("city")) {// 如果元素为城市,则添加到省份对象
			currentProvince.getCityList().add(currentCity);
		} else if (qName.equals("province")) {// 如果元素为省份,则添加到集合对象
			provinceList.add(currentProvince);
		}
	}

	/**
	 * 解析元素之间的字符数据时调用
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

	}
}
