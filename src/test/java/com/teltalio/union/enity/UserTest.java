/*
 * Checks how User.onParseResponse reads a login reply: a null reply or one without MemberID gives
 * null, and a full reply fills the account, the promotion flag, the business-area info and the
 * sub-users. A sub-entry without MemberID is dropped, and a reply with no area or account fields
 * gives no area info.
 */
package com.teltalio.union.enity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	@Test
	public void loginReplyGivesUserAndBusinessAreaInfo() throws Exception {
		assertNull(User.onParseResponse(null));
		assertNull(User.onParseResponse(new JSONObject("{\"UserAccount\":\"13800000001\"}")));

		User u = User.onParseResponse(new JSONObject("{\"MemberID\":\"M1\",\"UserAccount\":\"13800000001\","
				+ "\"AccountID\":\"A1\",\"BusinessAreaID\":\"B1\",\"Credit\":\"5.5\",\"IsPromotion\":\"1\","
				+ "\"Subs\":[{\"MemberID\":\"M2\",\"BusinessAreaID\":\"B2\",\"AccountID\":\"A2\"},{\"Name\":\"no id\"}]}"));
		assertEquals("13800000001", u.getUserAccount());
		assertTrue(u.isPromotion());
		assertEquals("B1", u.getBAInfo().getBusinessAreaID());
		assertEquals("A1", u.getBAInfo().getAccountID());
		assertEquals("5.5", u.getBAInfo().getCredit());
		assertTrue(u.getBAInfo().isIsPromotion());
		assertEquals(1, u.getSubUsers().size());
		assertEquals("A2", u.getSubUsers().get(0).getBAInfo().getAccountID());

		// IsPromotion given as "false" reads as false, while "1" above reads as true.
		User noArea = User.onParseResponse(new JSONObject("{\"MemberID\":\"M3\",\"IsPromotion\":\"false\"}"));
		assertNull(noArea.getBAInfo());
		assertFalse(noArea.isPromotion());
	}
}
