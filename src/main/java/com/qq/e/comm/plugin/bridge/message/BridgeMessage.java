/*
 * Parses a page's bridge message. A missing command or malformed JSON throws JSONException, while
 * missing params leave getParams() null.
 */
package com.qq.e.comm.plugin.bridge.message;

import org.json.JSONException;
import org.json.JSONObject;

/** A page's command: {"command": "...", "params": {...}}. */
public class BridgeMessage {
  private final String command;
  private final JSONObject params;

  public BridgeMessage(String json) throws JSONException {
    JSONObject message = new JSONObject(json);
    this.command = message.getString("command");
    this.params = message.optJSONObject("params");
  }

  public String getCommand() {
    return command;
  }

  public JSONObject getParams() {
    return params;
  }
}
