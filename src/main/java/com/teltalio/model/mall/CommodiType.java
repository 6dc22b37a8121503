/*
 * Models a product category tree parsed from JSON, where each node carries a name, its own and
 * parent type ids, a product count and an optional list of child nodes under the items key. onPuse
 * builds one level of the tree and, through the constructor, recurses into every items array; at
 * the outermost level it may prepend a synthetic 全部 entry whose count is the sum of the top-level
 * counts. onPuseNoAll parses one level without that entry.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommodiType implements Serializable {
	public CommodiType() {
	}
	public String getNubs() {
		return nubs;
	}

	public void setNubs(String nubs) {
		this.nubs = nubs;
	}
	String ParentID;
	String TypeName;
	/**
	 * isSelected is not read from JSON; it stays false until setSelected is called.
	 */
	String PTypeID;	boolean isSelected;
	String nubs;
	List<CommodiType> sub;
	public CommodiType(JSONObject object) {
		ParentID=object.optString("ParentID");
		TypeName=object.optString("TypeName");
		PTypeID=object.optString("PTypeID");
		// The count comes from ProductCount and is kept as text; onPuse later sums it with
		// Integer.parseInt, so a non-numeric value there throws NumberFormatException.
		nubs=object.optString("ProductCount");
		if(object.has("items")){
			sub=onPuse(object.optJSONArray("items"));
		}
	}
	static boolean isAdd=false;
	public static ArrayList<CommodiType> onPuse(JSONArray jsons){
		// Returns null, not an empty list, for a null or empty array.
		if(jsons==null||jsons.length()<=0)return null;
		ArrayList< CommodiType> list=new ArrayList<CommodiType>();
		// The text check matches "items" anywhere in the serialized array, nested levels included.
		// isAdd is static and reset when the outermost call returns, so the "全部" entry is
		// prepended only at the outermost level of each parse.
		boolean added=false;
		if(jsons.toString().contains("items")&&!isAdd){
			CommodiType CommodiType=new CommodiType();
			CommodiType.nubs="0";
			CommodiType.TypeName="全部";
			CommodiType.PTypeID="";
			CommodiType.ParentID="";
			list.add(0, CommodiType);
			isAdd=true;
			added=true;
		}
		// Only the top-level counts are summed; e.g. two entries with ProductCount 3 and 5, one
		// holding items, give a list of three with 全部 counted as 8.
		int all=0;
		for(int i=0;i<jsons.length();i++){
			CommodiType topic=new CommodiType(jsons.optJSONObject(i));
			all=all+Integer.parseInt(topic.getNubs());
			list.add(topic);
	    }
		if(added){
			CommodiType CommodiType=list.get(0);
			CommodiType.setNubs(all+"");
			isAdd=false;
		}
	    return list;
	}
	public static ArrayList<CommodiType> onPuseNoAll(JSONArray jsons){
		if(jsons!=null&&jsons.length()>0){
		ArrayList< CommodiType> list=new ArrayList<CommodiType>();
		int all=0;
		for(int i=0;i<jsons.length();i++){
			CommodiType topic=new CommodiType(jsons.optJSONObject(i));
			all=all+Integer.parseInt(topic.getNubs());
			list.add(topic);
	    }
		return list;
	}
	else{
		return null;
	}}
	public String getParentID() {
		return ParentID;
	}
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getPTypeID() {
		return PTypeID;
	}
	public void setPTypeID(String pTypeID) {
		PTypeID = pTypeID;
	}
	public List<CommodiType> getSub() {
		return sub;
	}
	public void setSub(List<CommodiType> sub) {
		this.sub = sub;
	}
}
