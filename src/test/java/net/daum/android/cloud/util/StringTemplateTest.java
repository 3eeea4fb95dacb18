/*
 * Checks that StringTemplateEvaluator puts its arguments into the {#} slots in order, removes
 * markup tags, keeps slots that get no value and drops surplus values.
 */
package net.daum.android.cloud.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The {#} templates that fill the title bars, info bars and detail views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringTemplateTest {

	@Test
	public void fillsSlotsInOrderAndDropsMarkup() {
		StringTemplateEvaluator t = new StringTemplateEvaluator("<b>{#}</b> files, {#} folders");
		// The tags around the first slot vanish, so the values 3 and 1 give "3 files, 1 folders".
		assertEquals("3 files, 1 folders", t.putValue(3, 1));
	}

	@Test
	public void leavesUnfilledSlotsAndIgnoresExtraValues() {
		assertEquals("a {#}", new StringTemplateEvaluator("{#} {#}").putValue("a"));
		assertEquals("x", new StringTemplateEvaluator("{#}").putValue("x", "y"));
	}
}
