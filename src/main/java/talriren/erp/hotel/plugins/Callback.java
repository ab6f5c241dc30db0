package talriren.erp.hotel.plugins;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one call from the DCloud web view. The first argument is the JavaScript callback id, later
 * arguments are read by index, and every result goes back as a JSON object with code, message and
 * data: code 0 on success, and 1 or a given code on error.
 */
public class Callback {
  private IWebview _webview;
  private JSONArray _args;
  private String _callbackId;
  private boolean _keepCallback;

  public Callback(IWebview webview, JSONArray args, boolean keepCallback) {
    _webview = webview;
    _args = args;
    _keepCallback = keepCallback;
    // Index 0 holds the callback id; when it is missing, the id is an empty string.
    _callbackId = getString(0);
  }

  /**
   * Entries that are out of range or can't be read give an empty string instead of an exception;
   * getInt gives 0 in the same cases.
   */
  public String getString(int index) {
    try {
      return _args.getString(index);
    } catch (JSONException e) {
      return "";
    }
  }

  public int getInt(int index) {
    try {
      return _args.getInt(index);
    } catch (JSONException e) {
      return 0;
    }
  }

  public void success(Object data) {
    String payload = toJson(0, "", data);
    JSUtil.execCallback(_webview, _callbackId, payload, JSUtil.OK, _keepCallback);
  }

  public void success(String message, Object data) {
    String payload = toJson(0, message, data);
    JSUtil.execCallback(_webview, _callbackId, payload, JSUtil.OK, _keepCallback);
  }

  public void error(String message) {
    String payload = toJson(1, message, "");
    JSUtil.execCallback(_webview, _callbackId, payload, JSUtil.ERROR, _keepCallback);
  }

  public void error(int code, String message) {
    String payload = toJson(code, message, "");
    JSUtil.execCallback(_webview, _callbackId, payload, JSUtil.ERROR, _keepCallback);
  }

  /**
   * If a put fails, the payload sent back is an empty string, not JSON.
   */
  private String toJson(int code, String message, Object data) {
    JSONObject result = new JSONObject();
    try {
      result.put("code", code);
      result.put("message", message);
      result.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
    return result.toString();
  }
}
