/*
 * Helpers that build random UUID strings and join map entries into a query string.
 */
package drarotro.follow.unfollow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InstagramGenericUtil {

	/**
	 * With type false the dashes are stripped, leaving 32 hex digits instead of the 36-character
	 * dashed form.
	 */
	public static String generateUuid(boolean type) {

		String uuid = UUID.randomUUID().toString();
		if (!type) {
			uuid = uuid.replaceAll("-", "");
		}
		return uuid;
	}

	/**
	 * Joins entries in the map's iteration order; for example {a=1, b=2} becomes "a=1&b=2&", and
	 * then the trailing & is cut.
	 */
	public static String generateQueryParams(Map<String, String> params) {

		String finalResult = "";
		List<String> parameters = new ArrayList<String>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			parameters.add(key + "=" + value);
		}

		// A single entry is returned as it is, while an empty map makes get(0) throw
		// IndexOutOfBoundsException.
		if (parameters.size() < 2) {
			finalResult = parameters.get(0);
		} else {
			finalResult = "";
			for (String q : parameters) {
				finalResult += q + "&";
			}
			finalResult = finalResult.substring(0, finalResult.length() - 1);
		}

		return finalResult;
	}

}
