// Stand-in for the Baidu map SDK 2.x PopupOverlay (com.baidu.mapapi.map). The app only declares
// fields of this type.
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {
}
