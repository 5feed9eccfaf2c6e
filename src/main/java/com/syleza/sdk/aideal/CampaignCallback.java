/*
 * Callback interface that hands a JSON response object to its implementer.
 */
package com.syleza.sdk.aideal;

import org.json.JSONObject;

public interface CampaignCallback {
  void onResult(JSONObject response);
}
