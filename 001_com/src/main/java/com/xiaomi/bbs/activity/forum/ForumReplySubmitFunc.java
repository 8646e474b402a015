package com.xiaomi.bbs.activity.forum;

import java.util.ArrayList;

import rx.functions.Func1;

/**
 * RxJava function holding four texts; each call passes them with the emitted image list to
 * submitWithImages. The input must be an ArrayList or the cast throws ClassCastException.
 */
final class ForumReplySubmitFunc implements Func1 {
    private final ForumReplyActivity activity;
    private final String firstText;
    private final String secondText;
    private final String thirdText;
    private final String fourthText;

    private ForumReplySubmitFunc(ForumReplyActivity forumReplyActivity, String firstText, String secondText, String thirdText, String fourthText) {
        this.activity = forumReplyActivity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public static Func1 create(ForumReplyActivity forumReplyActivity, String firstText, String secondText, String thirdText, String fourthText) {
        return new ForumReplySubmitFunc(forumReplyActivity, firstText, secondText, thirdText, fourthText);
    }

    @Override
    public Object call(Object images) {
        return ForumReplyActivity.submitWithImages(this.activity, this.firstText, this.secondText, this.thirdText, this.fourthText, (ArrayList) images);
    }
}
