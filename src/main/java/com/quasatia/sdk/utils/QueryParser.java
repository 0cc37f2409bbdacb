/*
 * Maps each name=value pair after the first "?" to its UTF-8 URL-decoded value; no "?" yields an
 * empty map.
 */
package com.quasatia.sdk.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QueryParser {

	public static Map<String, String> parseQuery(String url) {
		Map<String, String> ret = new HashMap<String, String>();
		try {
			int s = url.indexOf("?");
			if(s<0){
				return ret;
			}
			String queryStr = url.substring(s+1);
			String[] pairs = queryStr.split("&");
			String[] kv;
			for (String p : pairs) {
				kv = p.split("=");
				// A pair lacking "=" throws here and ends parsing: "?a=1&b&c=2" yields only a=1.
				ret.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
