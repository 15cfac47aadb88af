/*
 * Holds a district's name and zipcode, which RegionXmlHandler fills from the first and second
 * attributes of a district element; the no-argument constructor leaves both null until the setters
 * run.
 */
package com.gartador.doctor.app.mall.region;

/**
 * 区县
 */
public class DistrictModel {
	/**
	 * 区名
	 */
	private String name;

	/**
	 * 邮编
	 */
	private String zipcode;

	public DistrictModel() {
	}

	public DistrictModel(String name, String zipcode) {
		super();
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

}
