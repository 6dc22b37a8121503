/*
 * Mutable holder for the chosen province and city and the last Baidu location fix. Callers store
 * the GeoPoint and BDLocation through setters and must call UpdateTime themselves, because the
 * setters do not stamp the time; isLoss then judges whether the fix is fresh.
 */
package com.teltalio.union.enity;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 当前位置: 选择的省市, 及最近一次定位结果. 定位结果超过 10 分钟视为失效
 */
public class LocationAdrress {
    /**
     * Ten minutes in milliseconds: 10*60*1000 = 600000.
     */
    private static final long VALID_TIME = 10 * 60 * 1000;

    private String provice;
    private String city;
    private GeoPoint geoPoint;
    private BDLocation bdLocation;
    /**
     * Stays zero until UpdateTime runs, so a fix stored without that call counts as stale at once.
     */
    private long updateTime = 0;

    public String getProvice() {
        return provice;
    }

    public void setProvice(String provice) {
        this.provice = provice;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    /**
     * 记录定位时间
     */
    public void UpdateTime() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * 没有定位结果, 或距上次定位(UpdateTime)已超过 10 分钟
     */
    public boolean isLoss() {
        // The comparison is strict, so a fix exactly 600000 ms old still counts as valid.
        return geoPoint == null || bdLocation == null
                || System.currentTimeMillis() - updateTime > VALID_TIME;
    }
}
