package com.norlavex.socialization.components;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;

/**
 * Server addresses of the SDK, taken from the settings.
 */
public class AGSSystem
{
    /**
     * The passport policy host ("host:port") of the EGLS_PASSPORT_POLICY_HOST setting. One server
     * serves every platform server number.
     */
    public static String getDefaultPassportPolicy(int platformServer)
    {
        return AppUtil.getAppMeta(EglsBase.gameActivity).getString("EGLS_PASSPORT_POLICY_HOST");
    }
}
