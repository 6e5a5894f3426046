package com.qq.e.comm.plugin.bridge;

import android.os.Handler;
import android.os.Looper;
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
  /**
   * Pages reach the bridge as the global object gdtBridge, the name InnerBrowserActivity registers
   * it under.
   */
  public static final String NAME = "gdtBridge";
  private final BridgeContext context;
  private final Map<String, CommandHandler> handlers = new HashMap<String, CommandHandler>();

  public JSBridge(WebView webView) {
    this.context = new BridgeContext(webView);
    // Only the progress command is registered; any other command name is logged and dropped.
    CommandHandler handler = ProgressCommand.getInstance();
    handlers.put(handler.getCommandName(), handler);
  }

  /** Called on the WebView's bridge thread; the command is handled on the main thread, where downloads report. */
  @JavascriptInterface
  public void postMessage(String json) {
    try {
      // A message that lacks a command string throws JSONException and is only logged.
      final BridgeMessage message = new BridgeMessage(json);
      final CommandHandler handler = handlers.get(message.getCommand());
      if (handler == null) {
        GDTLogger.e("Unknown bridge command: " + message.getCommand());
      }
      else {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            handler.handle(context, message);
          }
        });
      }
    }
    catch (JSONException e) {
      GDTLogger.w("Bad bridge message: " + json, e);
    }
  }
}
