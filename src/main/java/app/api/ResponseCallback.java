/*
 * A single-method callback through which every ApiClient request reports its ApiResponse.
 */
package app.api;

public interface ResponseCallback {
    public void onResponse(ApiResponse response);
}
