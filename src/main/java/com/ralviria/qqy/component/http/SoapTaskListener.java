/*
 * Receives a SoapTask outcome, along with that task's method flag and request id.
 */
package com.ralviria.qqy.component.http;

import org.json.JSONObject;

public interface SoapTaskListener {

	public abstract void onSuccess(JSONObject response, String method, int id);

	public abstract void onFailed(String response, String method, int id);

}
