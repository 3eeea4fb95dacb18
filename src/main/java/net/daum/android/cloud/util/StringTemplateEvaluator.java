/*
 * Fills {#} placeholders in a template, taken from a string resource or given directly, and
 * returns the text with HTML markup converted to plain text.
 */
package net.daum.android.cloud.util;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

public class StringTemplateEvaluator {

	private String template = "";

	public StringTemplateEvaluator(int resourceId, View view) {
		template = view.getContext().getResources().getString(resourceId);
	}
	
	public StringTemplateEvaluator(String template) {
		this.template = template; 
	}

	/**
	 * Each value replaces the leftmost remaining {#}, and the field itself is overwritten, so a
	 * later call sees only the placeholders earlier calls left.
	 */
	public String putValue(Object... values) { 
		String templateEXPR = "\\{#\\}";

		for (Object value : values) {
			template = template.replaceFirst(templateEXPR, value.toString());
		}

		Spanned text = Html.fromHtml(template);
		return text.toString();
	}
}
