/*
 * Checks two helpers: the countdown text built from a battle's remaining time, and the mobile
 * number check.
 */
package com.norvavel.pkgame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvavel.pkgame.activity.PKQuanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void countdownShowsHoursAndMinutesUntilTheDeadline() {
		// A battle row turns its remaining time into a deadline, then into the countdown text.
		assertEquals("02:05", PKQuanActivity.comparetostrNum(PKQuanActivity.turnTime("2:05:30")));
		// A zero remaining time and a deadline already a minute past both must read 00:00, so an
		// elapsed deadline shows no sign.
		assertEquals("00:00", PKQuanActivity.comparetostrNum(PKQuanActivity.turnTime("0:00:00")));
		assertEquals("00:00", Tools.getCountDownTimeStringWithout(-60000));
	}

	@Test
	public void onlyMainlandMobileNumbersPass() {
		// Accepted are 11 digits starting 13 or 19; rejected are a 12 prefix, ten or twelve
		// digits, a letter, and empty input.
		assertTrue(ValidateUtil.checkMDN("13812345678"));
		assertTrue(ValidateUtil.checkMDN("19912345678"));
		assertFalse(ValidateUtil.checkMDN("12812345678"));
		assertFalse(ValidateUtil.checkMDN("1381234567"));
		assertFalse(ValidateUtil.checkMDN("138123456789"));
		assertFalse(ValidateUtil.checkMDN("1381234567a"));
		assertFalse(ValidateUtil.checkMDN(""));
	}
}
