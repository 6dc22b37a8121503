/*
 * Robolectric tests that drive the app's merchant screens end to end against a stub server: home
 * slides, tiles and stores, city switching, the nearby list and map, merchant pages with tabs,
 * comments and coupons, brands, the all-stores list and sharing. Each test signs in through
 * TestSupport when it needs a member, builds or follows activities, and asserts on rows, toasts,
 * intents or on the server's tables, which it also edits to see reloads. Helpers here walk view
 * trees and adapters to read or tap texts, find pager fragments by tag, count distinct map marker
 * places, and drive the pay-password and share dialogs.
 */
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
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.TestSupport;
import com.teltalio.stubserver.StubServer;
import com.teltalio.dao.ImageByte;
import com.teltalio.db.DBManager;
import com.teltalio.model.mall.HomeAdvertising;
import com.teltalio.union.Shopping.ADDetailsWebView;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.address.PersonCenterActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.ui.AdvertNotSettingActivity;
import com.teltalio.union.ui.ProfileShareActivity;
import com.teltalio.union.ui.BrandsActivity;
import com.teltalio.union.ui.BrandsFragment;
import com.teltalio.union.ui.LocationActivity;
import com.teltalio.union.ui.UnionActivity;
import com.teltalio.union.ui.customer.CommentListActivity;
import com.teltalio.union.ui.customer.CouponsListActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.ui.customer.CustomerMapActivity;
import com.teltalio.union.ui.customer.CustomerNewActivity;
import com.teltalio.union.ui.customer.PictureWallActivity;
import com.teltalio.union.ui.customer.SendCommentActivity;
import com.teltalio.union.ui.customer.SpaceImageDetailActivity;
import com.teltalio.union.ui.nearby.NearbyActivity;
import com.teltalio.union.ui.nearby.NearbyBaiDuMapActivity;
import com.teltalio.union.ui.nearby.RecommendStoreActivity;
import com.teltalio.union.wxapi.WXEntryActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, nearby merchants, merchant pages, comments, coupons, brands, stores, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest extends TestSupport.JobTest {
	/**
	 * Handle on the stub server, read by tests to check or change its tables (homeRecommends,
	 * merchantComments, accounts, memberCoupons).
	 */
	private StubServer server;

	/**
	 * Runs before each test, so every test starts from the same located point and has a fresh
	 * server handle.
	 */
	@Before
	public void start() {
		// Taken before the location fix is set, so tests can change tables after screens have
		// loaded and compare against them.
		server = TestSupport.server();
		// 滨江区, the seed's reference point
		LocationClient.setFix(30.208400, 120.211900, "浙江省", "杭州市", "浙江省杭州市滨江区");
	}

	@Test
	@Config(qualifiers = "h1600dp") // the stores' rows laid out
	public void homeShowsAdsAndStoresOfTheLocatedCity() {
		// Clearing the image cache means the logo check further down can only pass once a picture
		// was really loaded.
		ImageUtils.getInstace(RuntimeEnvironment.getApplication()).clear(); // no picture loaded yet
		// The slide picture check on the next lines relies on this login having loaded and stored
		// the slides.
		TestSupport.login("13800000001", "abc123");
		// the slides' pictures, once loaded, are kept for the next start
		TestSupport.quiet();
		assertTrue(ImageByte.isExist(HomeAdvertising.getADImagePath() + "slide_c0001.jpg", DBManager.getInstance(RuntimeEnvironment.getApplication())));
		// setup() takes the activity through create, start and resume, so its first loads begin
		// here.
		UnionActivity home = Robolectric.buildActivity(UnionActivity.class).setup().get();
		// The same list holds the slideshow row, the tiles row and the store rows; rows() is read
		// from it throughout.
		ListView list = (ListView) home.findViewById(R.id.allNotesListList);
		// the located city; the stores of the area there (after the loads in flight, pulling down reloads)
		TestSupport.waitFor("杭州市", () -> "杭州市".equals(UnionApplication.onGetLocationAdrress().getCity()));
		// Lets the loads the screen started settle, so the pull-down reload below is the one the
		// next wait sees.
		TestSupport.quiet();
		home.onHeaderRefresh(null);
		// The area's stores must show and a Ningbo store must not, proving the list follows the
		// located city rather than all stores.
		TestSupport.waitFor("杭州 stores", () -> rows(list).contains("滨江小馆") && !rows(list).contains("甬城海鲜"));
		assertTrue(rows(list).contains("东信火锅"));
		// findViewById returns the first row's item_ico, i.e. the logo of a store row the list has
		// laid out (hence the tall screen qualifier).
		ImageView logo = (ImageView) list.findViewById(R.id.item_ico);
		// A shadow drawable reports -1 when it was not built from a resource, so this waits until
		// the placeholder has been replaced by a loaded picture.
		TestSupport.waitFor("a store's logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);
		// the slideshow (0000): three ads, the first a merchant's
		ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.slideshowView)).getChildAt(0);
		// The pager is built after the ads arrive, so both its adapter and a child must exist
		// before the slide count is read.
		TestSupport.waitFor("slides", () -> slides.getAdapter() != null && slides.getChildCount() > 0);
		assertEquals(3, slides.getAdapter().getCount());
		((View) slides.getAdapter().instantiateItem(slides, 0)).performClick();
		// The first slide's click starts the merchant page with that merchant's id as the
		// customerID extra.
		assertEquals("C0001", TestSupport.next(home, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
		// the four tiles: 0001 a product, 0002 a merchant, 0003 a web page, 0004 not set
		int tiles = -1;
		// Scans every adapter item and keeps the last whose item is a Map; that row is the tiles
		// row. If none matches, tiles stays -1 and getView below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				tiles = i;
			}
		}
		// Passing a null convertView makes the adapter inflate a fresh row with its click
		// listeners, even if that row is off screen.
		View row = list.getAdapter().getView(tiles, null, list);
		row.findViewById(R.id.left1).performClick();
		// Each tile kind leads to a different screen: a product detail keyed by pid, a merchant
		// page keyed by customerID, a web page keyed by web_url, and a placeholder screen when
		// nothing is set.
		assertEquals("P0001", TestSupport.next(home, ProductDetailActivity.class).getIntent().getStringExtra("pid"));
		row.findViewById(R.id.righttop).performClick();
		assertEquals("C0012", TestSupport.next(home, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
		row.findViewById(R.id.rightbottom1).performClick();
		assertTrue(TestSupport.next(home, ADDetailsWebView.class).getIntent().getStringExtra("web_url").endsWith("newmember.html"));
		row.findViewById(R.id.rightbottom2).performClick();
		TestSupport.next(home, AdvertNotSettingActivity.class);
		// a reload shows what the server now holds
		server.table("homeRecommends").remove(0);
		home.onHeaderRefresh(null);
		TestSupport.waitFor("reload", () -> !rows(list).contains("滨江小馆"));
	}

	@Test
	public void switchCityReloadsHome() {
		TestSupport.login("13800000001", "abc123");
		// The controller is kept so the test can pause and resume the home screen around returning
		// the picked city.
		ActivityController<UnionActivity> ctl = Robolectric.buildActivity(UnionActivity.class).setup();
		UnionActivity home = ctl.get();
		ListView list = (ListView) home.findViewById(R.id.allNotesListList);
		TestSupport.waitFor("stores", () -> rows(list).contains("滨江小馆"));
		TestSupport.quiet();
		// Row 1 of the home list carries the locate button that opens the city picker for a
		// result.
		list.getAdapter().getView(1, null, list).findViewById(R.id.dingwei).performClick();
		LocationActivity location = openForResult(home, LocationActivity.class);
		tapRow((ListView) location.findViewById(R.id.location_provice_list), "浙江省");
		tapRow((ListView) location.findViewById(R.id.location_city_list), "宁波市");
		// Picking a city finishes the picker at once; a province tap alone does not.
		assertTrue(location.isFinishing());
		// Pausing before delivering the result and resuming after it follows the lifecycle order a
		// real return goes through, so code in onResume sees the new city.
		ctl.pause();
		returnResult(home, location);
		ctl.resume();
		// The reload must swap in Ningbo's store and drop the Hangzhou one, and the app-wide
		// location must now hold 宁波市.
		TestSupport.waitFor("宁波", () -> rows(list).contains("甬城海鲜") && !rows(list).contains("滨江小馆"));
		assertEquals("宁波市", UnionApplication.onGetLocationAdrress().getCity());
	}

	@Test
	public void nearbyListFiltersSearchesAndOpensMerchantForAGuest() {
		// No login here: the nearby list is exercised as a guest.
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.allNotesListList);
		// the first type (餐饮美食) within 100 km: 8 merchants (after the loads the screen starts, pulling down reloads)
		TestSupport.quiet();
		// A pull-down reload after things settled, so the toast and rows checked next come from a
		// known request.
		nearby.onHeaderRefresh(null);
		TestSupport.waitFor("餐饮美食", () -> rows(list).contains("滨江小馆") && !rows(list).contains("滨江水果铺"));
		// The toast reports the chosen radius and the merchant count, here 100 km and 8 for the
		// first type.
		assertEquals("您附近100公里 内 有8 个商家", ShadowToast.getTextOfLatestToast());
		assertEquals("餐饮美食", ((TextView) nearby.findViewById(R.id.nearby_quanbufenlei)).getText().toString());
		// within 1 km: 滨江小馆 (0.5 km) and 东信火锅 (0.8 km), not 西兴小笼包 (1.5 km)
		nearby.findViewById(R.id.nearby_juli_lout).performClick();
		// The distance picker is a popup list; tapping the row by its label picks the radius.
		tapRow((ListView) latestPopup().findViewById(R.id.list), "1公里");
		TestSupport.waitFor("1 km", () -> rows(list).contains("东信火锅") && !rows(list).contains("西兴小笼包"));
		// all types within 1 km adds 江晖便利店; then 购物超市 alone
		nearby.findViewById(R.id.nearby_quanbufenlei_lout).performClick();
		latestPopup().findViewById(R.id.allType).performClick();
		// Widening to all types at 1 km brings in the store along with the restaurant, and the
		// toast count goes to 3.
		TestSupport.waitFor("all types", () -> rows(list).contains("江晖便利店") && rows(list).contains("滨江小馆"));
		assertEquals("您附近1公里 内 有3 个商家", ShadowToast.getTextOfLatestToast());
		// all types within 100 km: 17, paged by 10
		nearby.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "100公里");
		// The adapter holds 3 rows besides the merchants, so a first page of 10 merchants gives 13
		// and, after the footer load, 17 merchants give 20.
		TestSupport.waitFor("page 1", () -> list.getAdapter().getCount() == 10 + 3);
		nearby.onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 17 + 3);
		assertTrue(rows(list).contains("萧山百货"));
		// address search: an empty address is refused; 天一广场 is in 宁波
		nearby.findViewById(R.id.header_nearby_sousuo).performClick();
		// Searching with the address box still empty only shows a toast and loads nothing.
		nearby.findViewById(R.id.search_bt).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		// Registers the address in the map SDK's geocode table so the search resolves it to
		// 29.8701 N, 121.5560 E (GeoPoint takes degrees times 1,000,000).
		MKSearch.GEOCODE.put("宁波天一广场", new GeoPoint(29870100, 121556000));
		((EditText) nearby.findViewById(R.id.search_et)).setText("宁波天一广场");
		nearby.findViewById(R.id.search_bt).performClick();
		// The list then follows the searched place, not the device fix: the Ningbo merchant shows
		// and the Binjiang one is gone.
		TestSupport.waitFor("宁波", () -> rows(list).contains("甬城海鲜") && !rows(list).contains("滨江小馆"));
		// a row opens the merchant's page
		tapRow(list, "天一广场购物中心");
		assertEquals("C0011", TestSupport.next(nearby, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
	}

	/**
	 * Content of the most recent popup window the application showed, used for the distance and
	 * type pickers.
	 */
	private static View latestPopup() {
		// Reads the popup from the application shadow, since the pickers are popups rather than
		// dialogs tied to an activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void merchantPageShowsInfoTabsPhoneMapAndPhotos() {
		TestSupport.login("13800000001", "abc123");
		// Opened as the app opens it, so the page gets the intent extras the real launch sets.
		CustomerNewActivity page = merchantPage("C0003");
		TestSupport.waitFor("滨江水果铺", () -> TestSupport.screenText(page.getWindow().getDecorView()).contains("滨江水果铺"));
		String text = TestSupport.screenText(page.getWindow().getDecorView());
		// The assertion message is the whole screen text, so a failure shows what the page did
		// render.
		assertTrue(text, text.contains("返现 3.00%") && text.contains("滨江区长河路219号") && text.contains("营业时间: 09:00-22:00"));
		assertTrue(text, text.contains("店铺首页") && text.contains("全部商品") && text.contains("新品上架") && text.contains("网友评论"));
		// 店铺首页: the coupon on sale (8.00 for 4.00), hot products
		TestSupport.waitFor("index", () -> all(tab(page, 0)).contains("仅需4.00元") && all(tab(page, 0)).contains("坚果零食大礼包"));
		// 全部商品 and 新品上架
		TestSupport.waitFor("all goods", () -> all(tab(page, 1)).contains("手工牛肉干"));
		((View) MallJobsTest.byText(page, "新品上架").getParent()).performClick();
		// Clicking the label's parent switches the pager, after which the third tab's fragment
		// view holds the new products.
		TestSupport.waitFor("new goods", () -> all(tab(page, 2)).contains("烟台红富士苹果"));
		// phone, map, photo wall
		MallJobsTest.byText(page, "13857100003").performClick();
		// The phone number's click starts a dial intent whose data is the tel: URI of that number.
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals("tel:13857100003", call.getDataString());
		MallJobsTest.byText(page, "滨江区长河路219号").performClick();
		TestSupport.next(page, CustomerMapActivity.class);
		// The view showing the text "2" opens the photo wall.
		MallJobsTest.byText(page, "2").performClick();
		PictureWallActivity wall = TestSupport.next(page, PictureWallActivity.class);
		((GridView) wall.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		SpaceImageDetailActivity photo = TestSupport.next(wall, SpaceImageDetailActivity.class);
		// The viewer gets the tapped position and the full list of pictures, so index 1 points at
		// the picture whose name ends in _2.
		assertEquals(1, photo.getIntent().getIntExtra("index", -1));
		assertTrue(((java.util.List<?>) photo.getIntent().getSerializableExtra("images")).get(1).toString().endsWith("c0003_2.jpg"));
		// a merchant of the other show type (江晖便利店): its index and its comments
		CustomerNewActivity shop = merchantPage("C0013");
		TestSupport.waitFor("two tabs", () -> TestSupport.screenText(shop.getWindow().getDecorView()).contains("网友评论"));
		// This merchant shows fewer tabs: 网友评论 is present but 全部商品 is not.
		assertFalse(TestSupport.screenText(shop.getWindow().getDecorView()).contains("全部商品"));
		// its intro: cash credit back 2.00%, no shopping credit back (0)
		shop.findViewById(R.id.header_right_tv).performClick();
		CustomerActivity intro = TestSupport.next(shop, CustomerActivity.class);
		// Waits for the loaded text, since the intro fills its fields after the merchant's details
		// arrive.
		TestSupport.waitFor("intro", () -> "现金积分返利 2.00%".equals(((TextView) intro.findViewById(R.id.customer_returncashcredit)).getText().toString()));
		// A shopping credit back of 0 hides its line instead of showing 0.00%.
		assertEquals(View.GONE, intro.findViewById(R.id.customer_returncredit).getVisibility());
	}

	/** The merchant page as the app opens it (CustomerActivity.launch). */
	private static CustomerNewActivity merchantPage(String customerId) {
		// A bare host activity starts the page, so TestSupport.next can pick up the activity it
		// started.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CustomerActivity.launch(from, customerId);
		return TestSupport.next(from, CustomerNewActivity.class);
	}

	/** The view of the merchant page's tab, once the pager made it. */
	private static View tab(CustomerNewActivity page, int index) {
		// Fragments made by a FragmentPagerAdapter are tagged android:switcher:<pager
		// id>:<position>, so the tab's fragment is found by its position.
		android.support.v4.app.Fragment f = page.getSupportFragmentManager().findFragmentByTag("android:switcher:1000:" + index);
		// Before the pager made the fragment or its view, an empty View stands in, so all()
		// returns an empty string and callers' waits keep polling instead of failing on null.
		return f == null || f.getView() == null ? new View(page) : f.getView();
	}

	/** All texts in the view, the rows of its lists included. */
	private static String all(View v) {
		StringBuilder sb = new StringBuilder();
		// A TextView adds its text and a newline, so contains() checks can match whole texts one
		// after another.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// For an AdapterView each item view is built anew through getView, so rows not laid out on
		// screen are read too; its attached children are skipped so rows are not read twice.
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

	@Test
	public void merchantCommentsAreReadPostedAndDeleted() {
		TestSupport.login("13800000001", "abc123");
		CustomerNewActivity page = merchantPage("C0001");
		// The tabs appear after the merchant's data arrives, so the comments tab can be tapped
		// only then.
		TestSupport.waitFor("tabs", () -> TestSupport.screenText(page.getWindow().getDecorView()).contains("网友评论"));
		((View) MallJobsTest.byText(page, "网友评论").getParent()).performClick();
		// The fourth tab (position 3) holds the comments; both seeded comments on this merchant
		// must show.
		TestSupport.waitFor("comments", () -> all(tab(page, 3)).contains("东坡肉很入味") && all(tab(page, 3)).contains("环境干净，上菜快"));
		// the intro page (简介): 我要点评 refuses empty text, then posts
		page.findViewById(R.id.header_right_tv).performClick();
		CustomerActivity intro = TestSupport.next(page, CustomerActivity.class);
		intro.findViewById(R.id.customer_comment).performClick();
		SendCommentActivity send = TestSupport.next(intro, SendCommentActivity.class);
		send.findViewById(R.id.header_right_tv).performClick();
		// Sending empty text sets an error on the input box and posts nothing.
		assertEquals("发送的内容不能为空", ((EditText) send.findViewById(R.id.comment_content)).getError().toString());
		((EditText) send.findViewById(R.id.comment_content)).setText("味道不错");
		send.findViewById(R.id.header_right_tv).performClick();
		// The editor finishes once the post succeeds, which is what the wait watches.
		TestSupport.waitFor("发送成功", send::isFinishing);
		// After the post the server holds 2 comments by M0001 on C0001: the one seeded before and
		// the new one.
		assertEquals(2, ownComments("M0001"));
		// 更多评论 lists it first; a long press on it deletes it
		intro.findViewById(R.id.customer_comment_more).performClick();
		CommentListActivity list = TestSupport.next(intro, CommentListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.comment_list);
		// The full list shows the newest comment in row 0.
		TestSupport.waitFor("味道不错", () -> rowOf(rows, "味道不错") == 0);
		// the older one goes first, on the server too; then the new one
		int older = rowOf(rows, "环境干净，上菜快");
		// The long-click listener is called directly with the row's position as both position and
		// id; no row view is needed.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, older, older);
		// The first item of the long-press dialog deletes the comment.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting the older comment removes its row and drops the member's count to 1; the next
		// line checks it is gone from the server's table by its id.
		TestSupport.waitFor("older deleted", () -> rowOf(rows, "环境干净，上菜快") < 0 && ownComments("M0001") == 1);
		assertFalse(server.table("merchantComments").toString().contains("CM0002"));
		// The new comment is still row 0, so it is deleted the same way.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor("deleted", () -> rowOf(rows, "味道不错") < 0 && ownComments("M0001") == 0);
		// Another member's comment on the same merchant is left in place.
		assertTrue(rows(rows).contains("东坡肉很入味"));
	}

	/** The comments on 滨江小馆 (C0001) the server holds, and this member's among them. */
	private int ownComments(String memberId) {
		// Counts the server's comments that are on C0001 and by the given member; the merchant is
		// fixed and not a parameter.
		int n = 0;
		for (com.google.gson.JsonElement e : server.table("merchantComments")) {
			JsonObject c = e.getAsJsonObject();
			// Each row adds 1 only when both its CustomerID and MemberID match; a missing field
			// would make get() return null and fail.
			n += "C0001".equals(c.get("CustomerID").getAsString()) && memberId.equals(c.get("MemberID").getAsString()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void merchantCouponIsBoughtWithPayPasswordOrLeadsToRecharge() {
		// 13800000002 (80.00 in 滨江商圈) signs in when choosing the area, which gives the key the purchase is sent under
		TestSupport.login("13800000002", "abc456");
		// The account row is fetched before the purchase and read again after it, so the test
		// compares the Credit that row reports.
		JsonObject account = server.find("accounts", "AccountID", "AC0002");
		// BigDecimal keeps the two-decimal amounts exact, so the subtraction below matches the
		// stored value.
		java.math.BigDecimal credit = account.get("Credit").getAsBigDecimal();
		// the merchant page's coupon 滨江小馆10元代金券 (price 5.00): a wrong pay password, then the right one
		CustomerNewActivity page = merchantPage("C0001");
		// The coupon costs 5.00 and shows a face value of 10.00, checked on the buy screen.
		TestSupport.waitFor("coupons", () -> all(tab(page, 0)).contains("仅需5.00元"));
		tap(tab(page, 0), "仅需5.00元");
		CouponsActivity buy = TestSupport.next(page, CouponsActivity.class);
		assertTrue(TestSupport.screenText(buy.getWindow().getDecorView()).contains("10.00"));
		buy.findViewById(R.id.bt_ok).performClick();
		// A wrong pay password shows a toast and leaves the buy screen open for another try.
		pin(buy, "111111");
		TestSupport.waitFor("支付密码错误", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		pin(buy, "654321");
		TestSupport.next(buy, BuySuccessActivity.class);
		// The credit drops by exactly the price 5.00 and nothing else.
		assertEquals(credit.subtract(new java.math.BigDecimal("5.00")), account.get("Credit").getAsBigDecimal());
		// The purchase is the last row of memberCoupons, joined to the member and coupon ids for a
		// single comparison.
		JsonObject bought = server.table("memberCoupons").get(server.table("memberCoupons").size() - 1).getAsJsonObject();
		assertEquals("M0002 CP0001", bought.get("MemberID").getAsString() + " " + bought.get("CouponID").getAsString());

		// the merchant's coupon list (简介, 更多优惠): 萧山百货's coupon (150.00) is more than the balance (as 我的 last read it), which
		// leads to recharge
		Robolectric.buildActivity(PersonCenterActivity.class).setup();
		// Both sides are strings, so they must match in form as well as value.
		TestSupport.waitFor("balance", () -> account.get("Credit").getAsString().equals(UnionApplication.getCurrentUser().getCredit()));
		CustomerNewActivity shop = merchantPage("C0007");
		shop.findViewById(R.id.header_right_tv).performClick();
		CustomerActivity intro = TestSupport.next(shop, CustomerActivity.class);
		intro.findViewById(R.id.customer_couponlist_more).performClick();
		CouponsListActivity list = TestSupport.next(intro, CouponsListActivity.class);
		tapRow((ListView) list.findViewById(R.id.coupons_list), "萧山百货200元购物券");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The coupon at 150.00 exceeds the balance, so a dialog about low balance shows instead of
		// the purchase.
		assertTrue(TestSupport.screenText(dialog.getWindow().getDecorView()).contains("余额不足"));
		// Its OK button leads to the recharge screen.
		dialog.findViewById(R.id.btn_ok).performClick();
		TestSupport.next(list, RechargeInputMoneyActivity.class);
	}

	private static void pin(CouponsActivity buy, String pin) {
		// Idling before lets the pay dialog open; idling after lets the password check and its
		// reply finish before the caller asserts.
		TestSupport.idle();
		// Types the pin into the first EditText of the dialog and confirms with its 确定 button.
		View d = MallJobsTest.dialog(buy);
		MallJobsTest.first(d, EditText.class).setText(pin);
		MallJobsTest.byText(d, "确定").performClick();
		TestSupport.idle();
	}

	/** Taps what shows the text (or its nearest clickable parent), the rows of lists included. */
	private static void tap(View root, String text) {
		// Matching is by substring, so a text such as "仅需5.00元" finds a TextView that shows more
		// around it.
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		// The found text may not take clicks itself, so the walk climbs parents until one has a
		// click listener and clicks that.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// Returns the first TextView, depth first, whose text contains the wanted string.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		// An AdapterView is searched through fresh item views from its adapter, so rows not laid
		// out are found too; the views returned are detached from the list.
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				View f = find(a.getView(i, null, (ViewGroup) v), text);
				if (f != null) {
					return f;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		// Null when no text matches anywhere below the root.
		return null;
	}

	@Test
	public void nearbyMapShowsMarkersAndTheTappedMerchantsCoupons() {
		TestSupport.login("13800000001", "abc123");
		NearbyBaiDuMapActivity map = Robolectric.buildActivity(NearbyBaiDuMapActivity.class).setup().get();
		MapView view = (MapView) map.findViewById(R.id.mMapView);
		// the 17 open merchants of the area within 100 km, page after page (after the loads the screen starts, another
		// distance and then 100 km picked: picking the distance already chosen loads nothing)
		TestSupport.quiet();
		map.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "3公里");
		TestSupport.quiet();
		map.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "100公里");
		// Markers are counted by distinct place, so 17 merchants give 17 only if their points
		// differ.
		TestSupport.waitFor("17 markers", () -> markers(view) == 17);
		TestSupport.quiet();
		// within 1 km: 3; of them 购物超市: 江晖便利店 alone, also when the distance changes again
		map.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "1公里");
		// Within 1 km three places remain.
		TestSupport.waitFor("3 markers", () -> markers(view) == 3);
		map.findViewById(R.id.nearby_quanbufenlei_lout).performClick();
		((GridView) latestPopup().findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		TestSupport.waitFor("1 marker", () -> markers(view) == 1);
		map.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "3公里");
		// The type stays chosen when the distance changes: 购物超市 within 3 km gives 4 places.
		TestSupport.waitFor("购物超市 in 3 km", () -> markers(view) == 4);
		// back to all types in 1 km; a tap on 滨江小馆's marker shows it with its coupons
		map.findViewById(R.id.nearby_quanbufenlei_lout).performClick();
		latestPopup().findViewById(R.id.allType).performClick();
		// All types within 3 km gives 9 places, before going back to 1 km.
		TestSupport.waitFor("all in 3 km", () -> markers(view) == 9);
		map.findViewById(R.id.nearby_juli_lout).performClick();
		tapRow((ListView) latestPopup().findViewById(R.id.list), "1公里");
		TestSupport.waitFor("3 markers", () -> markers(view) == 3);
		// Projects 滨江小馆's point to screen pixels so the touch lands on its marker.
		android.graphics.Point at = view.getProjection().toPixels(new GeoPoint(30212892, 120211900), null);
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same time and place, two pixels above the projected point, form
		// a tap on the marker.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
		// The bubble and its coupon list are added after the tap, so the list's view may be absent
		// until then.
		TestSupport.waitFor("coupons", () -> map.findViewById(R.id.listview) != null
				&& rows((ListView) map.findViewById(R.id.listview)).contains("滨江小馆20元代金券"));
		assertEquals("滨江小馆", ((TextView) map.findViewById(R.id.customer_name)).getText().toString());
		// Only the tapped merchant's coupons are listed, not those of its neighbours.
		assertFalse(rows((ListView) map.findViewById(R.id.listview)).contains("东信火锅"));
		// a tap on the bubble opens the merchant's page
		((View) map.findViewById(R.id.customer_name).getParent().getParent()).performClick();
		// Any started activity is taken; only its customerID extra is checked.
		assertEquals("C0001", TestSupport.next(map, Activity.class).getIntent().getStringExtra("customerID"));
	}

	/** The places of the merchant markers on the map. */
	private static int markers(MapView view) {
		// Keys are latitude and longitude in millionths of a degree joined by a comma, e.g.
		// "30212892,120211900"; the set keeps one entry per place.
		java.util.Set<String> at = new java.util.HashSet<String>();
		// Only CustomerOverlay items count; other overlays on the map are skipped.
		for (com.baidu.mapapi.map.Overlay o : view.getOverlays()) {
			if (o instanceof com.teltalio.union.ui.nearby.CustomerOverlay) {
				com.teltalio.union.ui.nearby.CustomerOverlay c = (com.teltalio.union.ui.nearby.CustomerOverlay) o;
				for (int i = 0; i < c.size(); i++) {
					at.add(c.getItem(i).getPoint().getLatitudeE6() + "," + c.getItem(i).getPoint().getLongitudeE6());
				}
			}
		}
		// Two merchants on the same point count once.
		return at.size();
	}

	@Test
	public void brandStreetListsBrandsByTypeAndPagesAndOpensTheMerchant() {
		TestSupport.login("13800000001", "abc123");
		BrandsActivity brands = Robolectric.buildActivity(BrandsActivity.class).setup().get();
		TestSupport.waitFor("types", () -> TestSupport.screenText(brands.getWindow().getDecorView()).contains("超市百货"));
		String tabs = TestSupport.screenText(brands.findViewById(R.id.brands_radioGroup));
		// The tabs' texts in order, each followed by a newline as screenText builds them.
		assertEquals("全部\n美食\n超市百货\n休闲\n其他\n", tabs);
		// 全部: 12 brands, 10 a page
		TestSupport.waitFor("page 1", () -> brandRows(brands, 0) == 10);
		((BrandsFragment) brandTab(brands, 0)).onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> brandRows(brands, 0) == 12);
		// 美食 and 其他 (a brand of no listed type)
		MallJobsTest.byText(brands.findViewById(R.id.brands_radioGroup), "美食").performClick();
		// Each tab lists only its own type: 5 brands of food, and the last tab holds the one brand
		// with no listed type.
		TestSupport.waitFor("美食", () -> brandRows(brands, 1) == 5);
		MallJobsTest.byText(brands.findViewById(R.id.brands_radioGroup), "其他").performClick();
		TestSupport.waitFor("其他", () -> brandRows(brands, 4) == 1);
		ListView list = (ListView) brandTab(brands, 4).getView().findViewById(R.id.list);
		assertTrue(rows(list).contains("江晖便利"));
		tapRow(list, "江晖便利");
		assertEquals("C0013", TestSupport.next(brands, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
	}

	private static android.support.v4.app.Fragment brandTab(BrandsActivity brands, int index) {
		// Same FragmentPagerAdapter tag form as tab(), here built from the brand pager's id.
		return brands.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.brand_pager + ":" + index);
	}

	private static int brandRows(BrandsActivity brands, int index) {
		android.support.v4.app.Fragment f = brandTab(brands, index);
		ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list);
		// The list has 2 rows besides the brands, so the count minus 2 gives the brands; -1 means
		// the tab or its adapter does not exist yet, which keeps waits false.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	@Test
	public void allStoresOfTheCityArePagedNearestFirst() {
		TestSupport.login("13800000001", "abc123");
		// Sets the saved city and the point directly, so the order of stores does not hang on a
		// location fix.
		UnionApplication.onSaveLocationAdrress("浙江省", "杭州市");
		UnionApplication.onGetLocationAdrress().setGeoPoint(new GeoPoint(30208400, 120211900));
		RecommendStoreActivity stores = Robolectric.buildActivity(RecommendStoreActivity.class).setup().get();
		ListView list = (ListView) stores.findViewById(R.id.allNotesListList);
		// 17 open stores of the area in 杭州, 15 a page, the nearest first
		TestSupport.waitFor("page 1", () -> list.getAdapter().getCount() == 15 + 2);
		// The nearest store sits in row 1, right after the first non-store row.
		assertEquals(1, rowOf(list, "江晖便利店"));
		assertFalse(rows(list).contains("萧山百货"));
		stores.onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 17 + 2);
		// Only Hangzhou stores are listed, so the Ningbo one never appears.
		assertFalse(rows(list).contains("甬城海鲜"));
		stores.onFooterLoad(null);
		// Once every store is loaded, another footer load shows this toast instead of a further
		// page.
		assertEquals("已经获取全部商家", ShadowToast.getTextOfLatestToast());
		tapRow(list, "萧山百货");
		assertEquals("C0007", TestSupport.next(stores, CustomerNewActivity.class).getIntent().getStringExtra("customerID"));
	}

	@Test
	public void merchantAndPromotionAreSharedBySmsAndWeChat() throws Exception {
		TestSupport.login("13800000001", "abc123");
		// a merchant, from its intro page (简介): by SMS, to a WeChat chat, to the WeChat timeline
		CustomerNewActivity page = merchantPage("C0001");
		page.findViewById(R.id.header_right_tv).performClick();
		CustomerActivity intro = TestSupport.next(page, CustomerActivity.class);
		// The address shows once the merchant's details arrived; sharing before that would lack
		// them.
		TestSupport.waitFor("intro", () -> TestSupport.screenText(intro.getWindow().getDecorView()).contains("滨江区江南大道588号"));
		// The editor opened from the SMS choice shows the merchant's name before sending.
		WXEntryActivity editor = shareEditor(intro, intro.findViewById(R.id.header_right_iv), R.id.share_message);
		assertTrue(TestSupport.screenText(editor.getWindow().getDecorView()).contains("滨江小馆"));
		editor.findViewById(R.id.header_right_tv).performClick();
		Intent[] sms = new Intent[1];
		// The one-element array lets the lambda keep the started intent for the checks after the
		// wait.
		TestSupport.waitFor("sms", () -> (sms[0] = shadowOf(intro).getNextStartedActivity()) != null);
		// The SMS intent uses the mms-sms type, with the name and a download link in sms_body.
		assertEquals("vnd.android-dir/mms-sms", sms[0].getType());
		assertTrue(sms[0].getStringExtra("sms_body"), sms[0].getStringExtra("sms_body").contains("滨江小馆\nhttp://api.union-promo.example:1800/WEB/register/download.html"));
		// sentRequests is static and may already hold requests, so counts are taken relative to
		// its size now.
		int sent = WXAPIFactory.sentRequests.size();
		shareEditor(intro, intro.findViewById(R.id.header_right_iv), R.id.share_wechat0).findViewById(R.id.header_right_tv).performClick();
		TestSupport.waitFor("chat", () -> WXAPIFactory.sentRequests.size() == sent + 1);
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent);
		// share_wechat0 sends to a chat and share_wechat1 to the timeline, told apart by the
		// request's scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("滨江小馆", chat.message.description);
		shareEditor(intro, intro.findViewById(R.id.header_right_iv), R.id.share_wechat1).findViewById(R.id.header_right_tv).performClick();
		TestSupport.waitFor("timeline", () -> WXAPIFactory.sentRequests.size() == sent + 2);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent + 1)).scene);

		// the promotion page (我的, 邀请): the QR code of the register link with the member's promotion id
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		centre.findViewById(R.id.vitation).performClick();
		ProfileShareActivity promotion = TestSupport.next(centre, ProfileShareActivity.class);
		assertTrue(TestSupport.screenText(promotion.getWindow().getDecorView()).contains("推广人号码：100001"));
		// The QR code is the background of the profile_qr view, read as a bitmap.
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) promotion.findViewById(R.id.profile_qr).getBackground()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Pixels are copied as ARGB ints row by row, the form ZXing's RGBLuminanceSource takes.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// ZXing decodes the code back to its text, so the check is on the encoded link, not on the
		// picture.
		String link = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The link carries the member's promotion id 100001 and the business area id.
		assertEquals("http://api.mall.example:1800/union/phone.html?PromotionID=100001&BusinessAreaID=BA011606010001", link);
		shareEditor(promotion, promotion.findViewById(R.id.profile_tv_share), R.id.share_wechat0).findViewById(R.id.header_right_tv).performClick();
		TestSupport.waitFor("promotion", () -> WXAPIFactory.sentRequests.size() == sent + 3);
		// Shared as text, the promotion message ends with the same link that the QR code holds.
		assertTrue(((WXTextObject) ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent + 2)).message.mediaObject).text.endsWith(link));
	}

	/** Opens the share dialog with the button, picks the target and returns the share editor that opens. */
	private static WXEntryActivity shareEditor(Activity from, View button, int target) {
		// Idling after the click lets the share dialog show, so the latest dialog is that one.
		button.performClick();
		TestSupport.idle();
		// The target id chooses SMS, WeChat chat or timeline; each opens the same editor activity.
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		return TestSupport.next(from, WXEntryActivity.class);
	}
}
