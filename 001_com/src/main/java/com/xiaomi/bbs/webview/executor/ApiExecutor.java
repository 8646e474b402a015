/*
 * Handles "invoke" events from a web page: each payload is JSON with an action name, a callback
 * name and optional data, and selects one of three sign-in network requests run on a background
 * task. The callback name is stored under the action name before the task starts and is removed
 * when its result is passed back through invokeJsCallback. One shared progress dialog covers
 * whichever request is running and is dismissed on completion or in destroy.
 */
package com.xiaomi.bbs.webview.executor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.QiandaoApiManager.BaseResult;
import com.xiaomi.bbs.model.SignData;
import com.xiaomi.bbs.model.SignResult;
import com.xiaomi.bbs.util.AsyncTaskUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Api的Executor
 */
public class ApiExecutor extends EventExecutor {
  private final String signAction = "sign";
  private final String remedyAction = "remedy";
  private final String signDataAction = "signData";

  private Gson gson = new Gson();

  /**
   * Keyed by action name, so a second request for the same action before the first finishes
   * replaces the stored callback name, and both results go to the newer one.
   */
  private Map<String, String> callbacks = new HashMap<String, String>();

  /**
   * Shared by all actions; every onPreExecute dismisses any dialog still showing before creating
   * its own, so at most one is visible.
   */
  private ProgressDialog progressDialog;

  public ApiExecutor(Fragment fragment, WebView webView) {
    super(fragment, webView);
  }

  @Override
  public String eventName() {
    return "invoke";
  }

  @Override
  public void exec(String data) {
    try {
      // Malformed JSON throws JSONException, which the catch below only prints, so no callback is
      // sent; a missing or unknown name matches no branch and nothing happens.
      final JSONObject jsonObject = new JSONObject(data);
      final String actionName = jsonObject.optString("name");
      String callbackName = jsonObject.optString("callback");

      if (TextUtils.equals(actionName, signAction)) {
        callbacks.put(actionName, callbackName);
        AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, BaseResult>() {
          @Override
          protected void onPreExecute() {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(mActivity, null, "正在签到...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

          }

          @Override
          protected BaseResult doInBackground(Void... params) {
            return QiandaoApiManager.newSign();
          }

          @Override
          protected void onPostExecute(BaseResult result) {
            // When isAvailable() is false this returns before dismissing the dialog or removing
            // the callback entry; destroy still dismisses the dialog.
            if (!isAvailable()) return;
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            // A null result or null data sends no callback at all. Otherwise the status argument
            // is "1" with the SignResult serialised by Gson, or "0" with the String message, or
            // "0" with an empty message for any other type.
            if (result != null && result.data != null) {
              if (result.data instanceof SignResult) {
                invokeJsCallback(callbacks.remove(actionName), actionName, "1", gson.toJson(result.data));
              } else if (result.data instanceof String) {
                invokeJsCallback(callbacks.remove(actionName), actionName, "0", (String) result.data);
              } else {
                invokeJsCallback(callbacks.remove(actionName), actionName, "0", "");
              }
            }
          }
        });
      } else if (TextUtils.equals(actionName, remedyAction)) {
        callbacks.put(actionName, callbackName);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if(dataJson == null) {
          return;
        }

        // A missing or non-numeric date falls back to -1, and the request is not sent.
        final long date = dataJson.optLong("date", -1);
        if(date == -1) {
          return;
        }

        AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, BaseResult>() {
          @Override
          protected void onPreExecute() {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(mActivity, null, "正在补签...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

          }

          @Override
          protected BaseResult doInBackground(Void... params) {
            return QiandaoApiManager.remedy(date);
          }

          @Override
          protected void onPostExecute(BaseResult result) {
            if (!isAvailable()) return;
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            if (result != null && result.data != null) {
              // String concatenation turns the Boolean into "true" or "false" for the page.
              if (result.data instanceof Boolean) {
                invokeJsCallback(callbacks.remove(actionName), actionName, result.data + "");
              } else {
                invokeJsCallback(callbacks.remove(actionName), actionName, "");
              }
            }
          }
        });
      } else if (TextUtils.equals(actionName, signDataAction)) {
        callbacks.put(actionName, callbackName);
        AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, BaseResult>() {
          @Override
          protected void onPreExecute() {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(mActivity, null, "正在补签...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

          }

          @Override
          protected BaseResult doInBackground(Void... params) {
            return QiandaoApiManager.getSignData();
          }

          @Override
          protected void onPostExecute(BaseResult result) {
            if (!isAvailable()) return;
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            if (result != null && result.data != null) {
              if (result.data instanceof SignData) {
                // Unlike sign, no status argument is passed: the page receives the SignData as
                // Gson JSON, or an empty message for any other data type.
                invokeJsCallback(callbacks.remove(actionName), actionName, gson.toJson(result.data));
              } else {
                invokeJsCallback(callbacks.remove(actionName), actionName, "");
              }
            }
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void destroy() {
    // Closes a dialog left open by a task that has not yet finished or that skipped its own
    // dismiss.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

}
