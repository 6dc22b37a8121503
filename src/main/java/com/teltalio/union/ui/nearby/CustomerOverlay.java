/*
 * Map overlay of customer markers. Tapping a marker shows a bubble view anchored above it and
 * recenters the map on it. The bubble is inflated on the first marker tap from the layout set by
 * setLayoutId, wrapped in popupLinear and added to the MapView once, and the OnTapListener then
 * fills it for the tapped index. A tap anywhere on the map hides the bubble unless it falls inside
 * the bubble's screen rectangle. setLayoutId and setOnTapListener must both be called before a
 * bubble can appear.
 */
package com.teltalio.union.ui.nearby;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.teltalio.union.application.UnionApplication;

import java.util.List;

/**
 * 自定义覆盖物类，气泡，图标等
 * 
 * @name CustomerOverlay
 *
 */
public class CustomerOverlay extends ItemizedOverlay<OverlayItem>{
	private Context mContext = null;//上下文数据
	private OnTapListener onTapListener = null;//点击回调
	private Projection mProjection = null;//地图投影
	private LinearLayout popupLinear = null;//布局
	private View popupView = null;//点击图标后给一个popupLinear，用来管理布局等
	private int layoutId = 0;//用来获取布局
	private MapView mapView = null;//地图
	private Drawable mark;
	
	PoiOverlay poiOverlay ;
	/**
     * 创建自定义覆盖类
     * 
     * @param c
     *            上下文数据
     * @param mark
     *            覆盖类默认的图标
     * @param mapView
     *            MapView
     */
	public CustomerOverlay(Context c,Drawable mark,MapView mapView){
		super(mark,mapView);
		this.mContext = c;
		this.mark = mark;
		// The projection is captured once here and reused for every later pixel conversion.
		this.mProjection = mapView.getProjection();
		this.popupLinear = new LinearLayout(mContext);
		this.mapView = mapView;
		// The bubble container starts hidden; only a marker tap makes it visible.
		this.popupLinear.setVisibility(View.GONE);
	}
	
	/**
     * 响应地图事件
     * 
     * @param p
     *            事件坐标点
     * 
     * @param map
     *            地图对象
     * 
     * @return boolean 
     * 
     */
	@Override
	public boolean onTap(GeoPoint p, MapView map) {
		//判断是否有气泡
		if(popupLinear != null && 
		popupLinear.getVisibility() == View.VISIBLE){
			// These params were set by the marker tap path before the bubble was made visible; the
			// method returns false either way, so the map still handles the tap.
			MapView.LayoutParams lp = (MapView.LayoutParams) popupLinear.getLayoutParams();
			//获取点击的屏幕坐标
			Point tapP = new Point();
			mProjection.toPixels(p, tapP);
			//获取气泡的位置
			Point popP = new Point();
			mProjection.toPixels(lp.point, popP);
			//计算气泡的边界
			int xMin = popP.x - lp.width/2 + lp.x;
			int yMin = popP.y - lp.height + lp.y;
			int xMax = popP.x + lp.width/2 + lp.x;
			int yMax = popP.y + lp.y;
			//判断是否在气泡上
			if(tapP.x >= xMin && tapP.y >= yMin && tapP.x <= xMax && tapP.y <= yMax){
				//在
			}else{
				//否
				popupLinear.setVisibility(View.GONE);
			}
		}
		//返回地图执行操作
		return false;
	}
	
	/**
     * 响应单击事件
     * 
     * @param i
     *            当前编号
     * 
     * @return boolean 
     * 
     */
	@Override
	protected boolean onTap(final int i){
		//获取当前图标的信息
		OverlayItem item = getItem(i);
		// The bubble is built on the first tap only; with no layout id it is not built, the tap is
		// still consumed, and the next tap tries again.
		if(popupView == null){
			if(!this.createPopupView()){
				return true;
			}
		}
		// Without a listener the bubble stays hidden, since nothing would fill it.
		if(onTapListener != null){
			popupLinear.setVisibility(View.VISIBLE);
			//通过回调自由设置气泡的控件
			onTapListener.onTap(i,popupView);
			//测量气泡
			popupLinear.measure(0,0); 
			//获取气泡需要的宽度
						int viewWidth = UnionApplication.SCREEN_WIDTH - (UnionApplication.SCREEN_WIDTH/5);
						// The bubble is four fifths of the screen width and half that tall: a
						// 1080-pixel screen gives 864 by 432.
						int viewHeight = viewWidth/2;
			//获取需要图标的宽和高
			int markHeight = mark.getMinimumHeight();
			// The offsets shift the bubble left by two thirds of its width plus half the marker,
			// and up by its height plus the marker height; an 864x432 bubble and a 40x60 marker
			// give -596 and -492.
			int markWidth = mark.getMinimumWidth();
			//设置气泡 他的参数 中心坐标（宽度 高度，点击的图标的经纬度，偏移量，重力贴靠）
			MapView.LayoutParams layoutParams = new MapView.LayoutParams(
					viewWidth,
					viewHeight, 
					item.getPoint(),
					-viewWidth*2/3 - markWidth/2, -viewHeight - markHeight, 
					MapView.LayoutParams.TOP);
			// MODE_MAP ties the bubble to the geographic point, so it follows the marker when the
			// map moves.
			layoutParams.mode = MapView.LayoutParams.MODE_MAP;
			//设置getPopup的布局
			popupLinear.setLayoutParams(layoutParams);
			//把中心点移到点击的中心
			mapView.getController().animateTo(item.getPoint());
		}
		//地图执行点击后的操作
		return true;
	}
	
	@Override
	public void addItem(List<OverlayItem> itemList){
		// Both add methods only pass their items through to the base overlay.
		super.addItem(itemList);
	}
	@Override
	public void addItem(OverlayItem item){
		super.addItem(item);
	}
	
	public void setLayoutId(int layoutId){
		// Must be non-zero before the first marker tap, because createPopupView refuses to build
		// the bubble otherwise.
		this.layoutId = layoutId;
	}
	
/**
 * 	创建气泡 并且把自己创建到 到布局中 
 * 
 */
	private boolean createPopupView(){ 
		//判断layoutId是否存在
		if(this.layoutId == 0) return false;
		//创建对应到布局
		popupView = LayoutInflater.from(mContext).inflate(layoutId, null);
				//获取气泡需要的宽度
				int viewWidth = UnionApplication.SCREEN_WIDTH - (UnionApplication.SCREEN_WIDTH/5);
				int viewHeight = viewWidth/2;
		//new一个布局参数对象  
		LinearLayout.LayoutParams param = new 
				LinearLayout.LayoutParams(
						viewWidth, viewHeight);
		//把气泡设置到当前到layout中去 
		popupView.setLayoutParams(param);
		//把气泡给addLineie布局中
		popupLinear.addView(popupView);
		//把p层放到地图上
		mapView.addView(popupLinear);
		// The container is added to the map here only, and this runs once because popupView is
		// non-null afterward.
		return true;
	}
	
	/**
	 * 设置监听器
	 */
	public void setOnTapListener(OnTapListener onTapListener){
		this.onTapListener = onTapListener;
	}
	
	public interface OnTapListener{
		/**
		 * Called on each marker tap with the tapped index and the inflated bubble, before the
		 * bubble is measured and placed.
		 */
		void onTap(int index,View popupView); 
	}
	
}
