/*
 * Provides an EditText whose images are UriImageSpan objects, each spanning a single
 * ATTACHMENT_PLACEHOLDER character. Every constructor registers a TextWatcher. It reports deleted
 * plain text or deleted drawable spans, and newly added image spans, to an
 * OnComposeActionListener, and it appends added spans to imageSpans. Images arrive through
 * appendImageSpan, insertUriImageSpan (at the cursor, padded with blank lines), or setSpanned,
 * which turns the ImageSpans of a Spanned into sized UriImageSpans or blanks them when their file
 * is missing. getImageTextLength counts each image as a caller-chosen length. The watcher is
 * removed on detach.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.PxUtil;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.business.feedback.detail.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComposeEditText extends EditText {
    private static final String LOG_TAG;
    /**
     * A one-character string that each image span covers.
     */
    public static final String ATTACHMENT_PLACEHOLDER = "\u009a";
    /**
     * Only grows, through the watcher, and is emptied only by clearImageSpan. Deleting an image
     * from the text leaves its entry in place.
     */
    private List<UriImageSpan> imageSpans = new ArrayList<UriImageSpan>();
    private TextWatcher textWatcher;
    private OnComposeActionListener actionListener;

    static {
        LOG_TAG = ComposeEditText.class.getSimpleName();
    }

    public ComposeEditText(Context context) {
        super(context);
        registerTextWatcher();
    }

    public ComposeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTextWatcher();
    }

    public ComposeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerTextWatcher();
    }

    private void registerTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count > after means characters are being removed; for example, a backspace gives
                // count 1 and after 0. Spans are looked up here because they are gone once the
                // edit is applied.
                if (count > after) {
                    DynamicDrawableSpan[] spans =
                            getText().getSpans(start, start + count, DynamicDrawableSpan.class);
                    if (actionListener != null) {
                        // Plain text is reported only when the removed range holds no drawable
                        // span. Otherwise the spans alone are reported and the removed text is
                        // not.
                        if (spans == null || spans.length == 0) {
                            actionListener.onTextRemoved(s.subSequence(start, start + count));
                        } else {
                            actionListener.onDrawableSpanRemoved(spans);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches only the newly inserted range, start to start+count. Appending a
                // placeholder that carries a UriImageSpan finds that span, while inserting "\n\n"
                // finds none.
                UriImageSpan[] spans =
                        getText().getSpans(start, start + count, UriImageSpan.class);
                if (spans != null && spans.length != 0) {
                    imageSpans.addAll(Arrays.asList(spans));
                    if (actionListener != null) {
                        actionListener.onDrawableSpanAdded(spans);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        addTextChangedListener(textWatcher);
    }

    public void appendImageSpan(Uri imageUri) {
        // Appends to the end of the text whatever the cursor position, without blank lines. The
        // append fires the watcher, which records the span.
        UriImageSpan uriImageSpan = new UriImageSpan(getContext(), imageUri);
        SpannableString ss = new SpannableString(ComposeEditText.ATTACHMENT_PLACEHOLDER);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed next to the placeholder from being pulled into
        // the span.
        ss.setSpan(uriImageSpan, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().append(ss);
    }

    public int getImageSpanCount() {
        // Counts spans added since the last clearImageSpan, including any since deleted.
        return imageSpans.size();
    }

    public void clearImageSpan() {
        imageSpans.clear();
    }

    public void insertUriImageSpan(Bitmap bitmap, Uri imageUri) {
        // Returns without any change for a null or recycled bitmap or a null URI.
        if (bitmap == null || bitmap.isRecycled() || imageUri == null) {
            return;
        }
        String placeHolder = ComposeEditText.ATTACHMENT_PLACEHOLDER;
        SpannableString ss = new SpannableString(placeHolder);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The drawable keeps the bitmap's full intrinsic size, so the caller has to size the
        // bitmap beforehand.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        UriImageSpan span = new UriImageSpan(drawable, imageUri.getPath());
        span.setUri(imageUri);
        ss.setSpan(span, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String text = getText().toString();
        String paragraphIndex = "\n\n";
        int pos = getSelectionStart();

        int offset = 0;
        // A leading "\n\n" is added only when at least two characters come before the cursor and
        // they are not already "\n\n".
        if (pos >= paragraphIndex.length()
                && !text.substring(pos - paragraphIndex.length(), pos).equals(paragraphIndex)) {
            getText().insert(pos, paragraphIndex);
            offset++;
        }
        getText().insert(pos + offset, ss);
        // A trailing "\n\n" always follows the placeholder.
        getText().insert(pos + offset + ss.length(), paragraphIndex);
    }

    public int getImageTextLength(int length) {
        Editable text = getEditableText();
        // Collects drawable spans across the whole text. Only the first span's range length is
        // used, and it is taken as the length of every span.
        DynamicDrawableSpan[] spans = text.getSpans(0, length(), DynamicDrawableSpan.class);
        int flen = 0;
        if (spans.length == 0) {
            flen = getLengthInBytes();
        } else {
            int end = text.getSpanEnd(spans[0]);
            int start = text.getSpanStart(spans[0]);
            int spenlen = end - start;
            int wlen = length - spenlen;
            int tlen = getLengthInBytes();
            // Each image counts as length in place of its placeholder characters, added on top of
            // the trimmed text length. For example, length 10, two one-character spans and 25
            // trimmed characters give 9 * 2 + 25 = 43.
            flen = wlen * spans.length + tlen;
        }
        return flen;
    }

    private int getLengthInBytes() {
        // Returns the char count of the trimmed text, not a byte count.
        String txt = getText().toString().trim();
        return txt.length();
    }

    public void setOnComposeActionListener(OnComposeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSpanned(Spanned spanned) {
        SpannableString ss = new SpannableString(spanned);
        ImageSpan[] spans = ss.getSpans(0, ss.length(), ImageSpan.class);
        // Positions are read from ss, which matches the text just set, and the edits below reuse
        // those positions for later spans.
        setText(ss);
        String text = getText().toString();
        for (ImageSpan span : spans) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            SpannableString replaceSS = new SpannableString(ComposeEditText.ATTACHMENT_PLACEHOLDER);
            // Turns a "file:/" source into a plain path, then URL-decodes it. For example,
            // "file:/sdcard/a%20b.jpg" becomes "/sdcard/a b.jpg".
            String imagePath = span.getSource().replace("file:/", "/");
            try {
                imagePath = URLDecoder.decode(imagePath, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            File file = new File(imagePath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode reads only the image dimensions and loads no pixels. Files
                // that give no size are skipped, and their span stays as it is.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    continue;
                }
                int maxWidth = PxUtil.getEditTextMaxWidth(this.getContext());
                int compressWidth = maxWidth / 2;
                // Images up to half of maxWidth are shown at half width, and wider ones at full
                // width. With maxWidth 1000, a 400x300 image shows at 500x375 and a 1200x900 image
                // at 1000x750.
                if (options.outWidth > (maxWidth / 2)) {
                    compressWidth = maxWidth;
                }
                int showHeight = options.outHeight * compressWidth / options.outWidth;
                options.inSampleSize =
                        ImageUtils.calculateInSampleSize(options, compressWidth, showHeight);
                options.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel and has no alpha channel, which halves memory
                // compared with ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap == null) {
                    continue;
                }
                if (bitmap.getWidth() > maxWidth) {
                    bitmap = ImageUtils.getScaleBitmap(bitmap, maxWidth);
                }
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                // The bounds set the display size whatever the bitmap's pixel size, so the
                // drawable is scaled when drawn.
                drawable.setBounds(0, 0, compressWidth, showHeight);
                UriImageSpan imgSpan = new UriImageSpan(drawable, span.getSource());
                Uri uri = UriUtil.buildFileUri(imagePath);
                imgSpan.setUri(uri);
                replaceSS.setSpan(imgSpan, replaceSS.length() - 1, replaceSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Replacing the range fires the watcher, which records the new UriImageSpan and
                // reports it as added. The old ImageSpan is then removed.
                getText().replace(start, end, replaceSS);
                getText().removeSpan(span);
            } else {
                UiUtil.showToast(getContext().getString(R.string.picture_has_been_deleted));
                // Deleting the range reports the old span through onDrawableSpanRemoved. Spaces of
                // the same count are inserted in its place so that later span positions from ss
                // stay valid.
                getText().delete(start, end);
                for (int i = start; i < end; i++) {
                    getText().insert(i, " ");
                }
                String paragraphIndex = "\n\n";
                // Uses the text captured before the edits. It matches only when two characters
                // follow the span.
                if (text.startsWith(paragraphIndex, end)) {
                    // Swaps the two newlines for two spaces, which keeps the text length
                    // unchanged.
                    getText().delete(end, end + paragraphIndex.length());
                    getText().insert(end, "  ");
                }
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching removes the watcher that the constructors added.
        removeTextChangedListener(textWatcher);
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks fired from the watcher. They receive removed plain text, removed drawable spans,
     * or the UriImageSpans found in newly inserted text.
     */
    public interface OnComposeActionListener {
        void onTextRemoved(CharSequence text);

        void onDrawableSpanRemoved(DynamicDrawableSpan[] spans);

        void onDrawableSpanAdded(DynamicDrawableSpan[] spans);
    }
}
