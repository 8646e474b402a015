/*
 * A side-effect step in the profile load that replaces the fetched city with the result of
 * Utils.Address.findCity, using area JSON read through the fragment's activity. Any failure,
 * including bad JSON, is logged and the city is set to an empty string; a null result passes
 * through untouched.
 */
package com.xiaomi.bbs.activity.user;

import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.Utils;

import org.json.JSONArray;

import rx.functions.Action1;

/**
 * 加载用户信息后解析城市名称
 */
final class UserInfoCallback implements Action1 {
    private final UserFragment fragment;

    private UserInfoCallback(UserFragment userFragment) {
        this.fragment = userFragment;
    }

    public static Action1 create(UserFragment userFragment) {
        return new UserInfoCallback(userFragment);
    }

    @Override
    public void call(Object obj) {
        // The raw Action1 receives an Object, so this cast assumes the stream emits
        // BbsUserInfoDetail.
        BbsUserInfoDetail bbsUserInfoDetail = (BbsUserInfoDetail) obj;
        if (bbsUserInfoDetail != null) {
            String areaContent = Utils.Address.getAreaContent(this.fragment.activity);
            try {
                bbsUserInfoDetail.city = Utils.Address.findCity(new JSONArray(areaContent), bbsUserInfoDetail.city);
            } catch (Exception e) {
                e.printStackTrace();
                bbsUserInfoDetail.city = "";
            }
        }
    }
}
