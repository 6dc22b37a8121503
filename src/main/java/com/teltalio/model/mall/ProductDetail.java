/*
 * Holds one purchasable variant of a product: its price, special price, stock amount and the spec
 * values that identify it. Variants are parsed either from an array or from an object whose values
 * are variants, and Product uses sortSpec and toUploadString to turn them into delimited upload
 * text aligned with its spec list.
 */
package com.teltalio.model.mall;

import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetail implements Serializable{
	public boolean selected = false;
	private String pid;
	private String detailPid;
	private String prcie;
	private String special;
	private List<ProductSpec> specs;
	private String amount;
	public ProductDetail(){}
	/**
	 * A null object leaves every field null and selected false.
	 */
	public ProductDetail(JSONObject jsonObject){
		if(jsonObject != null){
			pid = jsonObject.optString("PID");
			detailPid = jsonObject.optString("DetailPID");

			// MemberPrice wins over Price whenever the key is present, even if its value is empty;
			// stock likewise prefers Amount over StorageCount.
			if(jsonObject.has("MemberPrice")){
				prcie = jsonObject.optString("MemberPrice");
			}else{
				prcie = jsonObject.optString("Price");
			}
			specs = ProductSpec.onParse(jsonObject.optJSONArray("SpecValues"));

			special=jsonObject.optString("SpecialPrice");
			// A numeric special price of zero or less is replaced by the chosen price; an empty
			// one is kept.
			if(StringUtil.isEmpty(special)){

			}else{
				if(Double.valueOf(special)<=0){
					special=prcie;
				}
			}
			if(jsonObject.has("Amount")){
				amount = jsonObject.optString("Amount");
			}else{
				amount=jsonObject.optString("StorageCount");
			}
		}
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public static List<ProductDetail> onParse(JSONArray jsonArray){
		if(jsonArray != null){
			int len = jsonArray.length();
			if(len > 0){
				List<ProductDetail> list = new ArrayList<ProductDetail>();
				for(int i = 0;i < len;i++){
					ProductDetail p = new ProductDetail(jsonArray.optJSONObject(i));
					list.add(p);
				}
				return list;
			}
		}
		return null;
	}

	public static List<ProductDetail> onParse(JSONObject jsonObject){
		if(jsonObject != null && jsonObject.length() > 0){
			List<ProductDetail> list = new ArrayList<ProductDetail>();
			// Key names are discarded; a value that is not an object gives a variant with null
			// fields.
			Iterator<String> names = jsonObject.keys();
			while(names.hasNext()){
				String name = names.next();
				JSONObject json = jsonObject.optJSONObject(name);
				ProductDetail p = new ProductDetail(json);
				list.add(p);
			}
			return list;
		}
		return null;
	}
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPrcie() {
		return prcie;
	}

	public void setPrcie(String prcie) {
		this.prcie = prcie;
	}

	public List<ProductSpec> getSpecs() {
		return specs;
	}
	public void setSpecs(List<ProductSpec> specs) {
		this.specs = specs;
	}
	public String getDetailPid() {
		return detailPid;
	}

	public void setDetailPid(String detailPid) {
		this.detailPid = detailPid;
	}
	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}
	/**
	 * Writes the spec values, then amount, price and a fixed 0, all separated by |; e.g. Red and
	 * XL with amount 3 and price 20 give Red|XL|3|20|0. No specs gives an empty string.
	 */
	public String toUploadString() {
		if(specs == null || specs.size()<=0)return "";
		StringBuilder sb = new StringBuilder();
		for(ProductSpec ps:specs)
		  sb.append(ps.getSpecValue() + "|");
		sb.append(amount +"|"+prcie+"|0");
		return sb.toString();
	}

	public void sortSpec(List<Spec> speces) {
		// Leaves the order untouched when the target list is null, empty or of a different size,
		// or names an id this variant lacks; specs must be non-null when the target is non-empty.
		// E.g. specs ordered size L, color red against a target ordered color, size become red, L.
		if(speces==null||speces.size()<=0||speces.size()!=specs.size())return;
		Map<String,ProductSpec> map = new HashMap<String,ProductSpec>();
		for(ProductSpec spec:specs)
			map.put(spec.getSpecId(),spec);
		List<ProductSpec> newSpces = new ArrayList<ProductSpec>();
		for(Spec s:speces){
			if(!map.containsKey(s.getSpecId()))return;
			newSpces.add(map.get(s.getSpecId()));
		}
		specs = newSpces;
	}
}
