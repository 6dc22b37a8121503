/*
 * Represents a mall product parsed from JSON, together with the lists hung off it: spec
 * definitions, per-variant details, parameters, carousel and intro photos and spec values. The
 * constructor accepts two key spellings for id, name and merchant id, chosen by whether PID is
 * present, and normalises a few fields on the way in. The static onParse methods turn a list
 * payload into products that share one face photo path and are numbered by position. The
 * upload-string methods go the other way, flattening params and variant details into delimited
 * text.
 */
package com.teltalio.model.mall;

import com.teltalio.systemdefine.MallDefine;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product implements Serializable {
	/**
	 * Position of the product in the array it was parsed from, set by onParse; zero for products
	 * built any other way.
	 */
	public int id;
	/**
	 * Public and not set by the constructor; it changes only through its setter or direct
	 * assignment.
	 */
	public boolean showMoreInfo = false;
	/**
	 * Starts at MallDefine.ProductStatus.Forbide and stays there unless the Statu key parses as an
	 * integer.
	 */
	private int Status= MallDefine.ProductStatus.Forbide;
    private String pName;//商品名称
    private String pid;//商品id
    private String intro;//商品简介
    private String price;//商品价格
    private String customerId;//商户id
    private String SpecialPrice;
    private String ReturnCredit;
    private String MemberPrice;
    private String Distance;
    private String customerName;//商户名称
    private String facePhoto;//封面图
    private String platDes;//商品简介
    private List<String> showPhotoes;//轮播图片 ShowPhotoes
    private List<String> introPhotoes;//商品详情 IntroPhotoes
    private List<ProductParam> params;//商品参数
    /**
     * Filled from the productDetial object, whose values each become one ProductDetail;
     * getProductDetailUpLoadString reorders their specs in place.
     */
    private List<ProductDetail> mProductDetails;//商品详情
    private List<Spec> specList;//商品类型
    private String des;//商品描述
    private String pTypeID;//商品种类id
    private String pTypeName;//商品种类名称
    private String pTypeParentID;//商品父种类id
    private String pTypeParentName;//商品父种类名称
    private String UnitName;//商品单位
    private String OrderProductID;
    private String SaleAbleCount;
    private String EntryTime;
    private String Amount;
	private String FacePhotoPath;
    private String ShowPhotoPath;
    private String IntroPhotoPath;
    private String StorageCount;
    private String ExpressCost;
    private String ExpressAmount;
    private ArrayList<SpecValues> specValues;//显示规格json
    /**
     * Date form of the same EntryTime key held as text in EntryTime; null when that text cannot be
     * parsed.
     */
    private Date entryTime;
	private String productAddress;//产品地址
	private String saledCount;//已售量
	private float maxSoloCredit;//可获得积分额
	private String payCount;
    private String DetailPID;//商品详情中包含详情的id
    private String tradeDes;//商品交易详情
	public Product() {
	}
    public String getOrderProductID() {
		return OrderProductID;
	}
	public void setOrderProductID(String orderProductID) {
		OrderProductID = orderProductID;
	}
	public Product(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Presence of PID selects the key set: PID, PName and CustomerId; otherwise ProductID,
			// ProductName and CustomerID are read.
			if (jsonObject.has("PID")) {
				pid = jsonObject.optString("PID");
				pName = jsonObject.optString("PName");
				customerId = jsonObject.optString("CustomerId");
			} else {
				pid = jsonObject.optString("ProductID");
				pName = jsonObject.optString("ProductName");
				customerId = jsonObject.optString("CustomerID");
			}

			price = jsonObject.optString("Price");
			ReturnCredit = jsonObject.optString("ReturnCredit");
			MemberPrice = jsonObject.optString("MemberPrice");
			Distance = jsonObject.optString("Distance");
			customerName = jsonObject.optString("CustomerName");

			ExpressCost = jsonObject.optString("ExpressCost");
			ExpressAmount = jsonObject.optString("ExpressAmount");
			facePhoto = jsonObject.optString("FacePhoto");
			platDes = jsonObject.optString("PlatDes");
			Amount = jsonObject.optString("Amount");
			SpecialPrice = jsonObject.optString("SpecialPrice");
			// An empty special price is kept as is; a numeric one that is zero or negative is
			// replaced by the regular price, e.g. SpecialPrice 0 with Price 59 becomes 59. A
			// non-empty, non-numeric value makes Double.valueOf throw NumberFormatException out of
			// the constructor.
			if(StringUtil.isEmpty(SpecialPrice)){

			}else{
				if(Double.valueOf(SpecialPrice)<=0){
					SpecialPrice=price;
				}
			}

			specList=Spec.onParse(jsonObject.optJSONArray("specList"));
			mProductDetails = ProductDetail.onParse(jsonObject.optJSONObject("productDetial"));

			ShowPhotoPath = jsonObject.optString("ShowPhotoPath");
			JSONArray showPhotoArray = jsonObject.optJSONArray("ShowPhotoes");
			// The photo lists stay null when the array is missing or empty, so callers must check
			// for null rather than for size zero.
			if (showPhotoArray != null && showPhotoArray.length() > 0) {
				showPhotoes = new ArrayList<String>();
				for (int i = 0; i < showPhotoArray.length(); i++) {
					showPhotoes.add(showPhotoArray.optString(i));
				}
			}
			IntroPhotoPath = jsonObject.optString("IntroPhotoPath");
			JSONArray introPhotoArray = jsonObject.optJSONArray("IntroPhotoes");
			if (introPhotoArray != null && introPhotoArray.length() > 0) {
				introPhotoes = new ArrayList<String>();
				for (int i = 0; i < introPhotoArray.length(); i++) {
					introPhotoes.add(introPhotoArray.optString(i));
				}

			}
			params = ProductParam.onParse(jsonObject
					.optJSONArray("productParam"));
			des = jsonObject.optString("ProductDes");
			StorageCount= jsonObject.optString("StorageCount");
			// onParses returns an ArrayList or null, so this cast holds; it is an instance method
			// called while the object is still being built.
			specValues=(ArrayList<SpecValues>) onParses((jsonObject.optJSONArray("SpecValues")));
			productAddress=jsonObject.optString("ProductAddress");
			saledCount=jsonObject.optString("SaledCount");
			String solo=jsonObject.optString("MaxSoloCredit");
			// A MaxSoloCredit that is missing or not a number leaves maxSoloCredit at 0.
			try{
				maxSoloCredit=Float.parseFloat(solo);
			}catch(Exception e){

			}
			pTypeID=jsonObject.optString("PTypeID");
			pTypeName=jsonObject.optString("PTypeName");
			pTypeParentID=jsonObject.optString("ParentPTypeID");
			pTypeParentName=jsonObject.optString("ParentPTypeName");
			UnitName=jsonObject.optString("UnitName");
			// The generic ID key is stored as OrderProductID.
			OrderProductID=jsonObject.optString("ID");
			SaleAbleCount=jsonObject.optString("SaleAbleCount");
			EntryTime=jsonObject.optString("EntryTime");
			String statu=jsonObject.optString("Statu");
			try{
				Status=Integer.parseInt(statu);
			}catch(Exception e){

			}
			payCount=jsonObject.optString("PayCount");
			try{
				// Uses the legacy Date(String) parser; an empty or unparseable EntryTime throws
				// IllegalArgumentException, which is swallowed, leaving entryTime null.
				entryTime=new Date(jsonObject.optString("EntryTime"));
			}catch(Exception e){

			}

		}
	}

	public String getpTypeParentID() {
		return pTypeParentID;
	}
	public String getSaleAbleCount() {
		return SaleAbleCount;
	}
	public void setSaleAbleCount(String saleAbleCount) {
		SaleAbleCount = saleAbleCount;
	}
	public String getEntryTime() {
		return EntryTime;
	}
	public void setEntryTime(String entryTime) {
		EntryTime = entryTime;
	}
	public void setpTypeParentID(String pTypeParentID) {
		this.pTypeParentID = pTypeParentID;
	}
	public String getpTypeParentName() {
		return pTypeParentName;
	}
	public void setpTypeParentName(String pTypeParentName) {
		this.pTypeParentName = pTypeParentName;
	}
	public List<Spec> getSpecList() {
		return specList;
	}

	public String getUnitName() {
		return UnitName;
	}
	public void setUnitName(String unitName) {
		UnitName = unitName;
	}
	public void setSpecList(List<Spec> specList) {
		this.specList = specList;
	}
	public String getpTypeID() {
		return pTypeID;
	}
	public void setpTypeID(String pTypeID) {
		this.pTypeID = pTypeID;
	}
	public String getpTypeName() {
		return pTypeName;
	}
	public void setpTypeName(String pTypeName) {
		this.pTypeName = pTypeName;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	/**
	 * Expects a non-null object holding a list array and a FacePhotoPath string; a null argument
	 * throws NullPointerException on the first line.
	 */
	public static List<Product> onParse(JSONObject jsonObject) {
		String facePhotoPath = jsonObject.optString("FacePhotoPath");
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		return onParse(jsonArray, facePhotoPath);
	}

	public static List<Product> onParse(JSONArray jsonArray,String facePhotoPath) {
		// Returns null rather than an empty list for a missing or empty array. An element that is
		// not an object yields a Product with every field at its default, since the constructor
		// skips a null argument.
		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				List<Product> list = new ArrayList<Product>();
				for (int i = 0; i < len; i++) {
					Product p = new Product(jsonArray.optJSONObject(i));
					// Every product in the batch gets the same face photo path from the enclosing
					// object, and id records its index.
					p.setFacePhotoPath(facePhotoPath);
					p.id=i;
					list.add(p);
				}
				return list;
			}
		}
		return null;
	}

	public ArrayList<SpecValues> getSpecValues() {
		return specValues;
	}
	public void setSpecValues(ArrayList<SpecValues> specValues) {
		this.specValues = specValues;
	}
	/**
	 * Builds the SpecValues list for the constructor, following the same null-for-missing-or-empty
	 * rule as onParse.
	 */
	public List<SpecValues> onParses(JSONArray jsonArray) {
		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				List<SpecValues> lists = new ArrayList<SpecValues>();
				for (int i = 0; i < len; i++) {
					SpecValues p = new SpecValues(jsonArray.optJSONObject(i));
					lists.add(p);
				}
				return lists;
			}
		}
		return null;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMemberPrice() {
		return MemberPrice;
	}

	public String getPlatDes() {
		return platDes;
	}

	public void setPlatDes(String platDes) {
		this.platDes = platDes;
	}

	/**
	 * Formats a distance read as metres by its whole part: 0 gives 未知距离, under 100 gives 100M,
	 * then 200M, 500M and 700M buckets, and 700 or more is divided by 1000 and shown in 千米, e.g.
	 * 1234.5 gives 1.234千米 and 150.7 gives 200M.
	 */
	public String getDistance() {
		if ("0".equals(Distance)) {
			return "未知距离";
		} else if (Distance != null && !"".equals(Distance)) {
			// Splitting on a literal dot keeps only the whole metres; a non-numeric whole part
			// makes parseInt throw NumberFormatException.
			String[] str = Distance.split("\\.");
			int d = Integer.parseInt(str[0]);
			if (d < 100) {
				return "100M";
			} else if (d < 200) {
				return "200M";
			} else if (d < 500) {
				return "500M";
			} else if (d < 700) {
				return "700M";
			} else {
				double db = Double.valueOf(str[0])/1000;
				return db + "千米";
			}

		} else {
			// A null or empty distance falls through to here, so the unit is appended to the raw
			// value.
			return Distance + "千米";
		}
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public void setMemberPrice(String memberPrice) {
		MemberPrice = memberPrice;
	}

	public String getDetailPID() {
		return DetailPID;
	}

	public void setDetailPID(String detailPID) {
		DetailPID = detailPID;
	}

	public String getExpressCost() {
		return ExpressCost;
	}

	public void setExpressCost(String expressCost) {
		ExpressCost = expressCost;
	}

	public String getExpressAmount() {
		return ExpressAmount;
	}
	public String getStorageCount() {
		// A value that StringUtil.isEmpty accepts is reported as 0.
		if(StringUtil.isEmpty(StorageCount)){
			return "0";
		}
		return StorageCount;
	}
	public void setStorageCount(String storageCount) {
		StorageCount = storageCount;
	}
	public void setExpressAmount(String expressAmount) {
		ExpressAmount = expressAmount;
	}

	public boolean isShowMoreInfo() {
		return showMoreInfo;
	}

	public void setShowMoreInfo(boolean showMoreInfo) {
		this.showMoreInfo = showMoreInfo;
	}

	public String getpName() {
		return pName;
	}

	public String getReturnCredit() {
		return ReturnCredit;
	}

	public void setReturnCredit(String returnCredit) {
		ReturnCredit = returnCredit;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public List<ProductDetail> getmProductDetails() {
		return mProductDetails;
	}

	public void setmProductDetails(List<ProductDetail> mProductDetails) {
		this.mProductDetails = mProductDetails;
	}

	public String getFacePhoto() {
		// The stored value is passed through MallDefine.Photo.getPhoto with the Detail photo type
		// on every read.
		return MallDefine.Photo.getPhoto(facePhoto, MallDefine.PhotoType.Detail);
	}

	public void setFacePhoto(String facePhoto) {
		this.facePhoto = facePhoto;
	}

	public List<String> getShowPhotoes() {
		return showPhotoes;
	}

	public void setShowPhotoes(List<String> showPhotoes) {
		this.showPhotoes = showPhotoes;
	}

	public String getShowPhotoPath() {
		return MallDefine.Photo.getPhotoPath(ShowPhotoPath, MallDefine.PhotoType.Detail);
	}

	public void setShowPhotoPath(String showPhotoPath) {
		ShowPhotoPath = showPhotoPath;
	}

	public List<String> getIntroPhotoes() {
		return introPhotoes;
	}

	public void setIntroPhotoes(List<String> introPhotoes) {
		this.introPhotoes = introPhotoes;
	}

	public String getIntroPhotoPath() {
		// Intro photos resolve with the Big photo type, while the show photo path uses Detail.
		return MallDefine.Photo.getPhotoPath(IntroPhotoPath, MallDefine.PhotoType.Big);
	}

	public void setIntroPhotoPath(String introPhotoPath) {
		IntroPhotoPath = introPhotoPath;
	}

	public List<ProductParam> getParams() {
		return params;
	}

	public void setParams(List<ProductParam> params) {
		this.params = params;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getProductAddress() {
		return productAddress;
	}
	public void setProductAddress(String productAddress) {
		this.productAddress = productAddress;
	}
	public String getSaledCount() {
		return saledCount;
	}
	public void setSaledCount(String saledCount) {
		this.saledCount = saledCount;
	}
	public float getMaxSoloCredit() {
		return maxSoloCredit;
	}
	public void setMaxSoloCredit(float maxSoloCredit) {
		this.maxSoloCredit = maxSoloCredit;
	}
	public String getPayCount() {
		return payCount;
	}
	public void setPayCount(String payCount) {
		this.payCount = payCount;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getTradeDes() {
		return tradeDes;
	}
	public void setTradeDes(String tradeDes) {
		this.tradeDes = tradeDes;
	}
	public Date getEntryTimeDate() {
		return entryTime;
	}
	public void setEntryTimeDate(Date entryTime) {
		this.entryTime = entryTime;
	}
	public String getParamUploadString() {
		// Joins each parameter's ToUploadString with &, dropping the trailing separator; e.g. two
		// params giving a and b produce a&b. No params gives an empty string.
		if(params==null||params.size()<=0)return "";
		StringBuilder sb = new StringBuilder();
        for(ProductParam pp:params){
        	sb.append(pp.ToUploadString()+"&");
        }
        return sb.substring(0,sb.length() - 1);
	}
	public String getProductDetailUpLoadString(){
		// Nothing is sent when there are no variants, or when the only variant has no spec values.
		if (mProductDetails == null||mProductDetails.size()<=0) return "";
		if(mProductDetails.size()==1&&(mProductDetails.get(0).getSpecs()==null||mProductDetails.get(0).getSpecs().size()<=0))
			return "";
		// The header segment is the spec ids joined by |; specList must be non-null and non-empty
		// here, since the loop reads it and the trailing character is cut off with substring.
		StringBuilder sb1 = new StringBuilder();
        for(Spec s:specList){
        	sb1.append(s.getSpecId()+"|");
        }
		StringBuilder sb = new StringBuilder();
		sb.append(sb1.substring(0,sb1.length() - 1) + "&");
		for(ProductDetail detail:mProductDetails){
			// sortSpec reorders each variant's values into specList order so they line up with the
			// header ids; e.g. specs with ids 1 and 2 and a variant with red, L, amount 5 and
			// price 9 yield 1|2&red|L|5|9|0.
			detail.sortSpec(specList);
			sb.append(detail.toUploadString() + "&");
		}
		return sb.substring(0,sb.length() - 1);
	}
	public String getFacePhotoPath() {
		return FacePhotoPath;
	}
	public void setFacePhotoPath(String facePhotoPath) {
		FacePhotoPath = facePhotoPath;
	}
	public String getSpecialPrice() {
		return SpecialPrice;
	}
	public void setSpecialPrice(String specialPrice) {
		SpecialPrice = specialPrice;
	}
}
