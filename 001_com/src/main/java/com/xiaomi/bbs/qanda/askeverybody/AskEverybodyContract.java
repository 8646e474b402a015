/*
 * Pairs the question-list view with its presenter. The view receives the accumulated question list
 * and the tab header data, and the presenter is built around a single view passed on to
 * BBSBasePresenter.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import com.xiaomi.bbs.base.BBSBasePresenter;
import com.xiaomi.bbs.base.IBBSView;
import com.xiaomi.bbs.qanda.newtablayout.IndexTab;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;

import java.util.List;

/**
 * 规范tab“提问”页面的MVP结构
 */

public interface AskEverybodyContract{

    /**
     * 视图view-Model接口
     */
    interface MVPView extends IBBSView {

        void  setQAndAInfoList(List<QAndAInfoResult> answerTabList);

        void setAnswerTab(IndexTab answerTabResult);
    }

    /**
     * presenter层，链接view与Model的桥梁
     */
    abstract class MVPPresenter extends BBSBasePresenter<MVPView>{
        public MVPPresenter(MVPView view) {
            super(view);
        }
    }

}
