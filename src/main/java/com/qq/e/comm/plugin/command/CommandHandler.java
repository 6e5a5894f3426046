package com.qq.e.comm.plugin.command;

import com.qq.e.comm.plugin.bridge.BridgeContext;
import com.qq.e.comm.plugin.bridge.message.BridgeMessage;

/** Handles one command that a page sends through the bridge. */
public interface CommandHandler {
  void handle(BridgeContext context, BridgeMessage message);

  /**
   * A message's command field must equal this name to reach the handler.
   */
  String getCommandName();
}
