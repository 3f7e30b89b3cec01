/* Stand-in for xUtils 2's HttpRequest: the HTTP method the app sends with. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST exists; xUtils also defines GET.
		 */
		POST
	}
}
