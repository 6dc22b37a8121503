// Stand-in for the Baidu map SDK 2.x MKBusLineResult (com.baidu.mapapi.search). The search stand-in answers
// geocoding only, so no result of this type is ever produced.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
