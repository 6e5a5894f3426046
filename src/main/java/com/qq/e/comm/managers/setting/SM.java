package com.qq.e.comm.managers.setting;

import org.json.JSONObject;

/** Settings per placement, as the host hands them in. */
public class SM {
  private final JSONObject placements;

  public SM(JSONObject placements) {
    this.placements = placements;
  }

  /** The placement's value for the key, or the default when the placement or key lacks it. */
  public int getIntegerForPlacement(String key, String posId, int defaultValue) {
    JSONObject placement = placements.optJSONObject(posId);
    // Example: {"p1": {"force_exp": 1}} gives 1 for force_exp on p1, and the default on p2.
    return (placement == null) ? defaultValue : placement.optInt(key, defaultValue);
  }
}
