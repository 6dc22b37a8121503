package com.teltalio.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance a merchant row shows: the server's metres as whole kilometres. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Test
	public void distanceIsShownInWholeKilometres() {
		assertEquals("小于1", distance("499.87"));
		assertEquals("1.0", distance("1999.60"));
		assertEquals("133.0", distance("133690"));
		assertEquals("", distance(""));
		assertEquals("未知", distance("12km"));
	}

	private static String distance(String metres) {
		Customer c = new Customer();
		c.setDistance(metres);
		return c.getDistance();
	}
}
