/*
 * Drives the mall screens end to end under Robolectric against an in-process stub server, then
 * checks both what each screen shows and the server rows the app wrote. Screens are not launched
 * for real: a started or for-result intent is pulled off the starting activity's shadow, the next
 * activity is built from it, and results are handed back by hand, so each flow moves screen by
 * screen in user order. Asynchronous loads are waited out through TestSupport before any
 * assertion. Helpers find views by text, read list rows by rendering each adapter view fresh, and
 * seed or clear server tables directly.
 */
package com.teltalio.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.LocationClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltalio.TestSupport;
import com.teltalio.model.mall.Product;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.ConfirmGoodsActivity;
import com.teltalio.union.Shopping.OrderDetailsActivity;
import com.teltalio.union.Shopping.ShoppingActivity;
import com.teltalio.union.Shopping.ShoppingMyOrderActivity;
import com.teltalio.union.Shopping.ShoppingSearchActivity;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.Shopping.pay.PaySucessActivity;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.address.AddressActivity;
import com.teltalio.union.address.AddressEditActivity;
import com.teltalio.union.address.NewAddress;
import com.teltalio.union.address.ShoppingCar;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.redstripe.RedStripeAddressActivity;
import com.teltalio.union.redstripe.RedStripeMainActivity;
import com.teltalio.union.redstripe.RedStripeShoppingProgramsActivity;
import com.teltalio.union.ui.BuynerMessageView;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.ui.customer.CustomerNewActivity;
import com.teltalio.union.yt.R;
import com.teltalio.yjfastpayment.YJMainActivity;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall (browse, search, product, cart, order and pay, addresses, my orders, red stripe). */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest extends TestSupport.JobTest {
	/**
	 * Tests keep rows found through this server and assert on the same objects after the app acts,
	 * so they rely on find handing back the stored row rather than a copy.
	 */
	private StubServer server;

	/**
	 * Runs before each test: takes the stub server from TestSupport and sets one fixed location
	 * fix, so screens that ask for the position get the same coordinates and place names on every
	 * run.
	 */
	@Before
	public void start() {
		server = TestSupport.server();
		LocationClient.setFix(30.2741, 120.1551, "浙江省", "杭州市", "浙江省杭州市西湖区");
	}

	/**
	 * Logs in, switches the mall from grid to list, then applies category, reset, area and
	 * price-sort filters through the tab popups, checking rows after each one; paging and refresh
	 * must then keep the row count.
	 */
	@Test
	public void browseFiltersSortsAndPages() {
		TestSupport.login("13800000001", "abc123");
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		// the grid of the area's products; the toggle shows them as a list with names and prices
		TestSupport.waitFor("products", () -> screen(mall).contains("￥"));
		// The layout toggle swaps fragments, and idle lets that swap run before fragment 1 is read
		// below.
		mall.findViewById(R.id.img_bujufenlei).performClick();
		TestSupport.idle();
		// Fragment 1 is the list form; addFromGrid reads fragment 0 for the grid form, so this
		// relies on the order the fragment manager lists them in.
		ListView list = (ListView) fragment(mall, 1).getView().findViewById(R.id.allNotesListList);
		TestSupport.waitFor("list", () -> rows(list).contains("智能手机 X8"));
		assertTrue(rows(list).contains("烟台红富士苹果"));
		// category: 数码家电 > 手机
		tapRow((ListView) pop(mall, 0).findViewById(R.id.list), "数码家电");
		tapRow((ListView) pop(mall, 0).findViewById(R.id.list_cont), "手机");
		// Waits on an absent product as well as a present one, because rows from the previous
		// query stay in the list until the filtered page arrives.
		TestSupport.waitFor("phones", () -> rows(list).contains("老人手机") && !rows(list).contains("烟台红富士苹果"));
		assertEquals("手机", text(mall, R.id.classification_tv));
		assertFalse(rows(list).contains("蓝牙耳机"));
		// reset, then area 滨江区 (shop C0003) sorted by price high to low
		tapRow((ListView) pop(mall, 3).findViewById(R.id.list), "重置");
		TestSupport.waitFor("all", () -> rows(list).contains("蓝牙耳机"));
		tapRow((ListView) pop(mall, 1).findViewById(R.id.list), "滨江区");
		TestSupport.waitFor("滨江区", () -> rows(list).contains("手工牛肉干") && !rows(list).contains("蓝牙耳机"));
		tapRow((ListView) pop(mall, 2).findViewById(R.id.list), "价格从高到低");
		// The sort is checked by position in the joined row text: the first product must be
		// present and appear before the second.
		TestSupport.waitFor("sorted", () -> rows(list).indexOf("坚果零食大礼包") >= 0
				&& rows(list).indexOf("坚果零食大礼包") < rows(list).indexOf("海南金煌芒果"));
		// load more asks for page 2, which adds nothing; pull to refresh reloads page 1 with the same filters
		int count = list.getAdapter().getCount();
		((AbPullToRefreshView.OnFooterLoadListener) fragment(mall, 1)).onFooterLoad(null);
		TestSupport.quiet();
		assertEquals(count, list.getAdapter().getCount());
		((AbPullToRefreshView.OnHeaderRefreshListener) fragment(mall, 1)).onHeaderRefresh(null);
		TestSupport.quiet();
		assertEquals(count, list.getAdapter().getCount());
		assertTrue(rows(list).contains("坚果零食大礼包"));
	}

	/**
	 * Runs without logging in and opens the search screen three times: a typed keyword sent with
	 * the editor action, a hot word from the grid, and a code read by the scanner stub, each
	 * result filtering the list.
	 */
	@Test
	public void searchByKeywordHotWordAndScan() {
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		mall.findViewById(R.id.img_bujufenlei).performClick();
		TestSupport.idle();
		ListView list = (ListView) fragment(mall, 1).getView().findViewById(R.id.allNotesListList);
		TestSupport.waitFor("list", () -> rows(list).contains("蓝牙耳机"));
		// a keyword, entered with the Enter key
		mall.findViewById(R.id.search_bt).performClick();
		ShoppingSearchActivity search = openForResult(mall, ShoppingSearchActivity.class);
		type(search, R.id.ed_search, "苹果");
		((EditText) search.findViewById(R.id.ed_search)).onEditorAction(EditorInfo.IME_NULL);
		returnResult(mall, search);
		TestSupport.waitFor("苹果", () -> rows(list).contains("烟台红富士苹果") && !rows(list).contains("蓝牙耳机"));
		assertEquals("苹果", text(mall, R.id.search_bt));
		// a hot word
		mall.findViewById(R.id.search_bt).performClick();
		search = openForResult(mall, ShoppingSearchActivity.class);
		// The search screen opens holding the keyword it returned last time.
		assertEquals("苹果", text(search, R.id.ed_search));
		GridView hot = (GridView) search.findViewById(R.id.search_gridview);
		// Clicks the third hot word with a null view, so the item listener has to work from the
		// position alone.
		hot.performItemClick(null, 2, 2);
		returnResult(mall, search);
		TestSupport.waitFor("手机", () -> rows(list).contains("老人手机") && !rows(list).contains("烟台红富士苹果"));
		// the scan button reads a code through the scanner, which fills the field
		mall.findViewById(R.id.search_bt).performClick();
		search = openForResult(mall, ShoppingSearchActivity.class);
		// The scanner stub's static result is set before the scan button is pressed so the capture
		// screen returns it.
		CaptureActivity.scanResult = "芒果";
		search.findViewById(R.id.scanqrcode).performClick();
		// Nested hand-off: the search screen starts the scanner for a result, and that result goes
		// back to the search screen, not the mall.
		returnResult(search, openForResult(search, CaptureActivity.class));
		assertEquals("芒果", text(search, R.id.ed_search));
		// Leaving through the back button must still return the field text as the search result.
		search.findViewById(R.id.back).performClick();
		returnResult(mall, search);
		TestSupport.waitFor("芒果", () -> rows(list).contains("海南金煌芒果") && !rows(list).contains("老人手机"));
	}

	/**
	 * Opens a product detail by its ID, checks price, shop logo, tabs, the dial and shop links,
	 * then adds a chosen variant twice to the cart and checks the server row.
	 */
	@Test
	public void productDetailTabsShopAndVariantToCart() {
		TestSupport.login("13800000001", "abc123");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("pid", "P0005")).setup().get();
		TestSupport.waitFor("product", () -> screen(detail).contains("智能手机 X8"));
		assertTrue(screen(detail).contains("¥ 1199.00"));
		// the shop's logo, at the size the screen asks for, replaces the default picture
		ImageView logo = (ImageView) ((ViewGroup) byText(detail, "萧山百货").getParent()).getChildAt(0);
		// Robolectric reports -1 for a drawable not built from a resource, so this waits until a
		// loaded image has replaced the default resource picture.
		TestSupport.waitFor("the shop's logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);
		// the tabs: photos, parameters, the shop's promotions
		ViewPager pager = (ViewPager) detail.findViewById(1000);
		byText(detail, "产品参数").performClick();
		TestSupport.waitFor("params", () -> pager.getCurrentItem() == 1 && screen(detail).contains("全国联保一年"));
		byText(detail, "店铺推荐").performClick();
		TestSupport.waitFor("promotions", () -> screen(detail).contains("蓝牙耳机"));
		// call the shop; enter the shop
		byText(detail, "掌柜").performClick();
		// The shop-keeper entry starts a dial intent whose data is a tel: URI.
		assertEquals("tel:13857100007", shadowOf(detail).getNextStartedActivity().getDataString());
		byText(detail, "进入店铺").performClick();
		assertEquals(CustomerNewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// pick 128G, two of them, into the cart
		byText(detail, "加入购物车").performClick();
		TestSupport.idle();
		// The variant picker is the dialog fragment tagged dialog; idle above lets it attach
		// before its view is read.
		View down = dialog(detail);
		tapRow((ListView) down.findViewById(R.id.list), "128G");
		// The count starts at 1, so one plus makes it 2.
		down.findViewById(R.id.bt_plus).performClick();
		assertEquals("2", ((TextView) down.findViewById(R.id.tv_count)).getText().toString());
		down.findViewById(R.id.bt_ok).performClick();
		TestSupport.waitFor("added", () -> "购物车商品添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The toast alone is not enough: the server's cart row for this variant must carry the
		// amount 2.
		JsonObject row = server.find("mallCart", "DetailPID", "P0005-2");
		assertEquals(2, row.get("Amount").getAsInt());
	}

	/**
	 * Checks the guest redirect, adds two items from the grid, then in the cart checks shop
	 * grouping, the selection rules, a count change, a delete and a checkout left without
	 * ordering.
	 */
	@Test
	public void cartAddsGroupsCountsDeletesAndChecksOut() {
		// a guest is sent to log in
		ShoppingActivity guest = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		guest.findViewById(R.id.shopping_cart).performClick();
		// A guest tapping the cart icon is sent to the login screen instead of the cart.
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login("13800000001", "abc123");
		// Emptying this member's cart first makes the counts and totals below start from nothing.
		clearCart("M0001");
		// add from the list: the cart icon of a grid cell, then a variant
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		addFromGrid(mall, "快充数据线", "2米");
		addFromGrid(mall, "手工牛肉干", "麻辣");
		// the cart lists the items under their shops
		mall.findViewById(R.id.shopping_cart).performClick();
		ShoppingCar cart = started(mall, ShoppingCar.class);
		ListView list = (ListView) cart.findViewById(R.id.main_listView);
		TestSupport.waitFor("cart", () -> rows(list).contains("快充数据线") && rows(list).contains("手工牛肉干"));
		// The row text is passed as the failure message; (?s) lets .* cross line breaks, and each
		// shop name must be directly followed by its product on the next line.
		assertTrue(rows(list), rows(list).matches("(?s).*滨江水果铺\n手工牛肉干.*") && rows(list).matches("(?s).*萧山百货\n快充数据线.*"));
		// nothing chosen, then two shops: refused
		cart.findViewById(R.id.checkOut).performClick();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.all_check).performClick();
		assertEquals("2 件", text(cart, R.id.car_num));
		assertEquals("总额:￥57.90", text(cart, R.id.shopTotalPrice));
		cart.findViewById(R.id.checkOut).performClick();
		assertEquals("不支持多家商铺同时付款", ShadowToast.getTextOfLatestToast());
		// three cables
		row(list, "快充数据线").findViewById(R.id.shop_number).performClick();
		TestSupport.idle();
		tapRow((ListView) dialog(cart).findViewById(R.id.list), "3");
		dialog(cart).findViewById(R.id.bt_ok).performClick();
		// Worked totals: one cable plus the jerky is 57.90 and three cables plus the jerky is
		// 109.70, so two more cables cost 51.80, making a cable 25.90 and the jerky 32.00.
		TestSupport.waitFor("3 cables", () -> "总额:￥109.70".equals(text(cart, R.id.shopTotalPrice)));
		assertEquals(3, server.find("mallCart", "DetailPID", "P0007-2").get("Amount").getAsInt());
		// delete the beef jerky
		cart.findViewById(R.id.all_check).performClick();
		row(list, "手工牛肉干").findViewById(R.id.shop_check).performClick();
		cart.findViewById(R.id.delete).performClick();
		// The delete asks first; this button confirms it, and the server row must be gone as well
		// as the list row.
		cart.findViewById(R.id.ok).performClick();
		TestSupport.waitFor("deleted", () -> !rows(list).contains("手工牛肉干"));
		assertEquals(null, server.find("mallCart", "DetailPID", "P0004-2"));
		// one shop to the order screen; going back without an order keeps the cables in the cart
		row(list, "快充数据线").findViewById(R.id.shop_check).performClick();
		cart.findViewById(R.id.checkOut).performClick();
		ConfirmOrderActivity confirm = started(cart, ConfirmOrderActivity.class);
		TestSupport.waitFor("order screen", () -> screen(confirm).contains("快充数据线"));
		// The first ImageButton under the decor view is taken as the screen's back button, which
		// starts the cart again.
		first(confirm.getWindow().getDecorView(), ImageButton.class).performClick();
		ShoppingCar back = started(confirm, ShoppingCar.class);
		ListView again = (ListView) back.findViewById(R.id.main_listView);
		TestSupport.waitFor("cart again", () -> rows(again).contains("快充数据线"));
		// quiet lets any pending request finish, so the unchanged amount shows that leaving the
		// order screen wrote nothing.
		TestSupport.quiet();
		assertEquals(3, server.find("mallCart", "DetailPID", "P0007-2").get("Amount").getAsInt());
	}

	/**
	 * Pays one seeded cart item from the balance with another address, shopping credit, a coupon
	 * and a message, then buys a product at once, cancels the fast-payment gateway and pays the
	 * waiting order from the balance.
	 */
	@Test
	public void confirmOrderAndPayFromCartAndBuyNow() {
		// The key-fetching sign-in is needed because both purchases go through the pay password
		// dialog.
		loginWithKey();
		clearCart("M0001");
		// Seeds the cart row straight into the server table with an ID the test can look up after
		// the order removes it.
		JsonObject item = new JsonObject();
		item.addProperty("ID", "CT9001");
		item.addProperty("MemberID", "M0001");
		item.addProperty("DetailPID", "P0004-1");
		item.addProperty("Amount", 2);
		item.addProperty("EntryTime", "2025-01-01 10:00:00");
		server.table("mallCart").add(item);
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		// The balance before paying is kept so each payment can be checked as an exact
		// subtraction.
		BigDecimal balance = account.get("Credit").getAsBigDecimal();
		// from the cart: the other address, the shopping credit, the shop's coupon and a message
		ShoppingCar cart = Robolectric.buildActivity(ShoppingCar.class).setup().get();
		row((ListView) cart.findViewById(R.id.main_listView), "手工牛肉干").findViewById(R.id.shop_check).performClick();
		cart.findViewById(R.id.checkOut).performClick();
		ConfirmOrderActivity confirm = started(cart, ConfirmOrderActivity.class);
		TestSupport.waitFor("addresses and coupons", () -> screen(confirm).contains("公司")
				&& screen(confirm).contains("使用8.00元面值代金券支付"));
		byText(confirm, "公司").performClick();
		// The address's CheckBox sits inside the second child of the row that holds its label;
		// checking it makes that address the order's.
		first((View) ((ViewGroup) byText(confirm, "公司").getParent()).getChildAt(1), CheckBox.class).performClick();
		// Matched by prefix because the option's text goes on past the fixed words.
		byPrefix(confirm, "可使用4金购物积分").performClick();
		byText(confirm, "使用8.00元面值代金券支付").performClick();
		first(confirm.getWindow().getDecorView(), BuynerMessageView.class).setText("下午送");
		assertEquals("合计：¥ 57.00", byPrefix(confirm, "合计").getText().toString());
		byText(confirm, "√就买这些").performClick();
		// the pay password: five digits can't be confirmed, six pay from the balance
		TestSupport.waitFor("password", () -> confirm.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View pwd = dialog(confirm);
		first(pwd, EditText.class).setText("12345");
		// Five digits leave the confirm button disabled; six enable it and pay.
		assertFalse(byText(pwd, "确定").isEnabled());
		first(pwd, EditText.class).setText("123456");
		byText(pwd, "确定").performClick();
		PaySucessActivity done = started(confirm, PaySucessActivity.class);
		assertEquals("实付款: 57.00 元", text(done, R.id.orderMoney));
		JsonObject order = lastOrder();
		// After a balance payment the order row has Status 3 and carries the chosen address, the
		// coupon ID and the message.
		assertEquals("3", order.get("Status").getAsString());
		assertEquals("网商路699号", order.getAsJsonObject("Address").get("ConsigneeAddress").getAsString());
		assertEquals("MC0004", order.getAsJsonArray("Coupons").get(0).getAsString());
		assertEquals("下午送", order.get("BuyersMessage").getAsString());
		// BigDecimal equality also compares scale, and subtract keeps the larger scale of its
		// operands, so a two-decimal amount must be taken from a two-decimal balance.
		assertEquals(balance.subtract(new BigDecimal("57.00")), account.get("Credit").getAsBigDecimal());
		assertEquals(null, server.find("mallCart", "ID", "CT9001"));

		// buy now, taken home; fast payment is not paid, so the order waits and the balance pays it
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("pid", "P0008")).setup().get();
		TestSupport.waitFor("product", () -> screen(detail).contains("蓝牙耳机"));
		byText(detail, "立即购买").performClick();
		TestSupport.idle();
		tapRow((ListView) dialog(detail).findViewById(R.id.list), "白色");
		dialog(detail).findViewById(R.id.bt_ok).performClick();
		ConfirmOrderActivity buy = started(detail, ConfirmOrderActivity.class);
		TestSupport.waitFor("addresses", () -> screen(buy).contains("全部自己带回"));
		byText(buy, "全部自己带回").performClick();
		byText(buy, "√就买这些").performClick();
		TestSupport.waitFor("password", () -> buy.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		// The password dialog's pay-type row opens the method picker for a result.
		byPrefix(dialog(buy), "支付方式").performClick();
		SelectPayTypeActivity types = openForResult(buy, SelectPayTypeActivity.class);
		((ViewGroup) types.findViewById(R.id.groups)).getChildAt(4).performClick();
		returnResult(buy, types);
		ShadowActivity.IntentForResult gateway = waitForResult(buy, YJMainActivity.class);
		// A cancelled gateway result leaves the order in the table with Status 1 and ReceivingMode
		// 1, and the password dialog stays open for another method.
		shadowOf(buy).receiveResult(gateway.intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor("cancelled", () -> ShadowToast.showedToast("请选择别的支付方式支付"));
		JsonObject waiting = lastOrder();
		assertEquals("1", waiting.get("Status").getAsString());
		assertEquals("1", waiting.get("ReceivingMode").getAsString());
		first(dialog(buy), EditText.class).setText("123456");
		byText(dialog(buy), "确定").performClick();
		started(buy, PaySucessActivity.class);
		assertEquals("3", waiting.get("Status").getAsString());
		// Worked total: the two payments together took 186.00, so with 57.00 for the first, the
		// buy-now order cost 129.00.
		assertEquals(balance.subtract(new BigDecimal("186.00")), account.get("Credit").getAsBigDecimal());
	}

	/**
	 * Adds an address through each save check in turn, edits it into the default, then deletes it,
	 * checking server rows and the default tag in the list.
	 */
	@Test
	public void addressBookAddsEditsDefaultsAndDeletes() {
		TestSupport.login("13800000001", "abc123");
		AddressActivity book = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.allNotesListList);
		TestSupport.waitFor("addresses", () -> rows(list).contains("江南大道100号1幢101室"));
		// add, with the screen's checks first
		book.findViewById(R.id.addbtn).performClick();
		NewAddress add = openForResult(book, NewAddress.class);
		// Each save reports only the first failing check, so the fields are fixed one at a time:
		// empty address, then phone format, then postcode length.
		add.findViewById(R.id.head_address_add).performClick();
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addressName, "父母家");
		type(add, R.id.Name, "李四");
		type(add, R.id.Phone, "1390000");
		type(add, R.id.postcode, "3100");
		type(add, R.id.area, "浙江省杭州市西湖区");
		type(add, R.id.street, "文新街道");
		type(add, R.id.goodsAddress, "文一西路8号");
		add.findViewById(R.id.head_address_add).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(add, R.id.Phone, "13900000009");
		add.findViewById(R.id.head_address_add).performClick();
		assertEquals("邮编编码长度不足6位", ShadowToast.getTextOfLatestToast());
		type(add, R.id.postcode, "310012");
		add.findViewById(R.id.head_address_add).performClick();
		// The add screen finishes after a good save; only then is its result handed to the book,
		// which reloads the list.
		TestSupport.waitFor("added", add::isFinishing);
		returnResult(book, add);
		JsonObject saved = server.find("mallAddresses", "Address", "文一西路8号");
		assertEquals("李四", saved.get("ContactName").getAsString());
		assertTrue(rows(list).contains("文一西路8号"));
		// edit it into the default
		tapRow(list, "文一西路8号");
		AddressEditActivity edit = openForResult(book, AddressEditActivity.class);
		// Setting the name to an empty string clears it, so the editor's empty-name check fires.
		type(edit, R.id.Name1, "");
		edit.findViewById(R.id.edit).performClick();
		assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.Name1, "李四");
		type(edit, R.id.goodsAddress1, "文一西路9号");
		edit.findViewById(R.id.isdefault1).performClick();
		edit.findViewById(R.id.edit).performClick();
		TestSupport.waitFor("edited", edit::isFinishing);
		returnResult(book, edit);
		// saved is the same server row as before, so the edit must have updated it in place.
		assertEquals("文一西路9号", saved.get("Address").getAsString());
		assertEquals("1", saved.get("IsDefault").getAsString());
		// Making the new address default clears the flag on the previous default row.
		assertEquals("0", server.find("mallAddresses", "ID", "AD0001").get("IsDefault").getAsString());
		// The tag view shows only on the default row and is GONE on the others.
		assertEquals(View.VISIBLE, row(list, "文一西路9号").findViewById(R.id.item_address_tag).getVisibility());
		assertEquals(View.GONE, row(list, "江南大道100号1幢101室").findViewById(R.id.item_address_tag).getVisibility());
		// delete it; the first address is the default again
		tapRow(list, "文一西路9号");
		edit = openForResult(book, AddressEditActivity.class);
		edit.findViewById(R.id.del).performClick();
		TestSupport.waitFor("deleted", edit::isFinishing);
		returnResult(book, edit);
		assertFalse(rows(list).contains("文一西路9号"));
		assertEquals(null, server.find("mallAddresses", "Address", "文一西路9号"));
		assertEquals("1", server.find("mallAddresses", "ID", "AD0001").get("IsDefault").getAsString());
	}

	/**
	 * Clones orders so the list spans two pages, then walks the order tabs: page, cancel, pay from
	 * details, ask for a return, track, confirm receipt and delete a cancelled order.
	 */
	@Test
	public void myOrdersPageCancelPayReturnTrackReceiveAndDelete() {
		loginWithKey();
		// Eight clones of a finished order get Seq -1 to -8 and Status 5; one clone of another
		// order gets Seq 0 and Status 1 to be paid or cancelled.
		for (int i = 1; i <= 8; i++) {
			cloneOrder("SO10001", "SO0900" + i, -i, "5");
		}
		JsonObject unpaid = cloneOrder("SO10003", "SO09009", 0, "1");
		// An empty status and type 0 open the list on all orders of that type.
		ShoppingMyOrderActivity orders = Robolectric.buildActivity(ShoppingMyOrderActivity.class,
				new Intent().putExtra("status", "").putExtra("types", "0")).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.allNotesListList);
		// ten a page; load more adds the rest
		TestSupport.waitFor("page 1", () -> orderRows(list) == 10);
		// The expected full count comes from the server: this member's type 0 orders whose Status
		// is not -1, whatever the seeds hold.
		int total = 0;
		for (JsonElement e : server.table("mallOrders")) {
			JsonObject o = e.getAsJsonObject();
			total += o.get("MemberID").getAsString().equals("M0001") && o.get("Types").getAsString().equals("0")
					&& !o.get("Status").getAsString().equals("-1") ? 1 : 0;
		}
		// A final copy is needed because the lambda below cannot read the changing total.
		final int all = total;
		orders.onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> orderRows(list) == all);
		// to pay: cancel one, pay the other from its details
		orders.findViewById(R.id.tag_for_payment_text).performClick();
		TestSupport.waitFor("to pay", () -> orderRows(list) == 2 && rows(list).contains("手工牛肉干"));
		// The cancel button asks through an alert; its positive button confirms, and the cloned
		// order's Status becomes 6.
		row(list, "手工牛肉干").findViewById(R.id.state_1_esc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("cancelled", () -> orderRows(list) == 1);
		assertEquals("6", unpaid.get("Status").getAsString());
		tapRow(list, "蓝牙耳机");
		OrderDetailsActivity details = started(orders, OrderDetailsActivity.class);
		TestSupport.waitFor("details", () -> screen(details).contains("SO10004"));
		// Paying from the details starts the order screen, which shows the password dialog without
		// further taps.
		byText(details, "付款").performClick();
		ConfirmOrderActivity pay = started(details, ConfirmOrderActivity.class);
		TestSupport.waitFor("password", () -> pay.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		first(dialog(pay), EditText.class).setText("123456");
		byText(dialog(pay), "确定").performClick();
		started(pay, PaySucessActivity.class);
		assertEquals("3", server.find("mallOrders", "OrderID", "SO10004").get("Status").getAsString());
		// paid: ask to return one
		orders.findViewById(R.id.tag_send_goods_text).performClick();
		// The row is found by its quantity-and-price text; the return request sets that order's
		// Status to 8.
		row(list, "x1 ￥32.00").findViewById(R.id.state_0_refund_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("return", () -> "退货/退款，申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8", server.find("mallOrders", "OrderID", "SO10003").get("Status").getAsString());
		// sent: the logistics, then receipt
		orders.findViewById(R.id.tag_for_goods).performClick();
		row(list, "快充数据线").findViewById(R.id.state_3_logistics).performClick();
		// The logistics button opens a screen showing the carrier's name and the tracking number.
		ConfirmGoodsActivity track = started(orders, ConfirmGoodsActivity.class);
		assertTrue(screen(track).contains("顺丰速运") && screen(track).contains("SF1029384756"));
		row(list, "快充数据线").findViewById(R.id.state_3_ok).performClick();
		// Confirming receipt sets Status 5 on the server, and the row then leaves the tab.
		TestSupport.waitFor("received", () -> "5".equals(server.find("mallOrders", "OrderID", "SO10002").get("Status").getAsString()));
		TestSupport.waitFor("list", () -> !rows(list).contains("快充数据线"));
		// all, refreshed: the cancelled one is deleted
		orders.findViewById(R.id.tag_all_text).performClick();
		// The refresh reloads the all tab so the cancelled order is listed before its delete
		// button is used.
		orders.onHeaderRefresh(null);
		row(list, "已取消").findViewById(R.id.state_0_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("deleted", () -> "-1".equals(unpaid.get("Status").getAsString()));
		// The list must be non-empty, so the missing row is not explained by an empty reload.
		TestSupport.waitFor("list", () -> rows(list).length() > 0 && !rows(list).contains("已取消"));
	}

	/**
	 * Sets the balance, picks a red-stripe product and its 15-day plan, checks that the agreement
	 * is required, switches address, pays with the password and checks the order row and balance.
	 */
	@Test
	public void redStripePlanAgreementAddressOrderAndPay() {
		loginWithKey();
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		// Credit is written as a string, and the last assertion compares it as a string too.
		account.addProperty("Credit", "1000.00");
		RedStripeMainActivity red = Robolectric.buildActivity(RedStripeMainActivity.class).setup().get();
		ListView products = (ListView) red.findViewById(R.id.redstripe_list);
		TestSupport.waitFor("red products", () -> rows(products).contains("红条专享 空气净化器"));
		// The red-stripe list holds only its own products, not the ordinary mall's.
		assertFalse(rows(products).contains("蓝牙耳机"));
		tapRow(products, "红条专享 智能电饭煲");
		RedStripeShoppingProgramsActivity plan = started(red, RedStripeShoppingProgramsActivity.class);
		TestSupport.waitFor("plans and address", () -> screen(plan).contains("15 天") && screen(plan).contains("江南大道100号1幢101室"));
		byText(plan, "15 天").performClick();
		assertEquals("500.00元", text(plan, R.id.amounts_payable));
		// the agreement must be accepted
		plan.findViewById(R.id.bt_ok).performClick();
		assertEquals("请查看购物协议！", ShadowToast.getTextOfLatestToast());
		// another address
		plan.findViewById(R.id.add_lout).performClick();
		RedStripeAddressActivity pick = openForResult(plan, RedStripeAddressActivity.class);
		tapRow((ListView) pick.findViewById(R.id.list), "网商路699号");
		returnResult(plan, pick);
		// The address line ends with the picked address's street text.
		assertTrue(text(plan, R.id.address_tv).endsWith("网商路699号"));
		plan.findViewById(R.id.radioButton).performClick();
		plan.findViewById(R.id.bt_ok).performClick();
		TestSupport.waitFor("password", () -> plan.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		first(dialog(plan), EditText.class).setText("123456");
		byText(dialog(plan), "确定").performClick();
		PaySucessActivity done = started(plan, PaySucessActivity.class);
		assertEquals("实付款: 500.00 元", text(done, R.id.orderMoney));
		JsonObject order = lastOrder();
		// The order records the chosen plan's ID, Status 3 and the picked address.
		assertEquals("RP02", order.get("PlanID").getAsString());
		assertEquals("3", order.get("Status").getAsString());
		assertEquals("网商路699号", order.getAsJsonObject("Address").get("ConsigneeAddress").getAsString());
		// Worked balance: 1000.00 less the 500.00 payable is written back as the string 500.00,
		// two decimals included.
		assertEquals("500.00", account.get("Credit").getAsString());
	}

	/**
	 * With every address row removed, confirming a plan shows a toast asking for an address first.
	 */
	@Test
	public void aRedStripePlanWithoutAnAddressAsksForOne() {
		loginWithKey();
		// Removes from the front until the table is empty, so every member's addresses are gone.
		while (server.table("mallAddresses").size() > 0) {
			server.table("mallAddresses").remove(0);
		}
		RedStripeMainActivity red = Robolectric.buildActivity(RedStripeMainActivity.class).setup().get();
		ListView products = (ListView) red.findViewById(R.id.redstripe_list);
		TestSupport.waitFor("red products", () -> rows(products).contains("红条专享 智能电饭煲"));
		tapRow(products, "红条专享 智能电饭煲");
		RedStripeShoppingProgramsActivity plan = started(red, RedStripeShoppingProgramsActivity.class);
		TestSupport.waitFor("plans", () -> screen(plan).contains("15 天"));
		// quiet lets the address lookup finish, so the toast reflects an empty result rather than
		// a pending load.
		TestSupport.quiet();
		byText(plan, "15 天").performClick();
		plan.findViewById(R.id.radioButton).performClick();
		plan.findViewById(R.id.bt_ok).performClick();
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
	}

	// ---- how the app gets there ----

	/** Logs 13800000001 in and signs in for today's key, which encrypts the pay password. */
	static void loginWithKey() {
		// Tests that pay call this instead of plain login; waiting for the sign-in toast makes
		// sure the key is in place before a password dialog is reached.
		TestSupport.login("13800000001", "abc123");
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.systemsetting_signin).performClick();
		TestSupport.waitFor("签到成功", () -> ShadowToast.showedToast("签到成功!"));
	}

	/**
	 * Replaces the whole text, so an empty string clears the field.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fails with a cast or null error if the id is missing or is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * All visible text under the activity's decor view, as TestSupport renders it.
	 */
	static String screen(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	/** Opens the filter popup of the mall's tab and gives its content. */
	static View pop(ShoppingActivity mall, int tab) {
		// Each filter tab keeps its popup in its view tag; the tab is clicked only when the popup
		// is missing or hidden, and the tag is read again afterwards because the click may create
		// it.
		ViewGroup tabs = (ViewGroup) mall.findViewById(R.id.search_conditions);
		PopupWindow pop = (PopupWindow) tabs.getChildAt(tab).getTag();
		if (pop == null || !pop.isShowing()) {
			tabs.getChildAt(tab).performClick();
		}
		return ((PopupWindow) tabs.getChildAt(tab).getTag()).getContentView();
	}

	/** The view of the dialog fragment the activity shows. */
	static View dialog(FragmentActivity a) {
		// Only the fragment tagged dialog is used; callers wait for it first, since a missing
		// fragment or dialog would fail with a null error.
		android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		return d.getDialog().getWindow().getDecorView();
	}

	/** The visible view that shows exactly this text. */
	static TextView byText(Activity a, String text) {
		return byText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Fails the test with the whole subtree's text, so a miss shows what was on screen.
	 */
	static TextView byText(View root, String text) {
		TextView v = find(root, text, false);
		assertTrue("no " + text + " in\n" + TestSupport.screenText(root), v != null);
		return v;
	}

	/** The visible view whose text starts so. */
	static TextView byPrefix(Activity a, String text) {
		return byPrefix(a.getWindow().getDecorView(), text);
	}

	static TextView byPrefix(View root, String text) {
		TextView v = find(root, text, true);
		assertTrue("no " + text + " in\n" + TestSupport.screenText(root), v != null);
		return v;
	}

	/**
	 * Depth-first search in child order; an INVISIBLE or GONE view is skipped with all its
	 * children, and the first match wins.
	 */
	private static TextView find(View v, String text, boolean prefix) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (prefix ? ((TextView) v).getText().toString().startsWith(text)
				: ((TextView) v).getText().toString().equals(text))) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = find(((ViewGroup) v).getChildAt(i), text, prefix);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Relies on the order the fragment manager lists fragments in; an index past the end throws.
	 */
	static android.support.v4.app.Fragment fragment(FragmentActivity a, int index) {
		return a.getSupportFragmentManager().getFragments().get(index);
	}

	/** Waits until the list shows a row with the text, and taps it as a user would. */
	static void tapRow(ListView list, String text) {
		// The one-element array lets the waiting lambda record the row index it found.
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> (at[0] = rowOf(list, text)) >= 0);
		// The row is rendered fresh from the adapter, not taken from the screen; if the adapter
		// gave it its own click listener that is used, otherwise the list's item click runs with
		// the row's ID.
		View row = list.getAdapter().getView(at[0], null, list);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, at[0], list.getAdapter().getItemId(at[0]));
		}
		TestSupport.idle();
	}

	/** The texts of all the list's rows. */
	static String rows(ListView list) {
		// Row texts are joined with no separator, so a contains check can match across two rows; a
		// list without an adapter gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(TestSupport.screenText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The view of the list's row that shows the text. */
	static View row(ListView list, String text) {
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> (at[0] = rowOf(list, text)) >= 0);
		// The returned view is rendered fresh, so clicks on its children reach the listeners the
		// adapter set in getView.
		return list.getAdapter().getView(at[0], null, list);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = first(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Waits until a screen of this class starts (Robolectric hands started screens on newest first) and creates it. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Drains the starting activity's queue until an intent for this class turns up; intents
		// for other classes are dropped on the way.
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(cls.getName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		// The new activity is built from the very intent that was started, so its extras reach it.
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** The newest order on the server. */
	JsonObject lastOrder() {
		// Picks the row with the highest Seq; a strict comparison keeps the first of equal rows,
		// and an empty table gives null.
		JsonObject last = null;
		for (JsonElement e : server.table("mallOrders")) {
			if (last == null || e.getAsJsonObject().get("Seq").getAsInt() > last.get("Seq").getAsInt()) {
				last = e.getAsJsonObject();
			}
		}
		return last;
	}

	/** Waits for the screen of this class started for a result (Robolectric hands them on newest first). */
	static ShadowActivity.IntentForResult waitForResult(Activity from, Class<? extends Activity> cls) {
		// Same draining as started, over the for-result queue; non-matching entries are lost, and
		// the match is returned with its request data.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		TestSupport.waitFor(cls.getSimpleName(), () -> {
			while ((started[0] = shadowOf(from).getNextStartedActivityForResult()) != null) {
				if (started[0].intent.getComponent().getClassName().equals(cls.getName())) {
					return true;
				}
			}
			return false;
		});
		return started[0];
	}

	JsonObject cloneOrder(String from, String id, int seq, String status) {
		// deepCopy keeps the source order unchanged when the clone's ID, Seq and Status are
		// overwritten; the added object is returned so tests can watch the app change it.
		JsonObject o = server.find("mallOrders", "OrderID", from).deepCopy();
		o.addProperty("OrderID", id);
		o.addProperty("Seq", seq);
		o.addProperty("Status", status);
		server.table("mallOrders").add(o);
		return o;
	}

	/** The orders the list shows (without its header and footer). */
	static int orderRows(ListView list) {
		// The cast assumes the list has a header or footer; without one the adapter is not a
		// HeaderViewListAdapter and this throws.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	void clearCart(String memberID) {
		// Removing through the iterator lets all of the member's rows go in one pass without a
		// concurrent-modification error.
		Iterator<JsonElement> it = server.table("mallCart").iterator();
		while (it.hasNext()) {
			if (it.next().getAsJsonObject().get("MemberID").getAsString().equals(memberID)) {
				it.remove();
			}
		}
	}

	/** Taps the cart icon of the product's grid cell and puts the variant into the cart. */
	static void addFromGrid(ShoppingActivity mall, String product, String variant) {
		// Each row of the grid's list holds an array of ProductViewHolder in its tag, one per
		// cell, and each cell's cart icon is tagged with its Product, matched here by name.
		ListView grid = (ListView) fragment(mall, 0).getView().findViewById(R.id.allNotesListList);
		final ProductViewHolder[] cell = new ProductViewHolder[1];
		TestSupport.waitFor(product, () -> {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				Object tag = grid.getAdapter().getView(i, null, grid).getTag();
				for (int j = 0; tag instanceof ProductViewHolder[] && j < ((ProductViewHolder[]) tag).length; j++) {
					ProductViewHolder h = ((ProductViewHolder[]) tag)[j];
					if (h.cartIv.getTag() != null && ((Product) h.cartIv.getTag()).getpName().equals(product)) {
						cell[0] = h;
						return true;
					}
				}
			}
			return false;
		});
		cell[0].cartIv.performClick();
		// Waits for both the variant dialog and the wanted variant row, since the variants load
		// after the dialog appears.
		TestSupport.waitFor("variants", () -> mall.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& rowOf((ListView) dialog(mall).findViewById(R.id.list), variant) >= 0);
		tapRow((ListView) dialog(mall).findViewById(R.id.list), variant);
		dialog(mall).findViewById(R.id.bt_ok).performClick();
		TestSupport.waitFor("添加成功", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// Lets the work after the toast finish before the next add or screen.
		TestSupport.idle();
	}

	static int rowOf(ListView list, String text) {
		// -1 when there is no adapter or no row's text contains the text; otherwise the first row
		// that contains it.
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (TestSupport.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the screen the activity starts for a result and creates it. */
	static <T extends Activity> T openForResult(Activity from, Class<T> cls) {
		// Builds the activity from the intent the starting screen sent for a result, so its extras
		// and request are kept.
		return Robolectric.buildActivity(cls, waitForResult(from, cls).intent).setup().get();
	}

	/** Hands the result a screen set back to the one that started it. */
	static void returnResult(Activity from, Activity to) {
		// The started screen's own intent stands in for the request, and its result code and data
		// go back to the starter; idle runs the starter's handling before the test reads it.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		TestSupport.idle();
	}
}
