// Stand-in for the Baidu map SDK 2.x PoiOverlay (com.baidu.mapapi.map). The app only declares
// fields of this type.
package com.baidu.mapapi.map;

public class PoiOverlay extends Overlay {
}
