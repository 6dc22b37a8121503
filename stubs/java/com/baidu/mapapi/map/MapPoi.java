// Stand-in for the Baidu map SDK 2.x MapPoi (com.baidu.mapapi.map): a base-map point of interest.
// The renderer stand-in draws no base map, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
}
