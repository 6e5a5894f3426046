/*
 * Handles the "updateDownloadProgress" bridge command by reading a task id, progress and total
 * size from the message parameters and forwarding them to the download manager, through one shared
 * instance.
 */
package com.qq.e.comm.plugin.command;

import com.qq.e.comm.plugin.bridge.BridgeContext;
import com.qq.e.comm.plugin.bridge.message.BridgeMessage;
import com.qq.e.comm.plugin.appdownload.DownloadManager;
import org.json.JSONObject;

public final class ProgressCommand implements CommandHandler {

    private ProgressCommand() {
    }

    public static ProgressCommand getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public final void handle(BridgeContext context, BridgeMessage message) {
        JSONObject jsonObject = message.getParams();
        // A message without parameters is ignored, and the download manager is not called.
        if (jsonObject != null) {
            // optInt and optLong return 0 for a missing or non-numeric key, so absent fields are
            // forwarded as zero.
            int taskId = jsonObject.optInt("taskId");
            int progress = jsonObject.optInt("progress");
            long totalSize = jsonObject.optLong("totalSize");
            DownloadManager.getInstance().updateProgress(taskId, progress, totalSize);
        }
    }

    @Override
    public final String getCommandName() {
        return "updateDownloadProgress";
    }

    /**
     * The JVM creates the instance when this holder is first used by getInstance, and class
     * initialisation makes that creation thread-safe.
     */
    static final class SingletonHolder {
        static final ProgressCommand instance = new ProgressCommand();
    }
}
