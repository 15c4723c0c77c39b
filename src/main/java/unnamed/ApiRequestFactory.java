/*
 * Static helpers that build a CommonApiRequest or CommonApiJsonRequest for the given URL.
 */
package unnamed;

public class ApiRequestFactory {
    public static CommonApiRequest createCommonRequest(String url) {
        return new CommonApiRequest(url);
    }

    public static CommonApiJsonRequest createJsonRequest(String url) {
        return new CommonApiJsonRequest(url);
    }
}
