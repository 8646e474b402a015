/*
 * Sends one GET to the server whitelist address through the passport request library. It strips
 * the response's safe prefix and parses the body with Gson into an AppWhiteListResponse. Request
 * failures and IO failures are both wrapped in FetchException, so callers handle one checked type
 * and tell them apart through getCause.
 */
package com.xiaomi.passport.appwhitelist;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.PassportRequestArguments;
import com.xiaomi.accountsdk.request.PassportRequestException;
import com.xiaomi.accountsdk.request.PassportSimpleRequest;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.io.IOException;

class AppWhiteListOnlineFetcher {

    private static final String URL = "https://account.xiaomi.com/appConf/getWhiteList"; // 访问白名单列表的地址


    static class FetchException extends Exception {

        public FetchException(Exception e) {
            super(e);
        }


    }

    /**
     * fetch the white list from the server
     *
     * @return the white list response
     * @throws FetchException
     */
    AppWhiteListResponse fetch() throws FetchException {
        try {
            PassportRequestArguments arguments = new PassportRequestArguments();
            arguments.setUrl(URL);
            String result = XMPassport.removeSafePrefixAndGetRealBody(new PassportSimpleRequest.GetAsString(arguments).execute());
            // A null body parses to null, which the fetcher manager's badResponse rejects.
            return new Gson().fromJson(result, AppWhiteListResponse.class);
        } catch (PassportRequestException e) {
            throw new FetchException(e);
        } catch (IOException e) {
            throw new FetchException(e);
        }
    }


}
