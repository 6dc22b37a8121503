/*
 * Runs under Robolectric and expects the system-config call made through Api's singleton to return
 * an ApiResponse with flag 1 and JSONObject data whose Name field holds the expected union name.
 */
package com.teltalio.union.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltalio.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@Test
	public void joinCustomerReplyIsParsedIntoFlagAndData() throws Exception {
		TestSupport.server();
		Context ctx = RuntimeEnvironment.getApplication();
		ApiResponse r = Api.getInstance(ctx).getSystemConfig(ctx);
		assertEquals(1, r.flag);
		assertEquals("商圈联盟", ((JSONObject) r.data).optString("Name"));
	}
}
