/*
 * Holds one tour completion entry: toObject reads group and subgroup names, type and IDs from
 * JSON, throwing JSONException on any missing key, and toDictionary writes them back under the
 * same keys.
 */
package com.dalbelia.prontotour.data.tour;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TourCompletionResult {

	public String groupName;
	public String subGroupName;
	public int groupID = 0;
	public int resultType = 1;
	public int subGroupID = 0;

	public void toObject(JSONObject jsonObject) throws JSONException {
		groupName = jsonObject.getString("GroupName");
		subGroupName = jsonObject.getString("SubGroupName");
		resultType = jsonObject.getInt("Type");
		groupID = jsonObject.getInt("GroupID");
		subGroupID = jsonObject.getInt("SubGroupID");
	}

	/**
	 * Hashtable rejects null values, so both names must be set before this is called.
	 */
	public Hashtable<String, Object> toDictionary() {
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put("Type", resultType);
		table.put("GroupID", groupID);
		table.put("SubGroupID", subGroupID);
		table.put("GroupName",groupName);
		table.put("SubGroupName", subGroupName);
		return table;
	}

}
