/*
 * Wraps a list of UniversityProvinceValueModel as the value of a BaseJsonModel response. toString
 * prints that list through ArrayList's own formatting.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

public class UniversityModel extends BaseJsonModel {
	@Override
	public String toString() {
		return "UniversityModel{" +
				"value=" + value +
				'}';
	}

	private ArrayList<UniversityProvinceValueModel> value;

	public ArrayList<UniversityProvinceValueModel> getValue() {
		return value;
	}

	public void setValue(ArrayList<UniversityProvinceValueModel> value) {
		this.value = value;
	}

}
