/*
 * Checks how three response-envelope parsers turn a raw body into flag, data and error fields.
 * UnionResponse treats a numeric flag of 1 as success and takes data from either "data" or "list".
 * MallResponse treats the string flag "0000" as success and keeps any other flag as errorCode.
 * PayResponse succeeds on msgCode "1001" or flag "0000", keeps the whole object as data and takes
 * its message from failInfo. Each parse runs on a fresh instance, and each class falls back to its
 * own fixed message when the body is not JSON.
 */
package com.teltalio.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltalio.model.response.Response.FLAG;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

	@Test
	public void unionEnvelope() {
		UnionResponse r = new UnionResponse();
		r.onParse("{\"flag\":1,\"errorMessage\":\"\",\"data\":{\"MemberID\":\"7\"}}");
		assertEquals(FLAG.SUCCESS, r.flag);
		assertEquals("7", ((JSONObject) r.data).optString("MemberID"));

		r = new UnionResponse();
		// With no "data" key, the array under "list" becomes data, so its length of 2 matches
		// "total".
		r.onParse("{\"flag\":1,\"total\":2,\"list\":[{},{}]}");
		assertEquals(2, ((JSONArray) r.data).length());

		r = new UnionResponse();
		r.onParse("{\"flag\":0,\"errorMessage\":\"密码错误\"}");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("密码错误", r.errorMessage);

		r = new UnionResponse();
		// An HTML error page is not JSON and must end as FAIL with this parser's own fixed text,
		// not an exception.
		r.onParse("<html>500</html>");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("服务器返回的数据错误!", r.errorMessage);
	}

	@Test
	public void mallEnvelope() {
		MallResponse r = new MallResponse();
		r.onParse("{\"flag\":\"0000\",\"data\":[{\"PID\":\"1\"}]}");
		assertEquals(FLAG.SUCCESS, r.flag);
		assertEquals(1, ((JSONArray) r.data).length());

		r = new MallResponse();
		r.onParse("{\"flag\":\"1002\",\"errorMessage\":\"库存不足\"}");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("1002", r.errorCode);
		assertEquals("库存不足", r.errorMessage);

		r = new MallResponse();
		// An empty body counts as malformed input, giving the same message as other non-JSON
		// bodies for this parser.
		r.onParse("");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("返回数据格式有误!", r.errorMessage);
	}

	@Test
	public void payEnvelope() {
		PayResponse r = new PayResponse();
		r.onParse("{\"msgCode\":\"1001\",\"flowid\":\"F1\",\"retLt\":[1]}");
		assertEquals(FLAG.SUCCESS, r.flag);
		assertEquals("F1", r.flowId);
		// Here data is the whole envelope, so fields such as "retLt" are read from the top-level
		// object.
		assertTrue(((JSONObject) r.data).has("retLt"));

		r = new PayResponse();
		r.onParse("{\"flag\":\"0000\"}");
		assertEquals(FLAG.SUCCESS, r.flag);

		r = new PayResponse();
		r.onParse("{\"msgCode\":\"9001\",\"failInfo\":\"请先签到\"}");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("9001", r.errorCode);
		// A failing msgCode is copied into both errorCode and mExceptionCode.
		assertEquals("9001", r.mExceptionCode);
		assertEquals("请先签到", r.errorMessage);

		r = new PayResponse();
		r.onParse("not json");
		assertEquals(FLAG.FAIL, r.flag);
		assertEquals("返回数据格式有误!", r.errorMessage);
	}
}
