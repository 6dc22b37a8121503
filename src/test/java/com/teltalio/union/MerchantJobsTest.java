package com.teltalio.union;

import static com.teltalio.union.MallJobsTest.openForResult;
import static com.teltalio.union.MallJobsTest.returnResult;
import static com.teltalio.union.MallJobsTest.rowOf;
import static com.teltalio.union.MallJobsTest.rows;
import static com.teltalio.union.MallJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.TestSupport;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.Shopping.ADDetailsWebView;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.AdvertNotSettingActivity;
import com.teltalio.union.ui.LocationActivity;
import com.teltalio.union.ui.UnionActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.ui.customer.CustomerMapActivity;
import com.teltalio.union.ui.customer.CustomerNewActivity;
import com.teltalio.union.ui.customer.PictureWallActivity;
import com.teltalio.union.ui.customer.SpaceImageDetailActivity;
import com.teltalio.union.ui.nearby.NearbyActivity;
import com.teltalio.union.yt.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: home, nearby merchants, merchant pages, comments, coupons, brands, stores, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
	private StubServer server;

	@Before
	public void start() {
		server = TestSupport.server();
		UnionApplication.logout();
		UnionApplication.onSaveLocationAdrress("", "");
		// 滨江区, the seed's reference point
		LocationClient.setFix(30.208400, 120.211900, "浙江省", "杭州市", "浙江省杭州市滨江区");
	}

	@Test
	public void homeShowsAdsAndStoresOfTheLocatedCity() {
		TestSupport.login("13800000001", "abc123");
		UnionActivity home = Robolectric.buildActivity(UnionActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.allNotesListList);
		// the stores of the area in the located city
		TestSupport.waitFor("杭州 stores", () -> rows(list).contains("滨江小馆") && !rows(list).contains("甬城海鲜"));
		assertEquals("杭州市", UnionApplication.onGetLocationAdrress().getCity());
		assertTrue(rows(list).contains("东信火锅"));
		// the slideshow (0000): three ads, the first a merchant's
		ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.slideshowView)).getChildAt(0);
		TestSupport.waitFor("slides", () -> slides.getAdapter() != null && slides.getChildCount() > 0);
		assertEquals(3, slides.getAdapter().getCount());
		slides.getChildAt(0).performClick();
		assertEquals("C0001", TestSupport.next(home, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
		// the four tiles: 0001 a product, 0002 a merchant, 0003 a web page, 0004 not set
		int tiles = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				tiles = i;
			}
		}
		View row = list.getAdapter().getView(tiles, null, list);
		row.findViewById(R.id.left1).performClick();
		assertEquals("P0001", TestSupport.next(home, ProductDetailActivity.class).getIntent().getStringExtra("pid"));
		row.findViewById(R.id.righttop).performClick();
		assertEquals("C0012", TestSupport.next(home, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
		row.findViewById(R.id.rightbottom1).performClick();
		assertTrue(TestSupport.next(home, ADDetailsWebView.class).getIntent().getStringExtra("web_url").endsWith("newmember.html"));
		row.findViewById(R.id.rightbottom2).performClick();
		TestSupport.next(home, AdvertNotSettingActivity.class);
		// pull down reloads what the server now holds
		com.google.gson.JsonElement first = server.table("homeRecommends").remove(0);
		try {
			home.onHeaderRefresh(null);
			TestSupport.waitFor("reload", () -> !rows(list).contains("滨江小馆"));
		} finally {
			server.table("homeRecommends").add(first);
		}
	}

	@Test
	public void switchCityReloadsHome() {
		TestSupport.login("13800000001", "abc123");
		ActivityController<UnionActivity> ctl = Robolectric.buildActivity(UnionActivity.class).setup();
		UnionActivity home = ctl.get();
		ListView list = (ListView) home.findViewById(R.id.allNotesListList);
		TestSupport.waitFor("stores", () -> rows(list).contains("滨江小馆"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.dingwei).performClick();
		LocationActivity location = openForResult(home, LocationActivity.class);
		tapRow((ListView) location.findViewById(R.id.location_provice_list), "浙江省");
		tapRow((ListView) location.findViewById(R.id.location_city_list), "宁波市");
		assertTrue(location.isFinishing());
		ctl.pause();
		returnResult(home, location);
		ctl.resume();
		TestSupport.waitFor("宁波", () -> rows(list).contains("甬城海鲜") && !rows(list).contains("滨江小馆"));
		assertEquals("宁波市", UnionApplication.onGetLocationAdrress().getCity());
	}

	@Test
	public void nearbyListFiltersSearchesAndOpensMerchantForAGuest() {
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.allNotesListList);
		// the first type (餐饮美食) within 100 km: 8 merchants
		TestSupport.waitFor("餐饮美食", () -> rows(list).contains("滨江小馆") && !rows(list).contains("滨江水果铺"));
		assertEquals("您附近100公里 内 有8 个商家", ShadowToast.getTextOfLatestToast());
		assertEquals("餐饮美食", ((TextView) nearby.findViewById(R.id.nearby_quanbufenlei)).getText().toString());
		// within 1 km: 滨江小馆 (0.5 km) and 东信火锅 (0.8 km), not 西兴小笼包 (1.5 km)
		nearby.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "1公里");
		TestSupport.waitFor("1 km", () -> rows(list).contains("东信火锅") && !rows(list).contains("西兴小笼包"));
		// all types within 1 km adds 江晖便利店; then 购物超市 alone
		nearby.findViewById(R.id.nearby_quanbufenlei_lout).performClick();
		latestPopup().findViewById(R.id.allType).performClick();
		TestSupport.waitFor("all types", () -> rows(list).contains("江晖便利店") && rows(list).contains("滨江小馆"));
		assertEquals("您附近1公里 内 有3 个商家", ShadowToast.getTextOfLatestToast());
		// all types within 100 km: 17, paged by 10
		nearby.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "100公里");
		TestSupport.waitFor("page 1", () -> list.getAdapter().getCount() == 10 + 3);
		nearby.onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 17 + 3);
		assertTrue(rows(list).contains("萧山百货"));
		// address search: an empty address is refused; 天一广场 is in 宁波
		nearby.findViewById(R.id.header_nearby_sousuo).performClick();
		nearby.findViewById(R.id.search_bt).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		MKSearch.GEOCODE.put("宁波天一广场", new GeoPoint(29870100, 121556000));
		((EditText) nearby.findViewById(R.id.search_et)).setText("宁波天一广场");
		nearby.findViewById(R.id.search_bt).performClick();
		TestSupport.waitFor("宁波", () -> rows(list).contains("甬城海鲜") && !rows(list).contains("滨江小馆"));
		// a row opens the merchant's page
		tapRow(list, "天一广场购物中心");
		assertEquals("C0011", TestSupport.next(nearby, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void merchantPageShowsInfoTabsPhoneMapAndPhotos() {
		TestSupport.login("13800000001", "abc123");
		CustomerNewActivity page = merchantPage("C0003");
		TestSupport.waitFor("滨江水果铺", () -> TestSupport.screenText(page.getWindow().getDecorView()).contains("滨江水果铺"));
		String text = TestSupport.screenText(page.getWindow().getDecorView());
		assertTrue(text, text.contains("返现 3.00%") && text.contains("滨江区长河路219号") && text.contains("营业时间: 09:00-22:00"));
		assertTrue(text, text.contains("店铺首页") && text.contains("全部商品") && text.contains("新品上架") && text.contains("网友评论"));
		TestSupport.settle(4000);
		System.out.println("DBG0 " + all(tab(page, 0)) + "\nDBG1 " + all(tab(page, 1)) + "\nFRAGS " + page.getSupportFragmentManager().getFragments());
		// 店铺首页: the running activity, the coupon on sale, hot products
		TestSupport.waitFor("index", () -> all(tab(page, 0)).contains("满50元免费送货") && all(tab(page, 0)).contains("坚果零食大礼包"));
		assertTrue(all(tab(page, 0)).contains("8.00"));
		// 全部商品 and 新品上架
		TestSupport.waitFor("all goods", () -> all(tab(page, 1)).contains("手工牛肉干"));
		((View) MallJobsTest.byText(page, "新品上架").getParent()).performClick();
		TestSupport.waitFor("new goods", () -> all(tab(page, 2)).contains("烟台红富士苹果"));
		// phone, map, photo wall
		MallJobsTest.byText(page, "13857100003").performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals("tel:13857100003", call.getDataString());
		MallJobsTest.byText(page, "滨江区长河路219号").performClick();
		TestSupport.next(page, CustomerMapActivity.class);
		MallJobsTest.byText(page, "2").performClick();
		PictureWallActivity wall = TestSupport.next(page, PictureWallActivity.class);
		((GridView) wall.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		SpaceImageDetailActivity photo = TestSupport.next(wall, SpaceImageDetailActivity.class);
		assertEquals(1, photo.getIntent().getIntExtra("index", -1));
		assertTrue(((java.util.List<?>) photo.getIntent().getSerializableExtra("images")).get(1).toString().endsWith("c0003_2.jpg"));
	}

	/** The merchant page as the app opens it (CustomerActivity.launch). */
	private static CustomerNewActivity merchantPage(String customerId) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CustomerActivity.launch(from, customerId);
		return TestSupport.next(from, CustomerNewActivity.class);
	}

	/** The view of the merchant page's tab, once the pager made it. */
	private static View tab(CustomerNewActivity page, int index) {
		android.support.v4.app.Fragment f = page.getSupportFragmentManager().findFragmentByTag("android:switcher:1000:" + index);
		return f == null || f.getView() == null ? new View(page) : f.getView();
	}

	/** All texts in the view, the rows of its lists included. */
	private static String all(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				sb.append(all(a.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
