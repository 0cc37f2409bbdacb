package com.quasatia.sdk.utils;

import java.util.Map;
import java.util.regex.Matcher;

public class TemplateFiller {

	/**
	 * Replaces each "#{key}". The key goes through regex replaceAll, so regex characters in a
	 * key are interpreted rather than copied; the value is copied literally.
	 */
	public static String fillNamedPlaceholders(String template, Map<String, String> params) 
	{
		for (String key : params.keySet()) {
			String val = params.get(key);
			template = template.replaceAll("\\#\\{" + key + "\\}", Matcher.quoteReplacement(val));
		}
		return template;
	}
	
	/**
	 * Placeholders are numbered from 1. For example, "#{1} of #{2}" with "a", "b" gives "a of b".
	 */
	public static String fillIndexedPlaceholders(String template, String... params) 
	{
		int index = 1;
		for (String val : params) {
			template = template.replaceAll("\\#\\{" + index + "\\}", Matcher.quoteReplacement(val));	
			index++;
		}
		return template;
	}
	
}
