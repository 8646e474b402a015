/*
 * Parses one response into a status code and message, a page count, survey entries from
 * data.activity, CmsMainEntity items from data.thread and one banner from data.banner. The
 * constructor fills all of these, and each list keeps the order of its array.
 */
package com.xiaomi.bbs.model;

import com.xiaomi.bbs.model.PublicSurveyInfo.SurveyInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyCmsInfo {

    public ArrayList<SurveyInfo> mSurveyInfos;
    public ArrayList<CmsMainEntity> mCmsEntities;
    public CmsMainEntity banner;
    public int code;
    public String msg;
    public int pageCount;

    public SurveyCmsInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The lists are created for any non-null input, even one without "data", so they are
            // non-null afterward; a null input leaves them, the code, msg and banner unset.
            mSurveyInfos = new ArrayList<SurveyInfo>();
            mCmsEntities = new ArrayList<CmsMainEntity>();
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray activityArray = dataObject.optJSONArray("activity");
                pageCount = dataObject.optInt("pageCount");
                if (activityArray != null && activityArray.length() > 0) {
                    for (int index = 0; index < activityArray.length(); index++) {
                        // Each array element is handed to SurveyInfo as is, which can include null
                        // for an element that is not an object.
                        SurveyInfo surveyInfo = new SurveyInfo(activityArray.optJSONObject(index));
                        mSurveyInfos.add(surveyInfo);
                    }
                }
                JSONArray threadArray = dataObject.optJSONArray("thread");
                if (threadArray != null && threadArray.length() > 0) {
                    for (int index = 0; index < threadArray.length(); index++) {
                        CmsMainEntity cmsMainEntity = new CmsMainEntity(threadArray.optJSONObject(index));
                        mCmsEntities.add(cmsMainEntity);
                    }
                }
                JSONObject bannerObject = dataObject.optJSONObject("banner");
                // The banner is built even when "banner" is missing, by passing null to
                // CmsMainEntity.
                banner = new CmsMainEntity(bannerObject);
            }
        }
    }

    @Override
    public String toString() {
        // code, msg and pageCount are not printed.
        return "SurveyCmsInfo{" +
                ", banner=" + banner +
                ", mSurveyInfos=" + mSurveyInfos +
                ", mCmsEntities=" + mCmsEntities +
                '}';
    }
}
