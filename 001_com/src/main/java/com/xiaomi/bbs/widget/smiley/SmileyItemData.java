package com.xiaomi.bbs.widget.smiley;

/**
 * SMILEY item data structure
 */

public class SmileyItemData {
    public int mImageResId;                 // 如果是普通表情，存的是表情的资源id
    public Animemoji mAnimemoji;
    public String mText;                    // 如果是普通表情，存了表情的TEXT格式，用于输入文本框需要填充时

    /**
     * judge the item data is Animemoji type or not
     */
    public boolean isAnimemojiItem() {
        // An item is animated exactly when it holds an Animemoji; mImageResId and mText are then
        // not used.
        return mAnimemoji != null;
    }
}
