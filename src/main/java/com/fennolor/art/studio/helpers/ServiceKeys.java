/*
 * Gives each service a key by decrypting a fixed string through CipherProvider on every call, with
 * nothing cached. Only three strings are decrypted, in getAdUnitKey, getApiKey and getSignKey. The
 * share, login, payment and map getters all return the same value as getAdUnitKey.
 */
package com.fennolor.art.studio.helpers;

import android.content.Context;

import com.fennolor.art.studio.security.CipherProvider;

public class ServiceKeys {

    public static String getAdUnitKey(Context context){
        return CipherProvider.getInstance().decrypt(context, "dVOAhysQAW61MoN2OV4fCxC/k2wf5rqoWcIUBdCAKx49zBHPmM3Q+meu5yzZmC4j");
    }

    public static String getApiKey(Context context){
        return CipherProvider.getInstance().decrypt(context, "dVOAhysQAW61MoN2OV4fC0h0z+7RFThUbe5qaxtsiQQ23hdLQiC83p0f7Mn4KC5B");
    }

    public static String getShareKey(Context context){
        return getAdUnitKey(context);
    }

    public static String getLoginKey(Context context){
        return getAdUnitKey(context);
    }

    public static String getPaymentKey(Context context){
        return getAdUnitKey(context);
    }

    public static String getMapKey(Context context){
        return getAdUnitKey(context);
    }

    public static String getSignKey(Context context){
        return CipherProvider.getInstance().decrypt(context, "dVOAhysQAW61MoN2OV4fCy9819AYFHWEK8668/SCdFEdU3euZAEJ5PTMSqMx8Zh3");
    }
}
