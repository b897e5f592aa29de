/*
 * Stand-in for the China Mobile one-tap login SDK (a vendor jar that no registry serves): the
 * callback interface the app implements. See AuthnHelper.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

    void onGetTokenComplete(JSONObject jsonObject);
}
