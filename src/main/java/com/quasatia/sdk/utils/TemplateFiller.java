package com.quasatia.sdk.utils;

import java.util.Map;

public class TemplateFiller {

	/**
	 * Replaces each "#{key}". Key and value go through regex replaceAll, so regex characters in a
	 * key, or "$" and "\" in a value, are interpreted rather than copied.
	 */
	public static String fillNamedPlaceholders(String template, Map<String, String> params) 
	{
		for (String key : params.keySet()) {
			String val = params.get(key);
			template = template.replaceAll("\\#\\{" + key + "\\}", val);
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
			template = template.replaceAll("\\#\\{" + index + "\\}", val);	
			index++;
		}
		return template;
	}
	
}
