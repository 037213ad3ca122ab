/*
 * Wraps a list of RoommateMsgModel as the value of a BaseJsonModel response. The list is stored
 * and returned as given.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class RoommateMsgListModel extends BaseJsonModel {
	private List<RoommateMsgModel> value;

	public List<RoommateMsgModel> getValue() {
		return value;
	}

	public void setValue(List<RoommateMsgModel> value) {
		this.value = value;
	}
}
