/*
 * Drives end-to-end journeys through the P2P lending screens under Robolectric, against a stub
 * server whose tables give the expected values and record the effects. Most tests log in through
 * the union app, open the P2P MainActivity, then tap through tabs and screens. TestSupport.waitFor
 * polls until asynchronous loads show before the test asserts on both the screen and the server
 * rows. Static state is reset around each test: opened is recorded on entry and cleared in leave,
 * and MainController.apps is nulled in setUp. The row and rows helpers flatten a list row's screen
 * text with '|' separators, so rows can be compared as single strings.
 */
package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltalio.TestSupport;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.p2p.accont.AccountAllNotesListActivity;
import com.teltalio.p2p.accont.AccountCashActivity;
import com.teltalio.p2p.accont.AccountCashOrderActivity;
import com.teltalio.p2p.accont.AccountEditOneselfInformationActivity;
import com.teltalio.p2p.accont.AccountMyInvestActivity;
import com.teltalio.p2p.accont.AccountMypurseReceivedActivity;
import com.teltalio.p2p.accont.AccountMypurseRepaymentPlanActivity;
import com.teltalio.p2p.accont.AccountOneselfInformationActivity;
import com.teltalio.p2p.accont.AccountRepaymentOfLoanActivity;
import com.teltalio.p2p.accont.AccountSetPasswordChangeChangeVCActivity;
import com.teltalio.p2p.accont.AccountTopupActivity;
import com.teltalio.p2p.homepage.HomePagerViewPager;
import com.teltalio.p2p.invest.InvestFragment;
import com.teltalio.p2p.invest.ProductCertainBuyActivity;
import com.teltalio.p2p.invest.ProductDetailActivity;
import com.teltalio.p2p.invest.ProductImageActivity;
import com.teltalio.p2p.loan.FailedInfoActivity;
import com.teltalio.p2p.yjfastpayment.BindBankCardActivity;
import com.teltalio.p2p.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.p2p.yjfastpayment.YJPayOrder;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.address.PersonCenterActivity;
import com.teltalio.union.application.MainController;
import com.teltalio.yjfastpayment.SupportBankActivity;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the P2P lending part, each from the union app's login through its 理财 tab or personal centre. */
@RunWith(RobolectricTestRunner.class)
public class P2PJobsTest extends TestSupport.JobTest {
	/** The P2P part the test opened, if any. */
	private static MainActivity opened;

	/** Leaving the P2P part ends the home pager's auto-advance thread, as the home fragment's onDestroyView does. */
	@After
	public void leave() {
		// opened stays null when a test fails before entering, and the pager view is absent when
		// the home fragment is not in the layout; both cases skip the stop.
		View pager = opened == null ? null : opened.findViewById(R.id.homePagerViewPager);
		if (pager != null) {
			((HomePagerViewPager) pager).setLoopStop();
		}
		// The field is static, so clearing it keeps a later test that never enters from stopping
		// an old activity's pager.
		opened = null;
	}

	private StubServer server;

	@Before
	public void setUp() {
		// Tests read this server's tables for expected counts and balances, then check its rows
		// after each action.
		server = TestSupport.server();
		MainController.apps = null; // the tabs are worked out once a process
	}

	private static MainActivity enter() {
		// The default login. The tests that use it look up member P10001 on the server, and
		// lastSms is queried with this same phone.
		return enter("13800000001", "abc123");
	}

	/** Logs the member in and taps 理财: P2PApplication.start opens the P2P home. */
	private static MainActivity enter(String user, String password) {
		com.teltalio.union.ui.MainActivity union = TestSupport.login(user, password);
		union.findViewById(com.teltalio.union.yt.R.drawable.main_tab_financing).performClick();
		// The chained assignment records the P2P screen in opened, so leave can stop its pager
		// even if the test fails later.
		MainActivity p2p = opened = TestSupport.next(union, MainActivity.class);
		// Polls until the P2P part reports a logged-in member, so no tab is tapped before it does.
		TestSupport.waitFor("the P2P member", P2PApplication::isLogin);
		return p2p;
	}

	/** Taps a tab and lets its fragment show. */
	private static void tab(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets queued work run, so the tab's fragment views exist before the caller looks them up.
		TestSupport.idle();
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView in the activity's current layout, otherwise the cast or
		// getText fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void enterP2PHome() {
		MainActivity p2p = enter();
		// The expected label is the bid table's row count as a plain integer string, e.g. 37 rows
		// gives "37".
		String bids = String.valueOf(server.table("p2pBids").size());
		TestSupport.waitFor("site statistics", () -> bids.equals(text(p2p, R.id.tongji_history_num)));
		assertTrue(text(p2p, R.id.tongji_history_yuan).endsWith("万"));
		ViewPager pager = (ViewPager) p2p.findViewById(R.id.vp_homepagefragment);
		int first = pager.getCurrentItem();
		// Reaching first + 1 shows that the auto-advance loop is running; leave stops it
		// afterwards.
		TestSupport.waitFor("the pager to advance", () -> pager.getCurrentItem() == first + 1);
	}

	@Test
	public void browseProducts() {
		MainActivity p2p = enter();
		tab(p2p, R.id.p2pMainInvestButton);
		ListView list = (ListView) p2p.findViewById(R.id.investList);
		TestSupport.waitFor("普通标", () -> list.getCount() == 4);
		tab(p2p, R.id.accountMypurseInvestGreadButton);
		// The second tab lists 10 products on its first page; the footer load below must raise
		// that to 12.
		TestSupport.waitFor("优质标 page 1", () -> list.getCount() == 10);
		((InvestFragment) p2p.getSupportFragmentManager().findFragmentByTag("invest"))
				.onFooterLoad((AbPullToRefreshView) p2p.findViewById(R.id.investPullRefreshView));
		TestSupport.waitFor("优质标 page 2", () -> list.getCount() == 12);
		ProductDetailActivity detail = open(p2p, list, "L0001");
		assertTrue(text(detail, R.id.productTitil).contains("宝马3系车辆抵押借款"));
		GridView photos = (GridView) detail.findViewById(R.id.product_detail_image_gridview);
		// Five photos are summed up in 4 grid cells, and the fourth cell's text is the "共5张" total
		// label; the trailing '|' comes from row turning the last newline into a separator.
		assertEquals(4, photos.getCount());
		assertEquals("共5张|", row(photos, 3));
		photos.performItemClick(null, 1, 1);
		ProductImageActivity images = TestSupport.next(detail, ProductImageActivity.class);
		ViewPager pager = (ViewPager) images.findViewById(R.id.product_image_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Tapping cell 1 opens the viewer on page 1 of all 5 photos, not on the first.
		assertEquals(1, pager.getCurrentItem());
		tab(detail, R.id.productDetailBidNotesButton);
		ListView bids = (ListView) detail.findViewById(R.id.productDetailBidNotesList);
		TestSupport.waitFor("bid records", () -> bids.getCount() > 1);
		// The oldest bid sits in the last row, with a masked name and the amount grouped with two
		// decimals.
		assertTrue(row(bids, bids.getCount() - 1).startsWith("钱**|20,000.00元|"));
		tab(detail, R.id.productDetailBaseInformationButton);
		// The base-information tab loads after the switch, so the name is awaited before any field
		// is compared.
		TestSupport.waitFor("borrower", () -> text(detail, R.id.productDetailBaseInformationBaseInformationNameText).length() > 0);
		assertEquals("王**", text(detail, R.id.productDetailBaseInformationBaseInformationNameText));
		assertEquals("300000元", text(detail, R.id.productDetailBaseInformationBaseInformationTakeInText));
	}

	@Test
	public void bid() {
		JsonObject member = server.find("p2pMembers", "MemberID", "P10001");
		// Read before entering; after the bid the same object must show exactly 1000 less.
		BigDecimal before = member.get("Balance").getAsBigDecimal();
		MainActivity p2p = enter();
		tab(p2p, R.id.p2pMainInvestButton);
		ListView list = (ListView) p2p.findViewById(R.id.investList);
		TestSupport.waitFor("普通标", () -> list.getCount() > 0);
		ProductDetailActivity detail = open(p2p, list, "L0014");
		detail.findViewById(R.id.productBottomNowBuyButton).performClick();
		ProductCertainBuyActivity buy = TestSupport.next(detail, ProductCertainBuyActivity.class);
		TestSupport.waitFor("balance", () -> text(buy, R.id.productCertainBuyHaveMoneyText).length() > 0);
		// The expected text uses the same pattern as the screen, e.g. a balance of 12345.6 gives
		// "¥ 12,345.60".
		assertEquals("¥ " + new DecimalFormat("#,##0.00").format(before), text(buy, R.id.productCertainBuyHaveMoneyText));
		((EditText) buy.findViewById(R.id.productCertainBuyInvestMoneyText)).setText("1000");
		buy.findViewById(R.id.productCertainBuyCertainButton).performClick();
		// Without a pay password the tap is refused with a toast and the screen stays open.
		TestSupport.waitFor("refusal", () -> "请输入支付密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(buy.isFinishing());
		((EditText) buy.findViewById(R.id.productCertainBuyPayPasswordText)).setText("123456");
		buy.findViewById(R.id.productCertainBuyCertainButton).performClick();
		// The screen finishing is the only sign on the client side that the bid went through.
		TestSupport.waitFor("the bid", buy::isFinishing);
		// e.g. a balance of 5000.00 must fall to 4000.00.
		assertEquals(before.subtract(new BigDecimal("1000")), member.get("Balance").getAsBigDecimal());
		tab(detail, R.id.productDetailBidNotesButton);
		ListView bids = (ListView) detail.findViewById(R.id.productDetailBidNotesList);
		TestSupport.waitFor("bid records", () -> bids.getCount() > 1);
		// The new bid is expected at row 1 under the member's masked name, with "1,000.00元".
		assertTrue(row(bids, 1).startsWith("张**|1,000.00元|"));
	}

	@Test
	public void applyForLoan() throws Exception {
		MainActivity p2p = enter();
		tab(p2p, R.id.p2pMainLoanButton);
		p2p.findViewById(R.id.accountAutomaticPidSaveButton).performClick();
		// Saving before a scheme is chosen is refused with a toast.
		TestSupport.waitFor("refusal", () -> "请选择借款方案".equals(ShadowToast.getTextOfLatestToast()));
		p2p.findViewById(R.id.loanSchemeRefresh).performClick();
		// Schemes are only available after a refresh, which is signalled by this toast.
		TestSupport.waitFor("schemes", () -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
		p2p.findViewById(R.id.loanFragmentAppleFragmentWaySelectButton).performClick();
		pick("抵押标 6个月 月付等额本金 年利率11%");
		// The chosen scheme's 11% rate shows with two decimals.
		assertEquals("11.00%", text(p2p, R.id.annualRateText));
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentMoneyText)).setText("20000");
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentDescribeText)).setText("购车周转");
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentArticleNameText)).setText("大众");
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentCarXinhaoText)).setText("朗逸");
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentCarLichengText)).setText("30000");
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentBuyMoneyText)).setText("120000");
		p2p.findViewById(R.id.nian).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so 4 selects May. The field shows "2020-05", while the
		// server stores "2020-5", as checked further down.
		date.updateDate(2020, 4, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("2020-05", text(p2p, R.id.nian));
		// Records the photo count first, so exactly one new upload can be detected.
		int photos = server.table("p2pPhotos").size();
		GridView grid = (GridView) p2p.findViewById(R.id.loanFragmentAppleFragmentPhotoGridView);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		// The camera intent names in EXTRA_OUTPUT the file the app will read. The test writes a
		// 60×40 PNG there itself, then delivers RESULT_OK as the camera would.
		Intent camera = shadowOf(p2p).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(out.getPath()));
		// The result data is null; the app is expected to read the image from the output path.
		shadowOf(p2p).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.waitFor("the photo upload", () -> server.table("p2pPhotos").size() == photos + 1);
		// After one upload the photo grid shows 2 cells.
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) p2p.findViewById(R.id.loanFragmentAppleFragmentPasswordText)).setText("123456");
		p2p.findViewById(R.id.accountAutomaticPidSaveButton).performClick();
		TestSupport.waitFor("the application", () -> "借款申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.idle();
		ListView notes = (ListView) p2p.findViewById(R.id.loanFragmentNotesFragmentList);
		TestSupport.waitFor("loan records", () -> notes.getCount() > 0);
		// The new application is expected first in the records, marked as awaiting review, with an
		// amount of 20,000.00.
		assertTrue(row(notes, 0).startsWith("购车周转|待审核|借款金额 |20,000.00|"));
		// The newest loan row is the last in the table.
		JsonObject loan = server.table("p2pLoans").get(server.table("p2pLoans").size() - 1).getAsJsonObject();
		assertEquals("2020-5", loan.get("BuyDate").getAsString());
		assertEquals("大众", loan.get("Brand").getAsString());
		// Imgs must equal the file name of the photo row added by this upload, which sits at the
		// index equal to the count taken earlier.
		assertEquals(server.table("p2pPhotos").get(photos).getAsJsonObject().get("FileName"), loan.get("Imgs"));
		int rejected = 0;
		// Scans for the seeded loan L0017; if no row has that ID, the loop runs past the list and
		// the test fails there.
		while (!((ProductListEnity) notes.getItemAtPosition(rejected)).getLoanID().equals("L0017")) {
			rejected++;
		}
		notes.performItemClick(null, rejected, 0);
		FailedInfoActivity failed = TestSupport.next(p2p, FailedInfoActivity.class);
		TestSupport.waitFor("the reason", () -> text(failed, R.id.failedInfoReasonText).length() > 0);
		assertTrue(text(failed, R.id.failedInfoReasonText).startsWith("抵押物评估价值不足"));
	}

	@Test
	public void topUp() {
		JsonObject member = server.find("p2pMembers", "MemberID", "P10001");
		BigDecimal before = member.get("Balance").getAsBigDecimal();
		MainActivity p2p = enter();
		AccountTopupActivity topup = account(p2p, R.id.top_up, AccountTopupActivity.class);
		TestSupport.waitFor("the card", () -> text(topup, R.id.accountTopupBankName).length() > 0);
		topup.findViewById(R.id.accountTopupNextButton).performClick();
		// An empty amount is refused before any order screen opens.
		TestSupport.waitFor("refusal", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) topup.findViewById(R.id.accountTopupMoneyText)).setText("100");
		topup.findViewById(R.id.accountTopupNextButton).performClick();
		YJPayOrder order = TestSupport.next(topup, YJPayOrder.class);
		// The order screen repeats the amount with two decimals.
		assertEquals("100.00", text(order, R.id.money));
		((EditText) order.findViewById(R.id.verifyCode)).setText(lastSms("13800000001"));
		((EditText) order.findViewById(R.id.yj_payorderPasswordText)).setText("123456");
		// Set before the pay tap; the balance check below relies on the stub treating the order as
		// paid.
		StubServer.paid = true;
		order.findViewById(R.id.payOrder).performClick();
		TestSupport.waitFor("the payment", () -> text(order, R.id.payFinishInformation).length() > 0);
		assertEquals("订单成功", text(order, R.id.payFinishInformation));
		// A top-up of 100 must raise the balance by exactly 100.
		assertEquals(before.add(new BigDecimal("100")), member.get("Balance").getAsBigDecimal());
	}

	@Test
	public void withdraw() {
		JsonObject member = server.find("p2pMembers", "MemberID", "P10001");
		BigDecimal before = member.get("Balance").getAsBigDecimal();
		MainActivity p2p = enter();
		AccountCashActivity cash = account(p2p, R.id.accountMypurseScrollViewBottomCashButton, AccountCashActivity.class);
		TestSupport.waitFor("the card", () -> text(cash, R.id.accountCashBankName).length() > 0);
		((EditText) cash.findViewById(R.id.accountCashMoneyText)).setText("500");
		((EditText) cash.findViewById(R.id.accountCashPasswordText)).setText("654321");
		cash.findViewById(R.id.accountCashNextButton).performClick();
		// A wrong pay password is refused with a toast; the test then retries with the right one.
		TestSupport.waitFor("refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) cash.findViewById(R.id.accountCashPasswordText)).setText("123456");
		cash.findViewById(R.id.accountCashNextButton).performClick();
		AccountCashOrderActivity order = TestSupport.next(cash, AccountCashOrderActivity.class);
		assertEquals("¥ 500.00", text(order, R.id.accountCashOrderMoneyText));
		// The balance is already down by 500 when the order screen shows.
		assertEquals(before.subtract(new BigDecimal("500")), member.get("Balance").getAsBigDecimal());
		// The order is found by the number shown on screen, and its status must be "2".
		assertEquals("2", server.find("p2pOrders", "OrderId", text(order, R.id.accountCashOrderNumText)).get("Status").getAsString());
	}

	@Test
	public void bankCard() {
		// A second member, who enters P2P from the personal centre rather than through the tab.
		TestSupport.login("13800000002", "abc456");
		Activity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		// The entry may be missing or hidden until the centre has loaded, so both are polled.
		TestSupport.waitFor("the P2P entry", () -> centre.findViewById(com.teltalio.union.yt.R.id.p2p) != null
				&& centre.findViewById(com.teltalio.union.yt.R.id.p2p).isShown());
		centre.findViewById(com.teltalio.union.yt.R.id.p2p).performClick();
		MainActivity p2p = opened = TestSupport.next(centre, MainActivity.class);
		TestSupport.waitFor("the P2P member", P2PApplication::isLogin);
		tab(p2p, R.id.p2pMainAccountButton);
		p2p.findViewById(R.id.myBankCard).performClick();
		// Built through a controller from the started intent, so the list can later be paused and
		// resumed to reload it.
		ActivityController<BindBankCardActivity> list = Robolectric.buildActivity(BindBankCardActivity.class,
				shadowOf(p2p).getNextStartedActivity()).setup();
		ListView cards = (ListView) list.get().findViewById(R.id.bankCardList);
		TestSupport.waitFor("the cards", () -> cards.getCount() == 1);
		assertEquals("中国农业银行(尾号4568)|", row(cards, 0));
		// Unlike the other lists, here the row view itself is passed with the click.
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		YJBankCardInfoActivity info = TestSupport.next(list.get(), YJBankCardInfoActivity.class);
		TestSupport.waitFor("the card", () -> text(info, R.id.cardnumber).equals("6228480400001234568"));
		info.findViewById(R.id.tvHeaderRight).performClick();
		info.findViewById(R.id.bankName).performClick();
		SupportBankActivity banks = TestSupport.next(info, SupportBankActivity.class);
		ListView bankList = (ListView) banks.findViewById(R.id.list);
		TestSupport.waitFor("the banks", () -> bankList.getCount() > 0);
		int cmb = 0;
		// Scans for the bank by name; if it is missing, the loop runs past the list and the test
		// fails.
		while (!((Bank) bankList.getItemAtPosition(cmb)).getName().equals("招商银行")) {
			cmb++;
		}
		bankList.performItemClick(bankList.getAdapter().getView(cmb, null, bankList), cmb, cmb);
		// Robolectric does not pass results between activities, so the chooser's result intent is
		// handed to the card screen by hand.
		shadowOf(info).receiveResult(new Intent(info, SupportBankActivity.class), Activity.RESULT_OK,
				shadowOf(banks).getResultIntent());
		assertEquals("招商银行", text(info, R.id.bankName));
		((EditText) info.findViewById(R.id.cardnumber)).setText("6217001234567890");
		((EditText) info.findViewById(R.id.edit_password)).setText("654321");
		info.findViewById(R.id.next).performClick();
		// A 16-digit number is refused with a dialog, and the screen stays open.
		assertEquals("银行卡号不正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
		((EditText) info.findViewById(R.id.cardnumber)).setText("6217001234567890122");
		info.findViewById(R.id.next).performClick();
		// The 19-digit number is accepted, and the screen closes once the change is saved.
		TestSupport.waitFor("the change", info::isFinishing);
		JsonObject card = server.find("p2pCards", "MemberID", "P10002");
		// The server stores the chosen bank as code "CMB".
		assertEquals("CMB", card.get("BankCode").getAsString());
		assertEquals("6217001234567890122", card.get("BankCardNumber").getAsString());
		// Pausing and resuming reloads the list, which now shows the new card's last four digits.
		list.pause().resume();
		assertEquals("招商银行(尾号0122)|", row(cards, 0));
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Deleting takes both the row's delete button and the dialog's confirm; the server row
		// must be gone afterwards.
		TestSupport.waitFor("the delete", () -> cards.getCount() == 0);
		assertEquals(null, server.find("p2pCards", "MemberID", "P10002"));
	}

	@Test
	public void records() {
		MainActivity p2p = enter();
		AccountAllNotesListActivity trades = account(p2p, R.id.accountFragmentAllNotes, AccountAllNotesListActivity.class);
		ListView list = (ListView) trades.findViewById(R.id.allNotesListList);
		// Expected counts come from the member's orders: type "5" is counted as a top-up, and type
		// "5" with status "4" as a successful one.
		int orders = 0, topUps = 0, successful = 0;
		for (JsonElement e : server.table("p2pOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("MemberID").getAsString().equals("P10001")) {
				orders++;
				topUps += "5".equals(o.get("OrderType").getAsString()) ? 1 : 0;
				successful += "5".equals(o.get("OrderType").getAsString()) && "4".equals(o.get("Status").getAsString()) ? 1 : 0;
			}
		}
		// Two pages are loaded, so at most 20 orders are expected; e.g. 27 orders gives 20.
		int all = Math.min(orders, 20);
		// The adapter count is the data rows plus 2 extra views the list wraps around them, so a
		// first page of 10 shows as 12.
		TestSupport.waitFor("page 1", () -> list.getAdapter().getCount() == 10 + 2);
		trades.onFooterLoad(null);
		TestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == all + 2);
		trades.findViewById(R.id.allNotesListBottomSiftButton).performClick();
		pick("充值记录");
		// Filtered lists load only one page, so they are capped at 10.
		int allTopUps = Math.min(topUps, 10);
		TestSupport.waitFor("top-ups", () -> list.getAdapter().getCount() == allTopUps + 2);
		trades.findViewById(R.id.allNotesListBottomStateButton).performClick();
		pick("成功");
		int successfulTopUps = Math.min(successful, 10);
		TestSupport.waitFor("successful top-ups", () -> list.getAdapter().getCount() == successfulTopUps + 2);
		// Index 0 is the first extra view, so the data rows run from 1 to successfulTopUps.
		for (int i = 1; i <= successfulTopUps; i++) {
			assertTrue(row(list, i).startsWith("充值|") && row(list, i).contains("|成功|"));
		}

		AccountMypurseReceivedActivity flows = account(p2p, R.id.accountFragmentReceived, AccountMypurseReceivedActivity.class);
		ListView flowList = (ListView) flows.findViewById(R.id.accountMypurseItemizedList);
		int out = 0;
		for (JsonElement e : server.table("p2pFlows")) {
			out += e.getAsJsonObject().get("MemberID").getAsString().equals("P10001")
					&& e.getAsJsonObject().get("InOut").getAsString().equals("2") ? 1 : 0;
		}
		int outFlows = Math.min(out, 10);
		// Only outgoing flows, with InOut "2", are listed here, plus one extra view, capped at one
		// page of 10.
		TestSupport.waitFor("fund flow", () -> flowList.getAdapter().getCount() == outFlows + 1);
		assertTrue(rows(flowList).contains("提现|¥ 2,000.00|TX0001|"));

		AccountMyInvestActivity invest = account(p2p, R.id.accountFragmentMyInvest, AccountMyInvestActivity.class);
		ListView investList = (ListView) invest.findViewById(R.id.accountMypurseItemizedList);
		TestSupport.waitFor("投标中", () -> investList.getCount() > 0);
		assertTrue(rows(investList).contains("宝马3系车辆抵押借款|"));
		tab(invest, R.id.accountMypurseInvestWaitListButton);
		// Each of the three tabs replaces the list's contents, so every count is awaited before
		// its row is checked.
		TestSupport.waitFor("回款中", () -> investList.getCount() == 1);
		assertTrue(row(investList, 0).startsWith("商铺抵押经营借款|第2期|"));
		tab(invest, R.id.accountMypurseInvestDownListButton);
		TestSupport.waitFor("已结束", () -> investList.getCount() == 1);
		assertTrue(row(investList, 0).startsWith("奥迪A4L车辆抵押|第3期|"));
	}

	@Test
	public void repayLoan() {
		JsonObject member = server.find("p2pMembers", "MemberID", "P10001");
		BigDecimal before = member.get("Balance").getAsBigDecimal();
		MainActivity p2p = enter();
		AccountMypurseRepaymentPlanActivity plan = account(p2p, R.id.accountFragmentRepayment, AccountMypurseRepaymentPlanActivity.class);
		ListView terms = (ListView) plan.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentList);
		// Index 0 is an extra view, so more than 1 means at least one term has loaded.
		TestSupport.waitFor("the plan", () -> terms.getAdapter().getCount() > 1);
		assertTrue(row(terms, 1).startsWith("个人经营借款|第2期|"));
		// A fresh row view is built, so its repay button can be tapped directly.
		View first = terms.getAdapter().getView(1, null, terms);
		first.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyRepayButton).performClick();
		AccountRepaymentOfLoanActivity repay = TestSupport.next(plan, AccountRepaymentOfLoanActivity.class);
		EditText sum = (EditText) repay.findViewById(R.id.account_repay_body_repay_sum_text);
		// The screen fills in the amount due; it is kept so it can be restored after the refused
		// attempt.
		String due = sum.getText().toString();
		sum.setText("1");
		repay.findViewById(R.id.account_repay_ok).performClick();
		// An amount of 1 is below the sum due and is refused with a toast; String.valueOf guards
		// against a null toast.
		TestSupport.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("还款金额不足"));
		sum.setText(due);
		repay.findViewById(R.id.account_repay_ok).performClick();
		TestSupport.waitFor("the repayment", repay::isFinishing);
		// The due text may carry grouping commas, which are stripped first, e.g. "1,234.50"
		// becomes 1234.50.
		assertEquals(before.subtract(new BigDecimal(due.replace(",", ""))), member.get("Balance").getAsBigDecimal());
		tab(plan, R.id.accountMypurseRepaymentPlanFinishRepaymentListButton);
		ListView paid = (ListView) plan.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentList);
		TestSupport.waitFor("the repaid terms", () -> paid.getAdapter().getCount() > 1);
		assertTrue(row(paid, 1).startsWith("个人经营借款|") && row(paid, 1).contains("|第2期|"));
	}

	@Test
	public void personalInformationAndPayPassword() {
		JsonObject member = server.find("p2pMembers", "MemberID", "P10001");
		MainActivity p2p = enter();
		tab(p2p, R.id.p2pMainAccountButton);
		p2p.findViewById(R.id.accountInfo).performClick();
		// Built through a controller so it can be restarted later, which reloads the saved fields.
		ActivityController<AccountOneselfInformationActivity> info = Robolectric.buildActivity(
				AccountOneselfInformationActivity.class, shadowOf(p2p).getNextStartedActivity()).setup();
		TestSupport.waitFor("the information", () -> text(info.get(), R.id.accountOneselfInformationNameText).length() > 0);
		assertEquals("张三", text(info.get(), R.id.accountOneselfInformationNameText));
		info.get().findViewById(R.id.to).performClick();
		AccountEditOneselfInformationActivity edit = TestSupport.next(info.get(), AccountEditOneselfInformationActivity.class);
		assertEquals("餐饮", ((EditText) edit.findViewById(R.id.accountEditOneselfInformationIndustryText)).getText().toString());
		((EditText) edit.findViewById(R.id.accountEditOneselfInformationIndustryText)).setText("零售");
		edit.findViewById(R.id.accountEditOneselfInformationSaveButton).performClick();
		TestSupport.waitFor("the save", edit::isFinishing);
		assertEquals("零售", member.get("Industry").getAsString());
		// The restart cycle makes the screen fetch the information again and show the saved
		// industry.
		info.pause().stop().restart().resume();
		TestSupport.waitFor("the new information", () -> text(info.get(), R.id.accountOneselfInformationIndustryText).equals("零售"));

		AccountSetPasswordChangeChangeVCActivity password = account(p2p, R.id.accountSetAlterPassword,
				AccountSetPasswordChangeChangeVCActivity.class);
		password.findViewById(R.id.getMeeageToPhone).performClick();
		// The send button turns disabled once the code is requested and its countdown starts.
		TestSupport.waitFor("the SMS code", () -> !password.findViewById(R.id.getMeeageToPhone).isEnabled());
		((EditText) password.findViewById(R.id.accounySetPasswordChangeVCText)).setText(lastSms("13800000001"));
		((EditText) password.findViewById(R.id.accounySetPasswordChangeNewPasswordText)).setText("112233");
		((EditText) password.findViewById(R.id.accounySetPasswordChangeOldPasswordText)).setText("112234");
		password.findViewById(R.id.set_password_next).performClick();
		// The two password entries differ, so the screen refuses with a mismatch toast.
		TestSupport.waitFor("refusal", () -> "两次输入密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) password.findViewById(R.id.accounySetPasswordChangeOldPasswordText)).setText("112233");
		password.findViewById(R.id.set_password_next).performClick();
		TestSupport.waitFor("the change", password::isFinishing);
		// The server keeps only the MD5 digest of the pay password.
		assertEquals(StubServer.md5("112233"), member.get("PayPwd").getAsString());
		// the SMS countdown ticks on a Timer thread for a minute, also after the screen closes: stopped here, so that no
		// tick lands in the next test
		((java.util.Timer) ReflectionHelpers.getField(password, "timer")).cancel();
	}

	/** Opens an entry of the account tab. */
	private static <T extends Activity> T account(MainActivity p2p, int entry, Class<T> screen) {
		tab(p2p, R.id.p2pMainAccountButton);
		p2p.findViewById(entry).performClick();
		return TestSupport.next(p2p, screen);
	}

	/** The latest SMS code the server sent to the phone. */
	private String lastSms(String phone) {
		// Every matching row overwrites code, so the last one sent wins; null if the phone has
		// none.
		String code = null;
		for (JsonElement e : server.table("smsCodes")) {
			if (e.getAsJsonObject().get("Mobile").getAsString().equals(phone)) {
				code = e.getAsJsonObject().get("Code").getAsString();
			}
		}
		return code;
	}

	/** Taps the item with this label in the pop-up list that shows. */
	private static void pick(String label) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The pop-up's content is either the list itself or a layout holding allNotesPopList.
		ListView items = (ListView) (content instanceof ListView ? content : content.findViewById(R.id.allNotesPopList));
		for (int i = 0; i < items.getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			// Matches the trimmed label exactly and clicks the first match; AssertionError if no
			// row matches.
			if (TestSupport.screenText(item).trim().equals(label)) {
				items.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Taps the product's row in the list and returns its detail screen once its loan information shows. */
	private static ProductDetailActivity open(MainActivity p2p, ListView list, String loanID) {
		int pos = 0;
		// Scans the list for the loan ID; if it is missing, the loop runs past the list and fails.
		while (!((ProductListEnity) list.getItemAtPosition(pos)).getLoanID().equals(loanID)) {
			pos++;
		}
		list.performItemClick(null, pos, 0);
		ProductDetailActivity detail = TestSupport.next(p2p, ProductDetailActivity.class);
		// Waits for the title, so callers can read the detail fields straight away.
		TestSupport.waitFor("loan information", () -> text(detail, R.id.productTitil).length() > 0);
		return detail;
	}

	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row ends with a newline, so a check like contains can find any whole row's
			// text.
			sb.append(row(list, i)).append('\n');
		}
		return sb.toString();
	}

	private static String row(AdapterView<?> list, int i) {
		// Builds a fresh row view, with no recycled view, and turns its line breaks into '|', e.g.
		// "A\nB\n" becomes "A|B|".
		return TestSupport.screenText(list.getAdapter().getView(i, null, list)).replace('\n', '|');
	}
}
