/*
 * Exposes page, event and report operations to the Cordova JavaScript layer. execute matches the
 * action name, reads the single string argument where one is needed, and forwards it to static
 * UbapAgent methods before signalling success with no payload. findReport instead reads stored
 * ReportData through ReportDataDao and returns the records as a JSON array.
 */
package com.zendetro.ubap;

import com.google.gson.Gson;
import com.zendetro.ubap.model.ReportData;
import com.zendetro.ubap.model.ReportDataDao;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @文件 UbapPlugin.java
 */
public class UbapPlugin extends CordovaPlugin {

    private ReportDataDao reportDataDao;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The DAO is built on the first execute call, when the cordova activity is available, and
        // reused afterwards.
        if (reportDataDao == null) reportDataDao = new ReportDataDao(cordova.getActivity());

        if ("enterPage".equals(action)) {
            // getString(0) throws JSONException when the argument is missing, and execute passes
            // it on to Cordova.
            String pageCode = data.getString(0);
            UbapAgent.enterPage(pageCode);
            callbackContext.success();
        } else if ("leavePage".equals(action)) {
            UbapAgent.leavePage();
            callbackContext.success();
        } else if ("startEvent".equals(action)) {
            String eventCode = data.getString(0);
            UbapAgent.startEvent(eventCode);
            callbackContext.success();
        } else if ("endEvent".equals(action)) {
            UbapAgent.endEvent();
            callbackContext.success();
        } else if ("triggerEvent".equals(action)) {
            String eventCode = data.getString(0);
            UbapAgent.triggerEvent(eventCode);
            callbackContext.success();
        } else if ("findReport".equals(action)) {
            List<ReportData> reports = reportDataDao.getAll(-1);
            JSONArray array = new JSONArray();
            Gson gson = new Gson();
            for (ReportData report : reports) {
                // Each report is serialised with Gson and re-parsed into an org.json JSONObject,
                // because CallbackContext.success takes org.json types.
                String jsonStr = gson.toJson(report);
                JSONObject json = new JSONObject(jsonStr);
                array.put(json);
            }
            callbackContext.success(array);
            return true;
        } else {
            // Returning false tells Cordova the action is unknown, so it reports an invalid-action
            // error to the JavaScript caller.
            return false;
        }
        return true;
    }
}
