package com.qq.e.comm.plugin.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qq.e.comm.plugin.bridge.message.BridgeMessage;
import com.qq.e.comm.plugin.command.CommandHandler;
import com.qq.e.comm.plugin.command.ProgressCommand;
import com.qq.e.comm.util.GDTLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** The object that a page calls: hands each message to the handler of the command that it names. */
public class JSBridge {
  public static final String NAME = "gdtBridge";
  private final BridgeContext context;
  private final Map<String, CommandHandler> handlers = new HashMap<String, CommandHandler>();

  public JSBridge(WebView webView) {
    this.context = new BridgeContext(webView);
    CommandHandler handler = ProgressCommand.getInstance();
    handlers.put(handler.getCommandName(), handler);
  }

  @JavascriptInterface
  public void postMessage(String json) {
    try {
      BridgeMessage message = new BridgeMessage(json);
      CommandHandler handler = handlers.get(message.getCommand());
      if (handler == null) {
        GDTLogger.e("Unknown bridge command: " + message.getCommand());
      }
      else {
        handler.handle(context, message);
      }
    }
    catch (JSONException e) {
      GDTLogger.w("Bad bridge message: " + json, e);
    }
  }
}
