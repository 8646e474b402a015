/*
 * Wraps a custom EditText in a FrameLayout and turns it into a rich-text mail editor whose
 * formatting lives as spans on the EditText's single Editable. setStyle and clearStyle change
 * spans over the current selection at once. For a collapsed cursor, they queue the style in one of
 * two pending maps, which onTextChanged applies to the next typed text and then empties.
 * beforeTextChanged and onTextChanged keep one placeholder op span per line and repair paragraph,
 * leading-margin and list spans on every edit; the mInnerInvoking flag makes the callback caused
 * by the editor's own append skip that work once. Content enters and leaves as HTML, and the HTML,
 * selection and focus survive state saving through MailEditorParcelable.
 */
package com.velberia.email.widget.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberia.email.widget.text.helper.ParaHelper;
import com.velberia.email.widget.text.internal.EditTextCustom;
import com.velberia.email.widget.text.maileditor.image.ImageUtils;
import com.velberia.email.widget.text.notifier.ChStyleNotifier;
import com.velberia.email.widget.text.notifier.INotifierRegistry;
import com.velberia.email.widget.text.notifier.NotifierRegistry;
import com.velberia.email.widget.text.notifier.ParStyleNotifier;
import com.velberia.email.widget.text.operatorspan.ListHelper;
import com.velberia.email.widget.text.operatorspan.ListItemPhOpSpan;
import com.velberia.email.widget.text.operatorspan.OpSpanBase;
import com.velberia.email.widget.text.operatorspan.ParPhOpSpan;
import com.velberia.email.widget.text.operatorspan.PhOpSpan;
import com.velberia.email.widget.text.span.FontColorSpan;
import com.velberia.email.widget.text.span.FontSizeSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanBuilder;
import com.velberia.email.widget.text.span.SpanHelper;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The constructor registers this view as the text watcher, selection listener, span listener and
 * editor action listener of its inner EditText, so every callback below runs on edits of the one
 * shared Editable.
 */
public class MailEditor extends FrameLayout implements IUndoable, IStyleable, TextWatcher, EditTextCustom.OnSelectionChangedListener,
        TextView.OnEditorActionListener, EditTextCustom.OnSpanChangedListener {
    private EditTextCustom mEditText;
    /**
     * Fetched once and kept: spans set on this object appear directly in the EditText, and all
     * helpers below operate on this same instance.
     */
    private Editable mEditable;
    /**
     * Map of styles that should be applied.
     */
    private Map<StyleType, Style> mShouldAppliedStyles = new LinkedHashMap<StyleType, Style>();
    /**
     * Map of styles that should be removed.
     */
    private Map<StyleType, Style> mShouldRemovedStyles = new LinkedHashMap<StyleType, Style>();

    /**
     * Built with this editor as argument; notifyState calls on it publish the current style state
     * to listeners registered through registerNotifierListener.
     */
    private INotifierRegistry mNotifierRegistry = new NotifierRegistry(this);
    /**
     * Set to true just before the editor appends a newline itself; the next onTextChanged clears
     * it and returns at once, and checkStandardSpans does nothing while it is set.
     */
    private boolean mInnerInvoking = false;
    /**
     * Standard span found at a line start before a text change. It is stored by
     * {@link #checkStandardSpans(int, Spannable)} together with its start and end point
     * ({@link #mStandardSpanPos}), and {@link #resetStandardSpans(Spannable)} uses these values
     * in {@link #onTextChanged(CharSequence, int, int, int)} to reset the span.<br/>
     * <b>CAUTIONS:</b> only keep one LeadingMarginSpan at the same time.
     */
    private LeadingMarginSpan.Standard mStandardSpan = null;

    /**
     * Index 0 holds the start and index 1 the end of mStandardSpan as they were before the text
     * change.
     */
    private int[] mStandardSpanPos = new int[2];
    private OnTextStyleChangedListener mTextStyleChangedListener;
    private OnTextInnerImageRemoveListener mOnTextInnerImageRemoveListener;

	/**
	 * Consulted only by insertImage(String, String), so it must be set before that method is
	 * called.
	 */
	private IImageSource mImageSource;

    public MailEditor(Context context, AttributeSet attr) {
        super(context, attr);
        // The inner EditText is built from the same attributes this view was inflated with, so
        // size, color and hint attributes reach the text field.
        mEditText = new EditTextCustom(context, attr);
        mEditable = mEditText.getEditableText();

        // Add a op span that represent normal paragraph.
        mEditable.setSpan(new ParPhOpSpan(mEditable), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Listeners are attached after the paragraph placeholder span is placed at 0, giving an
        // empty editor one placeholder to start from.
        mEditText.setSelectionChangedListener(this);
        mEditText.setOnSpanChangedListener(this);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        addView(mEditText);

        // Because this runs inside the constructor, an overriding registerNotifier runs before any
        // field initializers of a subclass.
        registerNotifier();

        // Class-level defaults for the span types are taken from this EditText's density, text
        // size, color and paint, after the EditText has read the layout attributes.
        FontSizeSpan.setDensity(context.getResources().getDisplayMetrics().density);
        FontSizeSpan.setDefaultFontSize(mEditText.getTextSize());
        FontColorSpan.setDefaultFontColor(mEditText.getCurrentTextColor());
        ListItemSpan.setPaint(mEditText.getPaint());
    }

    /**
     * NOTE: You must add the child.notifier class to {@link INotifierRegistry}, like this:
     *
     * <pre>
     * mNotifierRegistry.register(new ChStyleNotifier());
     * </pre>
     */
    protected void registerNotifier() {
        // Register character styles.
        mNotifierRegistry.register(new ChStyleNotifier());

        // Register paragraph styles.
        mNotifierRegistry.register(new ParStyleNotifier());

        // You can register more notifiers.
    }

    public SpannableStringBuilder getStructureDescription() {
        // Produces a readable dump of the span structure of the current text, for inspection only.
        return SpanHelper.debugGetStructureDescription(mEditable);
    }

    public StringBuilder stylsToString(Set<StyleType> fontStyles) {
        // Builds a label such as "(BOLD, UNDERLNE, ITALIC)"; a length above 1 means something
        // follows the opening parenthesis, so a separator is needed. For {FONT_UNDERLINE,
        // FONT_ITALIC} the result is "(UNDERLNE, ITALIC)", and an empty set gives "()".
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        if (fontStyles.contains(StyleType.FONT_BOLD)) {
            sb.append("BOLD");
        }
        if (fontStyles.contains(StyleType.FONT_UNDERLINE)) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append("UNDERLNE");
        }
        if (fontStyles.contains(StyleType.FONT_ITALIC)) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append("ITALIC");
        }
        sb.append(")");
        return sb;
    }

    /**
     * The Unicode object replacement character; insertImage uses it as the text under an image
     * with an empty description, and beforeTextChanged looks for it to detect image deletion.
     */
    public static final String INNER_PICTURES_SIGN = "\ufffc";

    /**
     * Called after setStyle or clearStyle has changed spans and notified the registry.
     */
    public interface OnTextStyleChangedListener {
        void afterTextStyleChanged();
    }

    public void setOnTextStyleChangedListener(OnTextStyleChangedListener listener) {
        mTextStyleChangedListener = listener;
    }

    /**
     * Called from beforeTextChanged when a deletion removes text containing INNER_PICTURES_SIGN;
     * it carries no position or count.
     */
    public interface OnTextInnerImageRemoveListener {
        void onInnerImageRemove();
    }

    public void setOnTextInnerImageChangedListener(OnTextInnerImageRemoveListener listener) {
        mOnTextInnerImageRemoveListener = listener;
    }

    public void test() {
        // Replaces all content with two paragraphs through the same path setHtml uses for real
        // content.
        setHtml("<p>123</p><p>456</p>");
    }

    public EditText innerGetEditText() {
        // Edits made through the returned EditText still reach this view's watcher callbacks,
        // since they share the Editable.
        return mEditText;
    }

    private Object[] getSpansByType(int start, int end, StyleType styleType) {
        // The span class alone can also match spans of other style types, so each span is checked
        // again with SpanBuilder.isTypeOf and only spans of styleType are returned.
        Class<?> classType = SpanBuilder.getSpanClassType(styleType);
        ArrayList<Object> results = new ArrayList<Object>();
        Object[] spans = mEditable.getSpans(start, end, classType);
        for (Object span : spans) {
            if (SpanBuilder.isTypeOf(span, styleType)) {
                results.add(span);
            }
        }
        return results.toArray();
    }

    private void removeEmptySpan(int pos, Class<?> clazz) {
        // Removes only zero-length spans of clazz that touch pos; spans with any extent are left
        // in place.
        Object[] spans = mEditable.getSpans(pos, pos, clazz);
        for (Object neighborSpan : spans) {
            if (mEditable.getSpanStart(neighborSpan) == mEditable.getSpanEnd(neighborSpan)) {
                mEditable.removeSpan(neighborSpan);
            }
        }
    }

    private SpanInterval getSpanInterval(Object span) {
        // Takes a snapshot of the span's current bounds; changing the returned interval does not
        // move the span.
        return new SpanInterval(mEditable.getSpanStart(span), mEditable.getSpanEnd(span));
    }

    /**
     * Substract the styles that in the section between start and end. Be careful, this method can
     * not handle every kind of situation. We can <b>suppose</b> every interval only has one style.
     */
    private void clearStyleBetween(StyleType styleType, int start, int end) {
        // Only spans whose style type equals styleType are split; other spans of the same class
        // are left as they are.
        Object[] spans = mEditable.getSpans(start, end, SpanBuilder.getSpanClassType(styleType));
        for (Object span : spans) {
            if (styleType.equals(SpanBuilder.getStyle(span).getType())) {
                clearStyleBetween(span, start, end);
            }
        }
    }

    private void clearStyleBetween(Object span, int start, int end) {
        // The span is cut into the parts SpanIntervalHelper.substract leaves outside start..end,
        // and each part gets a fresh span of the same style.
        SpanInterval selectionInterval = new SpanInterval(start, end);
        SpanInterval spanInterval = getSpanInterval(span);

        SpanInterval[] resultIntervals = SpanIntervalHelper
                .substract(spanInterval, selectionInterval);

        Style style = SpanBuilder.getStyle(span);
        // The old span is removed before the pieces are set so that no span of the old extent
        // overlaps them.
        mEditable.removeSpan(span);
        // First remove the span, then append the result spans.
        for (SpanInterval interval : resultIntervals) {
            // EXCLUSIVE_INCLUSIVE lets text typed at the end of a piece extend it, while text
            // typed at its start stays outside.
            mEditable.setSpan(SpanBuilder.build(style), interval.start, interval.end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

    }

    private void installListPhOpSpan(int start, int end, ListType listType) {
        // On an empty text both placeholder kinds at 0 are removed and replaced by one list item
        // placeholder, so the next typed line starts as a list item.
        if (mEditable.length() == 0) {
            // Clear
            SpanHelper.removeSpans(mEditable, 0, 0, ParPhOpSpan.class);
            SpanHelper.removeSpans(mEditable, 0, 0, ListItemPhOpSpan.class);

            // Install span
            ListItemPhOpSpan liPhOpSpan = new ListItemPhOpSpan(mEditable, listType);
            mEditable.setSpan(liPhOpSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            if (end == mEditable.length()) {
                // When the selection reaches the end of the text, a newline is appended first so
                // the last line ends in one; mInnerInvoking makes onTextChanged skip this append.
                // For "ab" selected 0..2, the text becomes "ab\n" and the list is applied over
                // 0..3.
                mInnerInvoking = true;
                mEditable.append('\n');
                // Puts the selection back on start..end so it covers the original text and not the
                // appended newline.
                mEditText.setSelection(start, end);
                // Should apply list from start to end + 1, because editable changed.
                ListHelper.applyList(mEditable, start, end + 1, listType);
            } else {
                ListHelper.applyList(mEditable, start, end, listType);
            }
            // Should have a merge here.
            ListHelper.mergeAnceps(mEditable, start, true);
        }
    }

    /**
     * Register an callback to be invoked when the input. see
     * {@link EditText#addTextChangedListener(TextWatcher)}.
     * For the list updating if any text update occurred.<p>
     * @param textWatcher
     * 	The text watcher to attach on your content.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
    	// The added watcher runs alongside this view's own watcher on the same Editable.
    	mEditText.addTextChangedListener(textWatcher);
    }

    public void removeTextChangedListener(TextWatcher textWatcher) {
    	mEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * Register an notifier listener, which will be called when selection index changed.
     *
     * @param listener Notifier listener, should only include the method with the following
     *            description:
     *
     * <pre>
     * &#064;Subscribe
     * public void onEditorNotify(RichTextStyleFragmentNotifier notifier) {
     *
     * }
     * </pre>
     */
    public void registerNotifierListener(Object listener) {
        // The listener is registered on the registry's event bus, so its subscriber method
        // receives the states published by notifyState.
        mNotifierRegistry.getEventBus().register(listener);
    }

    public IImageSource getImageSource() {
		return mImageSource;
	}

	public void setImageSource(IImageSource imageSource) {
		this.mImageSource = imageSource;
	}

    /**
     * Insert an image in current cursor place, and insert the text too<br/>
     */
    public void insertImage(Bitmap bitmap, String desc) {
    	// Using the context's resources lets the drawable scale the bitmap for the screen density.
    	BitmapDrawable drawable = new BitmapDrawable(
    			getContext().getResources(), bitmap);
    	insertImage(drawable, desc);
    }

    public void appendQuote(String html) {
        Editable eb = mEditText.getEditableText();
        // Parsed with the framework Html parser rather than SpannedHtmlParser, with images loaded
        // through imageGetter, and appended after all current text.
        eb.append(Html.fromHtml(html, this.imageGetter, null));
    }

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // Any exception while loading the image is printed and null is returned, so one bad source
        // does not stop the rest of the HTML from being parsed.
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                drawable = ImageUtils.getDrawable(getContext(), source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };
    /**
     * Insert an image in current cursor place, and insert the text too<br/>
     */
    public void insertImage(Drawable drawable, String desc) {
        // desc must not be null; an empty one is replaced by INNER_PICTURES_SIGN so the image span
        // has at least one character to cover.
        if (desc.length() == 0) {
            desc = INNER_PICTURES_SIGN;
        }
        // The selection ends are ordered because a selection made backwards has start greater than
        // end.
        int selStart = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        int selEnd = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());

        // The selected text is replaced by desc and the image span covers exactly those
        // characters; for a selection 3..5 and a one-character desc the span is 3..4.
        // EXCLUSIVE_EXCLUSIVE keeps text typed beside it out of the image.
        mEditable.replace(selStart, selEnd, desc);
        ImageSpan imgSpan = new ImageSpan(drawable);
        mEditable.setSpan(imgSpan, selStart, desc.length() + selStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void insertImage(String url, String desc) {
    	// The drawable comes from mImageSource, so setImageSource must have been called first.
    	insertImage(mImageSource.getDrawable(url), desc);
    }

    /**
     * Set the html string on the EditText. The existing content and its spans are removed first.
     *
     * @param html String HTML string.
     */
    public void setHtml(String html) {
        // Remove
        StyleSpan[] styleSpans = mEditable.getSpans(0, mEditable.length(), StyleSpan.class);
        // Bold/italic, underline, leading-margin and all op spans, including the paragraph
        // placeholders, are removed before the text itself is cleared.
        for (StyleSpan span : styleSpans) {
            mEditable.removeSpan(span);
        }
        UnderlineSpan[] underlineSpans = mEditable.getSpans(0, mEditable.length(),
                UnderlineSpan.class);
        for (UnderlineSpan span : underlineSpans) {
            mEditable.removeSpan(span);
        }
        LeadingMarginSpan[] leadingMarginSpans = mEditable.getSpans(0, mEditable.length(),
                LeadingMarginSpan.class);
        for (LeadingMarginSpan span : leadingMarginSpans) {
            mEditable.removeSpan(span);
        }
        OpSpanBase[] opSpans = mEditable.getSpans(0, mEditable.length(),
                OpSpanBase.class);
        for (OpSpanBase span : opSpans) {
            mEditable.removeSpan(span);
        }
        // Set
        InputFilter[] filters = mEditable.getFilters();
		// Input filters are taken off while the new content goes in, so a filter such as a length
		// limit cannot cut the parsed HTML, and are put back afterwards.
		mEditable.setFilters(new InputFilter[0]);
		// Clearing non-empty text runs onTextChanged with before greater than 0 on an empty
		// Editable, which puts a new paragraph placeholder at 0 before the parsed content is
		// appended.
		mEditable.clear();
		// The append runs onTextChanged normally, since mInnerInvoking is not set, so the new text
		// gets its line and list spans repaired there.
		mEditable.append(SpannedHtmlParser.fromHtml(html, imageGetter, null));
		mEditable.setFilters(filters);
    }

    public void setHint(int rId) {
    	mEditText.setHint(rId);
    }

    public void setHint(CharSequence hint) {
    	mEditText.setHint(hint);
    }

    /**
     * Get the start index of selection.
     */
    public int getSelectionStart() {
        return mEditText.getSelectionStart();
    }

    /**
     * Get the end index of selection.
     */
    public int getSelectionEnd() {
        return mEditText.getSelectionEnd();
    }

    public void setSelection(int start, int stop) {
    	// Both ends are clamped to 0..length and stop is never below start: with length 5,
    	// setSelection(-2, 9) selects 0..5 and setSelection(4, 2) selects 4..4.
    	int length = mEditText.length();

    	start = Math.min(Math.max(start, 0), length);
    	stop = Math.max(Math.min(Math.max(stop, 0), length), start);

    	mEditText.setSelection(start, stop);
    }

    public void setSelection(int index) {
    	// This overload does no clamping, so an index outside the text throws as it would on the
    	// EditText.
    	mEditText.setSelection(index);
    }

    /**
     * When insert some text, sometimes an composing span will be inserted to Editable. We
     * use this method to remove the composing spans.
     *
     * See {@link BaseInputConnection#removeComposingSpans(Spannable)}
     */
    public void removeComposingSpans() {
        BaseInputConnection.removeComposingSpans(mEditable);
    }

    /**
     * Scans the editor's text for URLs, phone numbers, and email addresses, and makes them
     * clickable.
     *
     * See {@link Linkify#addLinks(Spannable, int)}
     */
    public boolean addLinks(int mask) {
        return Linkify.addLinks(mEditable, mask);
    }

    /**
     * Get the default font size of the MailEditor. This value is the font size of the
     * EditText, which is kept when MailEditor is inflated.
     */
    public float getDefaultFontSize() {
        // Returns the class-level value set from the EditText's text size in the constructor.
        return FontSizeSpan.getDefaultFontSize();
    }

    public int getDefaultFontColor() {
        // Returns the class-level value set from the EditText's text color in the constructor.
        return FontColorSpan.getDefaultFontColor();
    }

    public String getHtml() {
    	// The text is serialized with SpannedHtmlParser, then character entities are decoded while
    	// markup-character entities stay encoded.
    	String htmlEncodedString = SpannedHtmlParser.toHtml(mEditText.getText());
    	String decodedString = unescapeTextEntities(htmlEncodedString);
    	return decodedString;
    }

    /**
     * Matches decimal, hexadecimal and named entities such as "&#233;", "&#xE9;" and "&eacute;";
     * an ampersand without a closing semicolon is not matched and stays as it is.
     */
    private static final Pattern HTML_ENTITY =
            Pattern.compile("&(?:#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    /**
     * Decodes character entities, but keeps the ones for markup characters encoded.
     */
    private static String unescapeTextEntities(String html) {
        if (html == null) {
            // A null input is returned as null.
            return null;
        }
        Matcher m = HTML_ENTITY.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group();
            String decoded = StringEscapeUtils.unescapeHtml4(entity);
            // Entities that decode to the markup characters < > & " ' stay encoded, so decoding
            // cannot change the HTML structure. All other entities become literal characters.
            // Example: "&eacute;" becomes "é", while "&lt;" stays as it is.
            if (decoded.length() == 1 && "<>&\"'".indexOf(decoded.charAt(0)) >= 0) {
                decoded = entity;
            }
            // quoteReplacement is needed because a decoded character such as "$" from "&#36;" or a
            // backslash would otherwise be read as a group reference or escape by
            // appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        // Copies the text after the last entity, or the whole string when there is none.
        m.appendTail(sb);
        return sb.toString();
    }
    public String getText() {
        // Plain text without spans; an image shows up as the characters of its description or
        // INNER_PICTURES_SIGN.
        return mEditable.toString();
    }

    /**
     * Get Editable content length.
     * @return Quantity of chars of Editable content.
     */
    public int getLength() {
        return mEditable.length();
    }

    /**
     * Only mEditText is positioned; the FrameLayout's own child layout is not called.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner EditText is laid out at offset 0,0 with this view's width and height as its
        // size.
        mEditText.layout(0, 0, r - l, b - t);
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void undo() {

    }

    @Override
    public boolean canRedo() {

        return false;
    }

    @Override
    public void redo() {

    }

    @Override
    public void setStyle(Style style) {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        // The selection can run backwards, so the ends are swapped to make start no greater than
        // end.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        // Negative values, as returned when there is no selection, are raised to 0.
        if (start <= 0)
            start = 0;
        if (end <= 0)
            end = 0;

        StyleType styleType = style.getType();
        // List styles do not become character spans; they go through installListPhOpSpan with the
        // matching list type.
        if (styleType.equals(StyleType.P_BULLET)) {
            installListPhOpSpan(start, end, ListType.UNNUMBERED);
        } else if (styleType.equals(StyleType.P_NUMBERING)) {
            installListPhOpSpan(start, end, ListType.NUMBERED);
        } else {
            // With a collapsed cursor the style is only queued; it cancels any queued removal of
            // the same type, and onTextChanged applies it to the next inserted text.
            if (start == end) {
                mShouldAppliedStyles.put(styleType, style);
                mShouldRemovedStyles.remove(styleType);
            } else {
                // At position 0 the span is inclusive at its start too, so text typed before the
                // first character still gets the style.
                int spanFlags = start == 0 ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                // 如果前一个字符是\n，则把它也包含在范围内
                if (start > 0 && mEditable.charAt(start - 1) == '\n') {
                        start --;
                }
                // Spans of the style's class over the range are collected; those with the same
                // style are merged into one span, and those of the same type with other arguments
                // are cleared inside the range.
                Object spans[] = mEditable.getSpans(start, end, SpanBuilder.getSpanClassType(styleType));
                SpanInterval selectionInterval;
                if (spans.length != 0) { // Should combine all the key styles together.
                    selectionInterval = new SpanInterval(start, end);
                    SpanInterval targetInterval = new SpanInterval(selectionInterval.start,
                            selectionInterval.end);
                    for (Object span : spans) {
                        // Compare style equals.
                        Style spanStyle = SpanBuilder.getStyle(span);
                        // A matching span is removed and its interval joined with the target
                        // through SpanIntervalHelper.add; with existing bold over 2..6 and a
                        // selection of 4..9, one bold span would then cover 2..9.
                        if (SpanBuilder.isStyleTypeAndArgumentsMatched(style, span)) {
                            // style equal.
                            SpanInterval spanInterval = getSpanInterval(span);
                            targetInterval = SpanIntervalHelper.add(spanInterval, targetInterval)[0];
                            mEditable.removeSpan(span);

                        } else if (styleType.equals(spanStyle.getType())) {
                            // style not equal.
                            // Should substract these two group of spans(add ==>
                            // substract).
                            SpanInterval spanInterval = getSpanInterval(span);
                            // The differing span is clipped to the selection before clearing, so
                            // only the overlap loses it: a color span over 0..10 with a selection
                            // of 3..5 leaves pieces at 0..3 and 5..10.
                            if (spanInterval.start < start) {
                            	spanInterval.start = start;
                            }
                            if (spanInterval.end > end) {
                                spanInterval.end = end;
                            }
                            clearStyleBetween(span, spanInterval.start, spanInterval.end);
                        }
                    }
                    // One new span is set over the grown target interval after all merges and
                    // clears are done.
                    mEditable.setSpan(SpanBuilder.build(style), targetInterval.start,
                            targetInterval.end, spanFlags);
                } else {
                    mEditable.setSpan(SpanBuilder.build(style), start, end, spanFlags);
                }
            }
        }

        // Runs ListHelper.applyListItemBulletStyleByEnv over the range for any style, so list item
        // bullets are updated after the change.
        ListHelper.applyListItemBulletStyleByEnv(mEditable, start, end);

        // Both notifiers publish the new state after every style change, list or character.
        mNotifierRegistry.notifyState(ChStyleNotifier.class);
        mNotifierRegistry.notifyState(ParStyleNotifier.class);
        if (mTextStyleChangedListener != null) {
            // Post the notify.
            mTextStyleChangedListener.afterTextStyleChanged();
        }
    }

    @Override
    public void clearStyle(StyleType styleType) {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // For either list type the list at start is reset to NONE and then removed; only the
        // selection start is used here.
        if (styleType.equals(StyleType.P_BULLET)) {
            ListHelper.applyList(mEditable, start, start, ListType.NONE);
            ListHelper.removeList(mEditable, start);
        } else if (styleType.equals(StyleType.P_NUMBERING)) {
            ListHelper.applyList(mEditable, start, start, ListType.NONE);
            ListHelper.removeList(mEditable, start);
        } else {
            // With a collapsed cursor the removal is queued and any queued application of the same
            // type is dropped; onTextChanged cuts the next inserted text out of spans of that
            // type.
            if (start == end) {
                mShouldAppliedStyles.remove(styleType);
                mShouldRemovedStyles.put(styleType,
                        new Style.StyleBuilder().setType(styleType).create());
            } else {
                clearStyleBetween(styleType, start, end);
            }
        }

        ListHelper.applyListItemBulletStyleByEnv(mEditable, start, end);

        mNotifierRegistry.notifyState(ChStyleNotifier.class);
        mNotifierRegistry.notifyState(ParStyleNotifier.class);

        if (mTextStyleChangedListener != null) {
            // Post the notify.
            mTextStyleChangedListener.afterTextStyleChanged();
        }
    }

    @Override
    public Map<StyleType, Style> getSelectionFullMatchedStyles() {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // Delegates to ListHelper.getTextStylesByRange over every span class, so styles of all
        // kinds are considered.
        return ListHelper.getTextStylesByRange(mEditable, start, end, Object.class);
    }

    public Map<StyleType, Style> getSelectionIntersectedStyles(StyleKind styleKind) {
        Map<StyleType, Style> styles = new HashMap<StyleType, Style>();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // Spans come from SpanHelper.getSpansExludeAncepsAdjacencySorted and are kept only when
        // their style kind matches; when several spans share a type, the later one in that order
        // wins in the map.
        Object[] spans = SpanHelper.getSpansExludeAncepsAdjacencySorted(mEditable, start, end, Object.class);
        for (Object span : spans) {
            Style style = SpanBuilder.getStyle(span);
            if (style.getType().getKind().equals(styleKind)) {
                styles.put(style.getType(), style);
            }
        }

        return styles;
    }

    @Override
    public Map<StyleType, Style> getShouldAppliedStyles() {
        // The map is a read-only view, so it reflects later changes to the pending styles rather
        // than a copy taken now.
        return Collections.unmodifiableMap(mShouldAppliedStyles);
    }

    @Override
    public Map<StyleType, Style> getShouldRemovedStyles() {
        return Collections.unmodifiableMap(mShouldRemovedStyles);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This method will only save the start and end point of the standard span.
        checkStandardSpans(start, mEditable);

        /**
         * 删除文本图片处理逻辑，满足如下两个条件，则认为本次操作为删除图片操作。即删除文本无法复现此操作：
         * 1、删除动作：after等于0
         * 2、删除文本携带图片标识：count > 0 && s.subSequence(start, start +
         * count).toString().contains(INNER_PICTURES_SIGN)
         */
        if (after == 0 && start >= 0 && count > 0
                && s.subSequence(start, start + count).toString()
                        .contains(INNER_PICTURES_SIGN)
                && mOnTextInnerImageRemoveListener != null) {
            // Fired once per deletion no matter how many image markers the deleted text contains.
            mOnTextInnerImageRemoveListener.onInnerImageRemove();

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any RuntimeException from the repair steps is printed and swallowed, so the edit itself
        // stays in place.
        try {

            // This callback comes from the editor's own append, so the flag is reset and all
            // repair work is skipped.
            if (mInnerInvoking == true) {
                mInnerInvoking = false;
                return;
            }
            // This method should after mInnerInvoking, because the following method should be invoke
            // at the
            // next onTextChanges' callback.
            resetStandardSpans(mEditable);

            // Only a pure insertion whose first inserted character is a newline gets a new
            // placeholder; a pasted block starting elsewhere does not enter this branch.
            if (before == 0 && s.length() != 0 && s.charAt(start) == '\n') {
                /**
                 * When the enter key pressed, I will suppose the spans on each text line will be
                 * duplicate.
                 * But our requirement is standard ParagraphStyle and one OpSpan per line.
                 */
                PhOpSpan phOpSpan = null;
                // A list at the newline gives a list item placeholder of the same list type;
                // otherwise the new line gets a paragraph placeholder.
                ListSpan[] listSpans = mEditable.getSpans(start, start + 1, ListSpan.class);
                if (listSpans.length == 0) {
                    phOpSpan = new ParPhOpSpan(mEditable);
                } else {
                    phOpSpan = new ListItemPhOpSpan(mEditable, listSpans[0].getListType());
                }
                // Enter at the very end of a list item appends a second newline under
                // mInnerInvoking, ends the item at the typed newline and puts the placeholder on
                // the appended one. For a list item "a" and Enter at 1: the text becomes "a\n\n",
                // the item covers 0..2 and the placeholder 2..3.
                if (s.length() == start + 1) {
                    ListItemSpan[] liSpans = mEditable.getSpans(start, start, ListItemSpan.class);
                    if (liSpans.length != 0) {
                        mInnerInvoking = true;
                        mEditable.append('\n');
                        int liSpanStart = mEditable.getSpanStart(liSpans[0]);
                        mEditable.setSpan(liSpans[0], liSpanStart, start + 1,
                                Spanned.SPAN_PARAGRAPH);
                        mEditable.setSpan(phOpSpan, start + 1, start + 2,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    } else {
                        // Enter at the end outside a list leaves a zero-length placeholder at the
                        // new end.
                        mEditable.setSpan(phOpSpan, start + 1, start + 1,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Set the selection range again, because the editable is appended, which will
                    // make the selection range stay the same.
                    mEditText.setSelection(start + 1);
                } else {
                    // Enter inside the text puts a zero-length placeholder right after the new
                    // newline, marking the start of the next line.
                    mEditable.setSpan(phOpSpan, start + 1, start + 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            Iterator<Entry<StyleType, Style>> entryIt = mShouldAppliedStyles.entrySet().iterator();
            // newStart is the end of the inserted text; typing one character at 4 gives start 4
            // and newStart 5.
            int newStart = start + count;
            int spanFlags = start == 0 ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            while (entryIt.hasNext()) {
                Entry<StyleType, Style> entry = entryIt.next();
                Class<?> spanClassType = SpanBuilder.getSpanClassType(entry.getKey());
                Object existedSpan;
                // Looks first for a span of the same class through SpanHelper.getSpan, then for
                // one ending exactly at newStart; any other span found there is ignored.
                existedSpan = SpanHelper.getSpan(mEditable, newStart, spanClassType);
                if (existedSpan == null) {
                    Object[] spans = mEditable
                            .getSpans(newStart, newStart, spanClassType);
                    existedSpan = spans.length != 0 ? spans[0] : null;
                    if (existedSpan != null) {
                        if (newStart != mEditable.getSpanEnd(existedSpan)) {
                            existedSpan = null;
                        }
                    }
                }
                int existedSpanStart = mEditable.getSpanStart(existedSpan);
                int existedSpanEnd = mEditable.getSpanEnd(existedSpan);
                // Inside an existing span of the same class, a new span over the inserted text is
                // applied only if its style differs; an equal span already covers the text, and
                // continue skips the generic path.
                if (start > existedSpanStart && start <= existedSpanEnd) { // In the middle of an
                                                                           // existed span.
                    // This will make sure when in the middle of a span and the new style is a
                    // ParagraphStyle, but the old one is not EQUALS with, so replace it.
                    if (start > existedSpanStart && start <= existedSpanEnd) {

                        if (!entry.getValue().equals(SpanBuilder.getStyle(existedSpan))) {
                            Object span = SpanBuilder.build(entry.getValue());
                            SpanHelper.applySpan(mEditable, span, start, start + count);
                        }
                        continue;
                    }
                }
                // Otherwise a new span covers just the inserted text and is merged with the
                // following span when it ends where that span begins.
                Object span = SpanBuilder.build(entry.getValue());
                mEditable.setSpan(span, start, newStart, spanFlags);
                int index = SpanHelper.getSpanIndex(mEditable, span);
                if (newStart == existedSpanStart) {
                    SpanHelper.mergeNext(mEditable, index, spanClassType, true);
                }
            }

            // Queued styles are consumed by any text change, including a deletion, so they affect
            // at most one change.
            mShouldAppliedStyles.clear();

            // Queued removals act only on insertions: each span of a queued type loses the
            // inserted range. Bold over 0..5 that grew to 0..6 by typing at 5, with bold queued
            // for removal, goes back to bold over 0..5.
            if (before == 0) { // Add
                SpanInterval currentInterval = new SpanInterval(start, newStart);
                Iterator<Style> styleIt = mShouldRemovedStyles.values().iterator();
                while (styleIt.hasNext()) {
                    Object[] spans = getSpansByType(start, newStart, styleIt.next().getType());
                    for (Object span : spans) {
                        SpanInterval[] intervals;
                        SpanInterval spanInterval = getSpanInterval(span);
                        intervals = SpanIntervalHelper.substract(spanInterval, currentInterval);
                        mEditable.removeSpan(span);
                        Style curStyle = SpanBuilder.getStyle(span);
                        for (SpanInterval interval : intervals) {
                            mEditable.setSpan(SpanBuilder.build(curStyle), interval.start,
                                    interval.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }

            // Queued removals are dropped after one change, whether or not text was inserted.
            mShouldRemovedStyles.clear();

            // Delete, and should fix the error.
            if (before > 0) {
                // Remove ALL empty CharacterStyle span.
                removeEmptySpan(start, CharacterStyle.class);

                // After a deletion, zero-length paragraph spans at start are removed, and for
                // longer ones zero-length paragraph spans at either end are removed too.
                ParagraphStyle[] parSpans = mEditable.getSpans(start, start, ParagraphStyle.class);
                for (ParagraphStyle span : parSpans) {
                    if (mEditable.getSpanStart(span) == mEditable.getSpanEnd(span)) {
                        mEditable.removeSpan(span);
                    } else { // There may be some problem, so do these special operation.
                        int spanLeft = mEditable.getSpanStart(span);
                        removeEmptySpan(spanLeft, ParagraphStyle.class);
                        int spanRight = mEditable.getSpanEnd(span);
                        removeEmptySpan(spanRight, ParagraphStyle.class);
                    }
                }
            }

            // When a deletion leaves start inside a list, that list is merged with the next one,
            // as happens when the line between two lists is removed.
            if (before > 0 && ListHelper.getList(mEditable, start) != null) {
                ListHelper.mergeNext(mEditable, start, true);
            }

            // Placeholder op spans in the changed range are executed, all paragraph placeholders
            // before any list item placeholder.
            ParPhOpSpan[] parOpSpans = mEditable.getSpans(start, newStart, ParPhOpSpan.class);
            for (ParPhOpSpan span : parOpSpans) {
                span.execute();
            }

            ListItemPhOpSpan[] liOpSpans = mEditable.getSpans(start, newStart,
                    ListItemPhOpSpan.class);
            for (ListItemPhOpSpan span : liOpSpans) {
                span.execute();
            }

            // When a deletion empties the text, the paragraph placeholder at 0 is put back as the
            // constructor does for a new editor.
            if (before > 0 && mEditable.length() == 0) {
                mEditable.setSpan(new ParPhOpSpan(mEditable), 0, 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // For an insertion, gaps between lists in the inserted range are rebuilt as paragraphs
            // and list parts as list items. With insertion 10..30 and one list over 15..25:
            // paragraphs for 10..15, list items from 15, then paragraphs for 25..30. Nothing
            // happens when getLists returns null.
            if (before == 0) {

                int endIndex = start + count;
                ListSpan[] listSpans = ListHelper.getLists(mEditable, start, endIndex);
                if (listSpans != null) {
                    int startIndex = start;
                    for (int i = 0; i < listSpans.length; i++) {
                        int spanStart = mEditable.getSpanStart(listSpans[i]);
                        int spanEnd = mEditable.getSpanEnd(listSpans[i]);

                        if (spanStart > startIndex) {
                            ParaHelper.applyParaByNChar(mEditable, startIndex, spanStart);
                            ListHelper.recreateListItemsByNChar(mEditable, spanStart);

                        } else {
                            ListHelper.recreateListItemsByNChar(mEditable, startIndex);
                        }
                        startIndex = spanEnd;
                    }
                    if (startIndex < endIndex) {
                        ParaHelper.applyParaByNChar(mEditable, startIndex, endIndex);
                    }
                }
            }
            // Runs for every change that was not an inner append, covering the character at start.
            ListHelper.applyListItemBulletStyleByEnv(mEditable, start, start + 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Both notifiers publish on every cursor move, so style controls follow the cursor.
        mNotifierRegistry.notifyState(ChStyleNotifier.class);
        mNotifierRegistry.notifyState(ParStyleNotifier.class);
    }

    @Override
    public void onSpanChanged(Object span) {
        // A span change publishes the same two states as a selection change.
        mNotifierRegistry.notifyState(ChStyleNotifier.class);
        mNotifierRegistry.notifyState(ParStyleNotifier.class);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves every editor action to the EditText's default handling.
        return false;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // The listener goes to the inner EditText, which is the view that gets focus.
        mEditText.setOnFocusChangeListener(l);
    }

    /*
     * Resume saved text fields
     *
     * @see android.view.View#dispatchRestoreInstanceState(android.util.SparseArray)
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // State is keyed by this view's id, so without an id nothing is saved or restored; super
        // is not called, so the inner EditText's own state is not restored either.
        if (getId() == NO_ID)
            return;

        Parcelable p = container.get(getId());
        if (p != null && p instanceof MailEditorParcelable) {
            MailEditorParcelable mp = (MailEditorParcelable) p;
            // Focus is requested before the content is set; a failure there is printed and
            // restoring continues.
            if (mp.isFocused()) {
            	try {
            		requestFocus();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            // setHtml replaces all content; a saved start of -1 means there was no selection,
            // otherwise the saved range goes through the clamping setSelection.
            setHtml(mp.getHtml());
            if (mp.getSelectionStart() != -1) {
                setSelection(mp.getSelectionStart(), mp.getSelectionEnd());
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#dispatchSaveInstanceState( android.util.SparseArray)
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (getId() == NO_ID)
            return;

        // Fields are written in the order the MailEditorParcelable constructor reads them: HTML,
        // selection start, selection end, focus flag.
        Parcel p = Parcel.obtain();
        p.writeString(getHtml());
        p.writeInt(getSelectionStart());
        p.writeInt(getSelectionEnd());
        p.writeInt(mEditText.isFocused() ? 1 : 0);
        // The parcel is rewound to 0 so the constructor reads from the first written value.
        p.setDataPosition(0);
        MailEditorParcelable mp = new MailEditorParcelable(p);
        // Recycling is done after the constructor has copied all values into fields, so the object
        // in the container no longer needs the parcel.
        p.recycle();
        container.put(getId(), mp);
    }

    public static class MailEditorParcelable implements Parcelable {
        /**
         * Rebuilds the object from a parcel written by writeToParcel, through the same reading
         * constructor.
         */
        public static final Creator<MailEditorParcelable> CREATOR = new Creator<MailEditorParcelable>() {

            @Override
            public MailEditorParcelable createFromParcel(Parcel source) {
                return new MailEditorParcelable(source);
            }

            @Override
            public MailEditorParcelable[] newArray(int size) {
                return new MailEditorParcelable[size];
            }
        };
        private String mHtml;
        /**
         * The -1 defaults are overwritten by the constructor, which is the only way to build this
         * object.
         */
        private int mSelectionStart = -1;
        private int mSelectionEnd = -1;
        /**
         * Stored as 1 for focused and 0 otherwise, as written by dispatchSaveInstanceState.
         */
        private int mIsFocused;

        /**
         * The constructor reads in the order dispatchSaveInstanceState writes. The parcel stays
         * owned by the caller.
         */
        public MailEditorParcelable(Parcel p) {
            // The read order matches writeToParcel, so a parcel written by writeToParcel reads
            // back field by field.
            mHtml = p.readString();
            mSelectionStart = p.readInt();
            mSelectionEnd = p.readInt();
            mIsFocused = p.readInt();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must stay in step with the reading constructor and with
            // dispatchSaveInstanceState.
            dest.writeString(mHtml);
            dest.writeInt(mSelectionStart);
            dest.writeInt(mSelectionEnd);
            dest.writeInt(mIsFocused);
        }

        public String getHtml() {
            return mHtml;
        }

        public int getSelectionStart() {
            return mSelectionStart;
        }

        public int getSelectionEnd() {
            return mSelectionEnd;
        }

        public boolean isFocused() {
            // Any non-zero value counts as focused.
            return mIsFocused != 0 ? true : false;
        }
    }

    /**
     * Save the paragraph style start and end point when the paragraph style appears the first time.
     */
    private void checkStandardSpans(int start, Spannable editable) {
        // start > 0 遇到 \n 时才做处理
        // editable.charAt(start) != '\n' 在回车上下换行时，要考虑部分span的处理
        if (mInnerInvoking == false && start > 0 && editable.charAt(start - 1) == '\n'
                && (editable.length() <= start || editable.charAt(start) != '\n')) {
            // Cleared before the search so a span recorded for an earlier change is never reused.
            mStandardSpan = null;
            LeadingMarginSpan.Standard[] standardSpans = editable.getSpans(start, start,
                    LeadingMarginSpan.Standard.class);
            if (standardSpans != null && standardSpans.length > 0) {
                for (int i = 0; i < standardSpans.length; i++) {
                    // For text "ab\ncd\n" with a standard span over 3..6 and a change at 3, the
                    // character before is a newline and the span's last character is one, so 3..6
                    // is recorded. If no span ends in a newline, only index 1 is written and
                    // mStandardSpan stays null.
                    mStandardSpanPos[1] = editable.getSpanEnd(standardSpans[i]);
                    // Keep the first span that ends with a line break.
                    if (mStandardSpanPos[1] <= editable.length()
                            && editable.charAt(mStandardSpanPos[1] - 1) == '\n') {
                        mStandardSpanPos[0] = editable.getSpanStart(standardSpans[i]);
                        mStandardSpan = standardSpans[i];
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reset the paragraph spans that before {@link #mStandardSpan} when the paragraph style is set.
     * The method changes the start point of the spans.<br/>
     * After the process, the end point of the spans should be the same as start point of span
     * {@link #mStandardSpan}.
     */
    private void resetStandardSpans(Spannable editable) {
        // Works only when beforeTextChanged recorded a span for this change.
        if (mStandardSpan != null) {
            int endSpanPos = editable.getSpanEnd(mStandardSpan);
            // Acts only when the span grew past its recorded end: a span recorded as 3..6 that now
            // ends at 7 is put back to 3..6, and a zero-length standard span at 7 is stretched to
            // 6..7.
            if (endSpanPos > mStandardSpanPos[1]) {
                try {
                    editable.setSpan(mStandardSpan, mStandardSpanPos[0], mStandardSpanPos[1],
                            Spanned.SPAN_PARAGRAPH);
                    LeadingMarginSpan.Standard[] standardSpans = editable.getSpans(endSpanPos,
                            endSpanPos, LeadingMarginSpan.Standard.class);
                    if (standardSpans != null && standardSpans.length > 0) {
                        if (editable.getSpanStart(standardSpans[0]) == editable
                                .getSpanEnd(standardSpans[0])) {
                            editable.setSpan(standardSpans[0], mStandardSpanPos[1], endSpanPos,
                                    Spanned.SPAN_PARAGRAPH);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared in every case, so a recorded span serves exactly one text change.
        mStandardSpan = null;
    }

    public void insertPicture(Uri uri) {
        // A null uri inserts nothing.
        if (uri != null) {
            Editable eb = mEditText.getEditableText();
            int startPosition = mEditText.getSelectionStart();
            CharSequence beforeChar = null;
            if (startPosition > 0) {
                beforeChar = mEditText.getText().subSequence(startPosition - 1, startPosition);
            }
            StringBuffer sb = new StringBuffer();
            // A line break is put before the image unless the cursor is at the start of the text
            // or right after a newline, and one always follows it, so the image sits on its own
            // line.
            if (beforeChar != null && !beforeChar.toString().equals("\n")) // Whether the
                                                                           // position is start
                                                                           // with a line break.
                sb.append("<br/>");

            sb.append("<img src=\"" + uri.toString() + "\"/><br/>");
            // The HTML is inserted at the selection start and parsed with imageGetter; a selected
            // range is not replaced.
            eb.insert(startPosition,
                    Html.fromHtml(sb.toString(), this.imageGetter, null));
        }
    }

    public void insertRecord(Uri picUri, Uri recordUri) {
        Editable eb = mEditText.getEditableText();
        int startPosition = mEditText.getSelectionStart();
        // Both uris must be non-null; a link to the recording wrapping a text label and the image
        // is inserted between two line breaks at the selection start.
        eb.insert(startPosition, Html.fromHtml("<br/><a href=\"" + recordUri.toString() + "\">录音文件" + "<img src=\""+picUri.toString()
                + "\"/></a><br/>",
                this.imageGetter, null));
    }
}
