package com.xiaomi.bbs.business.feedback.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;

import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.base.asynctask.NoProguard;
import android.text.TextUtils;
import com.xiaomi.bbs.business.feedback.utils.UriImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PostDraft implements Parcelable, NoProguard {
    public static final String PLACEHOLDER = "";
    public static final Creator<PostDraft> CREATOR = new Creator<PostDraft>() {
        @Override
        public PostDraft createFromParcel(Parcel parcel) {
            return new PostDraft(parcel);
        }

        @Override
        public PostDraft[] newArray(int i) {
            return new PostDraft[i];
        }
    };

    private String mSubject;
    private CharSequence mMessage;
    private ArrayList<String> mPictureOrders;

    /**
     * The read order must match writeToParcel: subject, then message, then picture orders.
     */
    protected PostDraft(Parcel parcel) {
        mSubject = parcel.readString();
        mMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        mPictureOrders = new ArrayList<>();
        parcel.readStringList(mPictureOrders);
    }

    public PostDraft(@Nullable String subject, @NonNull CharSequence message) {
        mSubject = subject;
        mMessage = message;
        mPictureOrders = new ArrayList<>();
    }

    public PostDraft() {
    }

    /**
     * Convert {@link PostDraft#mMessage} to literal content in which every span
     * is replaced by the formatted attachment at the same position.
     *
     * @param attachmentList the server given attachment response list.
     * @return formatted message
     */
    public String formatMessage(List<String> attachmentList) {
        // Each span is replaced by the attachment at the same index, so attachmentList must be in
        // span order, as returned by getSpans.
        String message;
        if (attachmentList == null || attachmentList.isEmpty()) {
            message = mMessage.toString();
        } else {
            StringBuilder builder = new StringBuilder(mMessage.toString());
            if (mMessage instanceof SpannableString) {
                SpannableString spannable = (SpannableString) mMessage;
                Object[] spanArray = spannable.getSpans(0, spannable.length(), Object.class);
                // On every level the spans keep the order getSpans returns, which is not sorted
                // by start position.
                if (spanArray != null) {
                    Arrays.sort(spanArray, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            // Spans are sorted by start offset so that deltaLength only ever moves
                            // forward through the text.
                            return spannable.getSpanStart(o1) - spannable.getSpanStart(o2);
                        }
                    });
                }

                // When the span count and attachment count differ, no span is replaced and the
                // plain text is returned.
                if (spanArray == null || spanArray.length != attachmentList.size()) {
                    return builder.toString();
                }

                int deltaLength = 0;
                if (spanArray.length != 0) {
                    int count = 0;
                    List<Object> orderedSpans = getSpans();
                    for (Object span : spanArray) {
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        int index = orderedSpans.indexOf(span);
                        String attachment = FormatUtil.formateAttachment(attachmentList.get(index >= 0 ? index : count));
                        if (attachment == null) {
                            attachment = PostDraft.PLACEHOLDER;
                        }
                        // deltaLength shifts the original span offsets by the growth from earlier
                        // replacements.
                        builder.delete(start + deltaLength, end + deltaLength);
                        builder.insert(start + deltaLength, attachment);
                        // delete one char at a time and insert one(attached one could be zero or nonzero char).
                        deltaLength += attachment.length() - (end - start);
                        ++count;
                    }
                }
            }
            message = builder.toString();
        }
        return message;
    }

    public List<Object> getSpans() {
        List<Object> objectList = new ArrayList<>();
        if (mMessage instanceof SpannableString) {
            SpannableString spannable = (SpannableString) mMessage;
            Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
            if (spans != null && spans.length > 0) {
                objectList = Arrays.asList(spans);
            }
        }
        // The spans are returned in picture-add order when it is known. formatMessage looks up
        // each span's attachment by its index in this list.
        return adjustOrderForPictureSpan(objectList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mSubject);
        // The return-value flag allows spans to release resources while being written.
        TextUtils.writeToParcel(mMessage, parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeStringList(mPictureOrders);
    }

    @Nullable
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setPictureOrders(ArrayList<String> pictureOrders) {
        mPictureOrders = pictureOrders;
    }

    public List<String> getPictureOrders() {
        return mPictureOrders;
    }

    /**
     * According to {@link PostDraft#mPictureOrders}, re-sort the given spans.
     * This respects the order while user adding images.
     *
     * @param spans the current spans of the message.
     * @return the re-sorted spans.
     */
    public List<Object> adjustOrderForPictureSpan(List<Object> spans) {
        // Only UriImageSpans whose URI matches a recorded path are kept. Other spans and unmatched
        // images are dropped unless nothing matches at all.
        List<Object> reSortSpan = spans;

        if (mPictureOrders != null) {
            reSortSpan = new ArrayList<>();
            int spanSize = spans.size();
            int pathSize = mPictureOrders.size();
            for (int i = 0; i < pathSize; i++) {
                String pathString = mPictureOrders.get(i);
                for (int j = 0; j < spanSize; j++) {
                    Object object = spans.get(j);
                    if (object instanceof UriImageSpan) {
                        String uriStr = ((UriImageSpan) object).getUri().toString();
                        // The URI is matched without regard to case, and only the first matching
                        // span is taken for each path.
                        if (uriStr.equalsIgnoreCase(pathString)) {
                            reSortSpan.add(object);
                            break;
                        }
                    }
                }
            }
            // nothing matched: keep the default span order.
            if (reSortSpan.isEmpty()) {
                reSortSpan = spans;
            }
        }
        return reSortSpan;
    }

    /**
     * This consider two {@link PostDraft} is equal by comparing subject and message.
     *
     * @param other : The object to compare this PostDraft against.
     * @return true, if compared fields all equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        }
        PostDraft compareDraft = (PostDraft) other;
        // mSubject or mMessage may be null, for example on a draft built with the no-argument
        // constructor or with a null subject.
        return (mSubject == null ? compareDraft.mSubject == null : mSubject.equals(compareDraft.mSubject))
                && (mMessage == null ? compareDraft.mMessage == null : mMessage.equals(compareDraft.mMessage));
    }

    @Override
    public int hashCode() {
        int result = mSubject != null ? mSubject.hashCode() : 0;
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        return result;
    }
}
