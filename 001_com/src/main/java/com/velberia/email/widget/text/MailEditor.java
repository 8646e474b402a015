/*
 * Wraps an EditTextCustom in a FrameLayout and turns it into a rich-text mail editor that handles
 * character styles, list paragraphs, inline images and HTML in both directions. setStyle and
 * clearStyle change spans over the selection. When the selection is a bare caret, they record a
 * pending style instead, and onTextChanged applies it to the next inserted text. beforeTextChanged
 * and onTextChanged work as a pair: the first remembers a paragraph's margin span and the second
 * restores it, places placeholder op spans after newlines, executes them and rebuilds list items.
 * Every style, selection or span change ends with a refresh of the two notifiers. Saved view state
 * holds only the HTML, the selection and the focus flag.
 */
package com.velberia.email.widget.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.translate.NumericEntityUnescaper;

public class MailEditor extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener, IStyleable, IUndoable,
		EditTextCustom.OnSelectionChangedListener, EditTextCustom.OnSpanChangedListener {

	/**
	 * Text used under an ImageSpan when insertImage gets an empty url. It is the Unicode object
	 * replacement character, and beforeTextChanged watches for it being deleted so it can notify
	 * innerImageRemoveListener.
	 */
	public static final String INNER_PICTURES_SIGN = "\uFFFC";

	/**
	 * Inner widget that holds the text. It is created from the same AttributeSet in the
	 * constructor and laid out over the whole frame in onLayout.
	 */
	private EditTextCustom editTextCustom;
	/**
	 * Cached in the constructor; all span and text work in this class goes through this object.
	 */
	private Editable editable;
	private IImageSource imageSource;
	/**
	 * Styles chosen while the selection was a caret, keyed by type so a later choice of the same
	 * type replaces the earlier one. onTextChanged applies them to the next inserted range and
	 * then clears the map, so each entry affects one insertion only.
	 */
	private Map<IStyleable.StyleType, Style> shouldAppliedStyles = new LinkedHashMap<IStyleable.StyleType, Style>();
	/**
	 * Style types to strip from the next inserted text. setStyle and clearStyle remove a type from
	 * one map when they put it into the other, so a type never sits in both.
	 */
	private Map<IStyleable.StyleType, Style> shouldRemovedStyles = new LinkedHashMap<IStyleable.StyleType, Style>();
	/**
	 * Holds the character and paragraph notifiers registered in registerNotifier. notifyState is
	 * called on both after every style, selection or span change.
	 */
	private INotifierRegistry notifierRegistry = new NotifierRegistry(this);
	private OnTextStyleChangedListener textStyleChangedListener;
	private OnTextInnerImageRemoveListener innerImageRemoveListener;

	// 在段落间用'回车'来换行的时候需要记住margin属性，段落间属性会丢失问题, ListItemSpan 也是继承LeadingMarginSpan.Standard的,所以也包含在此处
	private LeadingMarginSpan.Standard pendingMarginSpan;
	/**
	 * The [start, end] range pendingMarginSpan had before the change; restoreLeadingMargin puts
	 * the span back on this range.
	 */
	private int[] pendingMarginRange = new int[2];
	/**
	 * Set right before this class appends a '\n' itself. The onTextChanged call caused by that
	 * append returns at once and clears the flag, and rememberLeadingMargin skips while the flag
	 * is set.
	 */
	private boolean skipNextTextChange = false;

	/**
	 * Resolves <img> sources for Html.fromHtml and SpannedHtmlParser through ImageUtils. Any
	 * exception is printed and null is returned for that image.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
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
	 * Sets up the inner editor and seeds the empty document with a paragraph placeholder span. It
	 * then pushes the inner widget's size, color and paint into static fields of the span classes,
	 * so these defaults are shared by every instance.
	 */
	public MailEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		editTextCustom = new EditTextCustom(context, attrs);
		// Extra line spacing of 10dip converted to pixels, with the line-height multiplier left at
		// 1.0.
		editTextCustom.setLineSpacing(dip2px(10), 1.0f);
		editTextCustom.setTextSize(16.0f);
		editTextCustom.setTextColor(Color.parseColor("#666666"));

		editable = editTextCustom.getEditableText();
		// A zero-width INCLUSIVE_INCLUSIVE span at 0 grows to cover the first text typed.
		// onTextChanged then finds it in the changed range and executes it.
		editable.setSpan(new ParPhOpSpan(editable), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		editTextCustom.setSelectionChangedListener(this);
		editTextCustom.setOnSpanChangedListener(this);
		editTextCustom.addTextChangedListener(this);
		editTextCustom.setOnEditorActionListener(this);
		addView(editTextCustom);
		registerNotifier();

		// setTextSize runs first, so getTextSize here already returns the 16sp size in pixels and
		// that becomes the default font size.
		FontSizeSpan.setDensity(context.getResources().getDisplayMetrics().density);
		FontSizeSpan.setDefaultFontSize(editTextCustom.getTextSize());
		FontColorSpan.setDefaultFontColor(editTextCustom.getCurrentTextColor());
		ListItemSpan.setPaint(editTextCustom.getPaint());
	}

	protected void registerNotifier() {
		notifierRegistry.register(new ChStyleNotifier());
		notifierRegistry.register(new ParStyleNotifier());
	}

	public SpannableStringBuilder getStructureDescription() {
		return SpanHelper.debugGetStructureDescription(this.editable);
	}

	/**
	 * Builds a label in a fixed order of bold, underline and italic, whatever the set order. For
	 * example, {ITALIC, BOLD} gives "(BOLD, ITALIC)". A length above 1 means something already
	 * follows "(", so a separator is needed; an empty set or one with only other types gives "()".
	 */
	public StringBuilder stylsToString(Set<IStyleable.StyleType> styles) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		if (styles.contains(IStyleable.StyleType.FONT_BOLD)) {
			sb.append("BOLD");
		}
		if (styles.contains(IStyleable.StyleType.FONT_UNDERLINE)) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append("UNDERLNE");
		}
		if (styles.contains(IStyleable.StyleType.FONT_ITALIC)) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append("ITALIC");
		}

		return sb.append(")");
	}

	public void setOnTextStyleChangedListener(OnTextStyleChangedListener listener) {
		this.textStyleChangedListener = listener;
	}

	public void setOnTextInnerImageChangedListener(OnTextInnerImageRemoveListener listener) {
		this.innerImageRemoveListener = listener;
	}


	public void test() {
		String html = "<p>123</p><p>456</p>";
		this.setHtml(html);
	}

	public EditText innerGetEditText() {
		return editTextCustom;
	}

	/**
	 * getSpans filters only by span class, so each span is checked with isTypeOf and only those of
	 * the requested style type are kept.
	 */
	private Object[] getSpansByType(int start, int end, StyleType styleType) {
		Class<?> spanCls = SpanBuilder.getSpanClassType(styleType);
		Object[] rawSpans = editable.getSpans(start, end, spanCls);
		List<Object> result = new ArrayList<Object>();
		for (Object span : rawSpans) {
			if (SpanBuilder.isTypeOf(span, styleType)) {
				result.add(span);
			}
		}
		return result.toArray();
	}

	// 删除为空的span，在触发Text变化后间接调用
	private void removeEmptySpans(int where, Class<?> spanClass) {
		Object[] spans = editable.getSpans(where, where, spanClass);
		for (Object span : spans) {
			if (editable.getSpanStart(span) == editable.getSpanEnd(span)) {
				editable.removeSpan(span);
			}
		}
	}

	/**
	 * Returns a new interval object, so callers such as setStyle can clip it without moving the
	 * span itself.
	 */
	private SpanInterval getSpanInterval(Object span) {
		return new SpanInterval(editable.getSpanStart(span), editable.getSpanEnd(span));
	}

	// 清除指定区间范围内所有指定类型的span,对于目标样式中的类型为入参区间的子区间也将一过清楚
	private void clearStyleInRange(IStyleable.StyleType styleType, int start, int end) {
		// Spans of the class whose Style has a different type are left alone; each matching span
		// is cut out of [start, end] by clearSpanInRange.
		Class<?> spanCls = SpanBuilder.getSpanClassType(styleType);
		Object[] rawSpans = editable.getSpans(start, end, spanCls);
		for (Object rawSpan : rawSpans) {
			Style style = SpanBuilder.getStyle(rawSpan);
			if (styleType.equals(style.getType())) {
				clearSpanInRange(rawSpan, start, end);
			}
		}
	}

	// 删除指定的span,保留下与指定区间差集的区间
	private void clearSpanInRange(Object rawSpan, int start, int end) {
		// For example, a span on 2..10 cleared on 4..6 is removed, and each interval substract
		// returns is re-added as a fresh span built from the same Style. The re-added spans always
		// get EXCLUSIVE_INCLUSIVE, whatever flags the original had.
		SpanInterval inputInterval = new SpanInterval(start, end);
		SpanInterval spanInterval = getSpanInterval(rawSpan);
		SpanInterval[] remainIntervals = SpanIntervalHelper.substract(spanInterval, inputInterval);
		Style style = SpanBuilder.getStyle(rawSpan);
		editable.removeSpan(rawSpan);
		for (SpanInterval remainInterval : remainIntervals) {
			editable.setSpan(SpanBuilder.build(style), remainInterval.start, remainInterval.end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Applies a list type to the selected paragraphs. In an empty document there is nothing to
	 * wrap yet, so the placeholders at 0 are swapped for a list-item placeholder that the next
	 * typed text will execute.
	 */
	private void applyListToRange(int start, int end, ListType listType) {
		if (editable.length() == 0) {
			SpanHelper.removeSpans(editable, 0, 0, ParPhOpSpan.class);
			SpanHelper.removeSpans(editable, 0, 0, ListItemPhOpSpan.class);
			ListItemPhOpSpan listItemPhOpSpan = new ListItemPhOpSpan(editable, listType);
			editable.setSpan(
					listItemPhOpSpan
					, start
					, end
					, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
		} else { // 有一些比较特殊的处理
			// When the selection runs to the end of the text, a '\n' is appended so the last
			// paragraph has a terminator, and the list is applied to end + 1. skipNextTextChange
			// keeps onTextChanged from treating this newline as typed input.
			if (end == editable.length()) { // 补一个'\n'节就结尾使可以应用一个ListItemSpan
				skipNextTextChange = true;
				editable.append('\n');
				// The append inserts at the old length, which can push a selection edge sitting
				// there past the new newline; this puts the selection back on start..end.
				editTextCustom.setSelection(start, end);
				ListHelper.applyList(editable, start, end + 1, listType);
			} else {
				ListHelper.applyList(editable, start, end, listType);
			}

			// Runs on both branches after the list is applied, starting from the selection start.
			ListHelper.mergeAnceps(editable, start, true);
		}
	}

	public void addTextChangedListener(TextWatcher watcher) {
		this.editTextCustom.addTextChangedListener(watcher);
	}

	public void removeTextChangedListener(TextWatcher watcher) {
		this.editTextCustom.removeTextChangedListener(watcher);
	}

	public void registerNotifierListener(Object listener) {
		this.notifierRegistry.getEventBus().register(listener);
	}

	public IImageSource getImageSource() {
		return imageSource;
	}

	public void setImageSource(IImageSource imageSource) {
		this.imageSource = imageSource;
	}

	public void insertImage(Bitmap bitmap, String url) {
		// The resources are passed so the drawable is scaled for the screen density.
		insertImage(new BitmapDrawable(getContext().getResources(), bitmap), url);
	}

	public void appendQuote(String html) {
		// Parsed with Html.fromHtml rather than SpannedHtmlParser, and always appended at the end
		// of the text, whatever the selection is.
		editTextCustom.getEditableText().append(Html.fromHtml(html, this.imageGetter, null));
	}

	public void insertImage(Drawable drawable, String url) {
		// With an empty url, a single object replacement character becomes the text under the
		// image, which lets beforeTextChanged detect when it is deleted.
		if (url.length() == 0) {
			url = INNER_PICTURES_SIGN;
		}
		// The selection start can be greater than its end, so min and max order it before the
		// replace.
		int start = Math.min(editTextCustom.getSelectionStart(), editTextCustom.getSelectionEnd());
		int end = Math.max(editTextCustom.getSelectionStart(), editTextCustom.getSelectionEnd());
		editable.replace(start, end, url);

		ImageSpan span = new ImageSpan(drawable);
		// The span covers exactly the replacement text, so the drawable is shown in its place.
		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
		editable.setSpan(span, start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void insertImage(String url, String urlType) {
		// The drawable comes from imageSource, so setImageSource must be called first; urlType
		// becomes the text under the image.
		insertImage(imageSource.getDrawable(url), urlType);
	}

	public void setHtml(String html) {
		// Spans are removed before clear(), so no zero-length span left at offset 0 can attach
		// itself to the appended content.
		for (StyleSpan span : editable.getSpans(0, editable.length(), StyleSpan.class)) {
			editable.removeSpan(span);
		}
		for (UnderlineSpan span : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
			editable.removeSpan(span);
		}
		for (LeadingMarginSpan span : editable.getSpans(0, editable.length(), LeadingMarginSpan.class)) {
			editable.removeSpan(span);
		}
		for (OpSpanBase span : editable.getSpans(0, editable.length(), OpSpanBase.class)) {
			editable.removeSpan(span);
		}

		// Filters are taken off during clear and append so they cannot alter or reject the parsed
		// content, then put back. clear() empties the text, so onTextChanged adds a fresh
		// paragraph placeholder at 0, and the append that follows executes it.
		InputFilter[] filters = editable.getFilters();
		editable.setFilters(new InputFilter[0]);
		editable.clear();
		editable.append(SpannedHtmlParser.fromHtml(html, this.imageGetter, null));
		editable.setFilters(filters);
	}

	public void setHint(int resid) {
		editTextCustom.setHint(resid);
	}

	public void setHint(CharSequence hint) {
		editTextCustom.setHint(hint);
	}

	public void setGravity(int gravity) {
		editTextCustom.setGravity(gravity);
	}

	public int getSelectionStart() {
		return editTextCustom.getSelectionStart();
	}

	public int getSelectionEnd() {
		return editTextCustom.getSelectionEnd();
	}

	public void setSelection(int start, int end) {
		// Clamps both ends into 0..length and forces end to be at least start. For example, with
		// length 5, the call (7, -2) becomes start 5 and end 5, which is a caret at the end.
		int len = editTextCustom.length();
		start = Math.max(start, 0);
		start = Math.min(start, len);
		end = Math.max(end, 0);
		end = Math.min(end, len);
		end = Math.max(start, end);
		editTextCustom.setSelection(start, end);
	}

	public void setSelection(int index) {
		// Unlike the two-argument form, the index is passed through without clamping.
		editTextCustom.setSelection(index);
	}

	public void removeComposingSpans() {
		// Strips the input method's composing spans from the text.
		BaseInputConnection.removeComposingSpans(editable);
	}

	public boolean addLinks(int mask) {
		return Linkify.addLinks(editable, mask);
	}

	//-- ********** Property **************************************** ------------------------------------------------------------//

	public float getDefaultFontSize() {
		return FontSizeSpan.getDefaultFontSize();
	}

	public int getDefaultFontColor() {
		return FontColorSpan.getDefaultFontColor();
	}

	public String getHtml() {
		// NumericEntityUnescaper turns numeric entities in the produced HTML back into characters;
		// for example, "&#65;" becomes "A".
		String html = SpannedHtmlParser.toHtml(editTextCustom.getText());
		html = new NumericEntityUnescaper().translate(html);
		return html;
	}

	public String getText() {
		return editable.toString();
	}

	public int getLength() {
		return editable.length();
	}

	//-- ********** View behaviour **************************************** ------------------------------------------------------------//

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The inner editor gets the whole frame size, starting at 0,0, with no padding applied.
		editTextCustom.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean canUndo() {
		return  false;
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
		// Adds a style to the selection. List types go to applyListToRange. Other types become a
		// pending style at a caret, or spans over a range, and every path then refreshes bullet
		// styles and notifies.
		int selStart = editTextCustom.getSelectionStart();
		int selEnd = editTextCustom.getSelectionEnd();
		// 一些修复，此处start所在行必须小于等于end所在行，又可能会传入PStart和PEnd为负数的情况
		int swap = 0;
		// The selection may come in reversed; after the swap, selStart <= selEnd.
		if (selStart > selEnd) {
			swap = selEnd;
			selEnd = selStart;
			selStart = swap;
		}
		// Negative positions are clamped to 0.
		selStart = selStart <= 0 ? 0 : selStart;
		selEnd = selEnd <= 0 ? 0 : selEnd;

		StyleType styleType = style.getType();
		if (styleType.equals(StyleType.P_BULLET)) {
			applyListToRange(selStart, selEnd, ListType.UNNUMBERED);
		} else if (styleType.equals(StyleType.P_NUMBERING)) {
			applyListToRange(selStart, selEnd, ListType.NUMBERED);
		} else {
			// Nothing to cover at a caret, so the style waits in shouldAppliedStyles for the next
			// typed text.
			if (selStart == selEnd) { // 应用在光标上应该在输入字符的时候才去执行
				shouldAppliedStyles.put(styleType, style);
				shouldRemovedStyles.remove(styleType); // 对于当前操作最新的指令做有效行，清除之前的记录
			} else {
				// A span starting at 0 is inclusive, so text typed before the first character also
				// takes the style. Elsewhere the start is exclusive, so typing just before the
				// range does not inherit it.
				int spanFlag = 0;
				if(selStart == 0){
					spanFlag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
				}else{
					spanFlag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
				}
				// When the selection begins a paragraph, the range is widened back onto the
				// preceding '\n'. For example, in "ab\ncd", selecting 3..5 gives 2..5. The flag
				// chosen above still follows the original start.
				if (selStart > 0 && editable.charAt(selStart - 1) == '\n') {
					selStart--;
				}
				Object[] spans = editable.getSpans(selStart, selEnd, SpanBuilder.getSpanClassType(styleType));
				if (spans.length == 0) {  // 和之前的区间都没有交集，则执行简单添加
					editable.setSpan(SpanBuilder.build(style), selStart, selEnd, spanFlag);
				} else {
					SpanInterval styleTypeInterval = new SpanInterval(selStart, selEnd);
					SpanInterval interval = new SpanInterval(styleTypeInterval.start, styleTypeInterval.end);
					// 保留span的前提下，扩展区间
					for (Object overlapSpan : spans) {
						Style appliedStyle = SpanBuilder.getStyle(overlapSpan);
						// A span with the same type and arguments is absorbed. For example, an
						// existing match on 0..4 with a selection of 2..8 gives one interval from
						// add, and the old span is dropped so a single span is re-inserted.
						if (SpanBuilder.isStyleTypeAndArgumentsMatched(style, overlapSpan)) {
							// 选取输入区间和已存在区间的并集的最小区间,仅取一个区间即可
							SpanInterval overlapSpanInterval = getSpanInterval(overlapSpan);
							interval = SpanIntervalHelper.add(overlapSpanInterval, interval)[0];
							editable.removeSpan(overlapSpan);
						} else if (styleType.equals(appliedStyle.getType())) {
							// 如果是相同的styletype,标准作交集判断，取交集后的部分集合
							SpanInterval overlapSpanInterval = getSpanInterval(overlapSpan);

							if (overlapSpanInterval.start < selStart) {
								overlapSpanInterval.start = selStart; // 裁剪交集区间
							}
							if (overlapSpanInterval.end > selEnd) {
								overlapSpanInterval.end = selEnd; 	// 裁剪交集区间
							}
							clearSpanInRange(overlapSpan, overlapSpanInterval.start, overlapSpanInterval.end);
						}
					}
					// 以span方式重新插入新区间,而非原样插回
					editable.setSpan(SpanBuilder.build(style), interval.start, interval.end, spanFlag);
				}
			}
		} // for paragrapy style

		// Runs for every style type, list or character, and for caret-only changes too.
		ListHelper.applyListItemBulletStyleByEnv(editable, selStart, selEnd);

		notifierRegistry.notifyState(ChStyleNotifier.class);
		notifierRegistry.notifyState(ParStyleNotifier.class);

		// 通知字体样式改变了
		if (textStyleChangedListener != null) {
			textStyleChangedListener.afterTextStyleChanged();
		}
	}

	@Override
	public void clearStyle(StyleType styleType) {
		int start = editTextCustom.getSelectionStart();
		int end = editTextCustom.getSelectionEnd();

		if (styleType.equals(StyleType.P_BULLET)) {
			// Both list types take the same path and use only the selection start: the list there
			// is set to NONE and then removed.
			ListHelper.applyList(editable, start, start, ListType.NONE);
			ListHelper.removeList(editable, start);
		} else if (styleType.equals(StyleType.P_NUMBERING)) {
			ListHelper.applyList(editable, start, start, ListType.NONE);
			ListHelper.removeList(editable, start);
		} else {
			if (start == end) {  //只需要取消掉编辑位置
				shouldAppliedStyles.remove(styleType); // 对目标样式做清除设置，则将原记录直接清除
				// Only getType is read from these entries in onTextChanged, so a Style with just
				// the type set is enough.
				shouldRemovedStyles.put(styleType, new Style.StyleBuilder().setType(styleType).create());

			} else { // 清除操作区间中所有该类型的样式
				// Spans of the type are cut out of start..end, and the parts outside the range
				// stay.
				clearStyleInRange(styleType, start, end);
			}
		}

		ListHelper.applyListItemBulletStyleByEnv(editable, start, end);
		
		notifierRegistry.notifyState(ChStyleNotifier.class);
		notifierRegistry.notifyState(ParStyleNotifier.class);

		// 通知字体样式改变了
		if (textStyleChangedListener != null) {
			textStyleChangedListener.afterTextStyleChanged();
		}
	}

	// 操作区间内的span中找到以下样式种类的span，至少要完全包含在区间内
	@Override
	public Map<IStyleable.StyleType, Style> getSelectionFullMatchedStyles() {
		int start = editTextCustom.getSelectionStart();
		int end = editTextCustom.getSelectionEnd();
		// Object.class passes every span class to ListHelper, which decides what counts as fully
		// matched.
		return ListHelper.getTextStylesByRange(editable, start, end, Object.class);
	}

	// 操作区间内的span中找到以下样式种类的span，有部分在区间内均认为选中
	public Map<IStyleable.StyleType, Style> getSelectionIntersectedStyles(IStyleable.StyleKind kind) {
		// Spans come from SpanHelper in sorted order and are filtered by kind. A later span of the
		// same type overwrites an earlier one in the map, so the result holds one Style per type.
		Map<IStyleable.StyleType, Style> matchedStyles = new HashMap<IStyleable.StyleType, Style>();
		int start = editTextCustom.getSelectionStart();
		int end = editTextCustom.getSelectionEnd();
		Object[] spans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, Object.class);
		for (Object span : spans) {
			Style style = SpanBuilder.getStyle(span);
			if (style.getType().getKind().equals(kind)) {
				matchedStyles.put(style.getType(), style);
			}
		}
		return matchedStyles;
	}

	@Override
	public Map<IStyleable.StyleType, Style> getShouldAppliedStyles() {
		// Read-only views over the live maps, so they reflect later changes but callers cannot
		// modify them.
		return Collections.unmodifiableMap(shouldAppliedStyles);
	}

	@Override
	public Map<IStyleable.StyleType, Style> getShouldRemovedStyles() {
		return Collections.unmodifiableMap(shouldRemovedStyles);
	}

	/**
	 * TextWatcher
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 记住段落开头处的margin span，换行后在onTextChanged中恢复其区间
		rememberLeadingMargin(start, editable);

		// 创建ImageSpan时只会在编辑位置前面插入一个\uFFFC, 当按下：1、左右光标键；2、删除键；3、小键盘退格键；都可能导致删除内嵌图片
		if (after == 0 && start >= 0) {
			CharSequence removedChars = s.subSequence(start, start + count);
			String removedCharsString = removedChars.toString();
			if (removedCharsString.contains(INNER_PICTURES_SIGN) && innerImageRemoveListener != null) {
				this.innerImageRemoveListener.onInnerImageRemove();
			}
		}
	}

	/**
	 * TextWatcher 
	 * 同beforeTextChanged之间存在协同工作关系
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Handles the text change after the fact. The steps, in order, are: restoring a margin
		// span, placing placeholders after a new line, applying and then dropping pending styles,
		// cleaning up after deletions, executing placeholders in the changed range and rebuilding
		// paragraphs or list items. Any RuntimeException is printed instead of being thrown back
		// into the input path.
		try {
		// On a skipped call the pending style maps are left untouched, so they still apply to the
		// next real insertion.
		if (skipNextTextChange) {
			skipNextTextChange = false;
			return;
		}

		restoreLeadingMargin(editable);

		// 在段落间用'回车'来换行的时候需要记住margin属性，会丢失问题, ListItemSpan 也是继承LeadingMarginSpan.Standard的,所以也包含在此处
		if (before == 0 && s.length() != 0 && s.charAt(start) == '\n') {
			PhOpSpan phOpSpan;
			ListSpan[] listSpans = editable.getSpans(start, start + 1, ListSpan.class);
			if (listSpans.length == 0) {
				phOpSpan = new ParPhOpSpan(editable);
			} else {
				phOpSpan = new ListItemPhOpSpan(editable, listSpans[0].getListType());
			}
			
			// The newline is the last character. For example, with "ab" in a list item on 0..2,
			// typing '\n' at 2 gives "ab\n". The append makes it "ab\n\n", the item is set to
			// 0..3, the list placeholder covers 3..4 and the caret goes to 3.
			if (s.length() == start + 1) {
				ListItemSpan[] listItemSpanInStart = editable.getSpans(start, start, ListItemSpan.class);
				if (listItemSpanInStart.length != 0) {
					skipNextTextChange = true;	//editable.append 将进入 change状态
					editable.append('\n');
					
					//注：此处需要记录段落起始位置，之后重新构建listItemSpan
					int startPart = editable.getSpanStart(listItemSpanInStart[0]);
					editable.setSpan(listItemSpanInStart[0], startPart, start + 1, Spannable.SPAN_PARAGRAPH);

					editable.setSpan(phOpSpan, start + 1, start + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					// Outside a list item, a zero-width INCLUSIVE_INCLUSIVE placeholder at the
					// start of the new line grows with whatever is typed there.
					editable.setSpan(phOpSpan, start + 1, start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				editTextCustom.setSelection(start + 1);
			} else {
				editable.setSpan(phOpSpan, start + 1, start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		Iterator<Map.Entry<StyleType, Style>> iterator = shouldAppliedStyles.entrySet().iterator();
		// end marks the end of the inserted range; the flag follows the same start-of-text rule as
		// setStyle.
		int end = start + count;
		int flag= 0;
		if(start == 0){
			flag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
		}else{
			flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
		}
		while (iterator.hasNext()) {
			Map.Entry<StyleType, Style> styleEntry = iterator.next();

			// 新建一个实例，也能避免覆盖其他span的属性
			Class<?> spanCls = SpanBuilder.getSpanClassType(styleEntry.getKey());
			// Looks for a span of the class at end. If none is found, it takes a span touching end
			// and keeps it only if that span actually ends at end.
			Object lastSpan = SpanHelper.getSpan(editable, end, spanCls);
			if (lastSpan == null) {
				Object[] spans = editable.getSpans(end, end, spanCls); // 后置相邻span
				lastSpan = spans.length == 0 ? null : spans[0];
				if (lastSpan != null && end != editable.getSpanEnd(lastSpan)) {
					lastSpan = null;
				}
			}
			
			int lastSpanStart = editable.getSpanStart(lastSpan);
			int lastSpanEnd = editable.getSpanEnd(lastSpan);
			// If the insertion starts strictly inside an existing span, or at its end, the text
			// extends that span, and a new span is applied only when the style differs. Otherwise
			// a new span covers the inserted range, and it is merged with a following span that
			// begins exactly at end.
			if (!(start > lastSpanStart && start <= lastSpanEnd)) { // 非扩展区间
				// 覆盖插入
				Object span = SpanBuilder.build(styleEntry.getValue());
				editable.setSpan(span, start, end, flag);

				// 合并相邻
				int indexInSpans = SpanHelper.getSpanIndex(editable, span);
				if(end == lastSpanStart){
					SpanHelper.mergeNext(editable, indexInSpans, spanCls , true);
				}
			}else if (start > lastSpanStart && start <= lastSpanEnd) {// 插入位置在已存在的Span内
				if (!styleEntry.getValue().equals(SpanBuilder.getStyle(lastSpan))) {
					// 插入区间扩展了已存在的Span
					Object span = SpanBuilder.build(styleEntry.getValue());
					SpanHelper.applySpan(editable, span, start, start + count);
				}
			}			
		} // for shouldApplyStyles

		// Cleared even if no span was made, so a pending style never leaks into a later edit.
		shouldAppliedStyles.clear(); //必须清除，以免影响下次
		// Only for pure insertions, each span of a pending-removal type that overlaps the new text
		// is split around it. For example, bold on 0..10 with text typed at 5..8 leaves bold
		// outside 5..8.
		if (before == 0) { // 插入字符
			SpanInterval selectionInterval = new SpanInterval(start, end); // 新插入的区间
			Iterator<Style> it = shouldRemovedStyles.values().iterator();
			while (it.hasNext()) {
				Object[] forRemoveSpans = getSpansByType(start, end, it.next().getType());
				for (Object forRemoveSpan : forRemoveSpans) {
					SpanInterval remaveSpanInterval = getSpanInterval(forRemoveSpan);
					SpanInterval[] numOfIntervals = SpanIntervalHelper.substract(remaveSpanInterval, selectionInterval);

					editable.removeSpan(forRemoveSpan);
					Style preStyle = SpanBuilder.getStyle(forRemoveSpan);
					for (SpanInterval numOfInterval : numOfIntervals) {
						editable.setSpan(SpanBuilder.build(preStyle), numOfInterval.start, numOfInterval.end,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
			}
		}
		// Cleared on deletions too, so a removal chosen at a caret is dropped if the next change
		// deletes text.
		shouldRemovedStyles.clear();

		// 删除字符,且有Span发生变化，由于未作真正的合并处理，先执行
		if (before > 0) {
			removeEmptySpans(start, CharacterStyle.class);
			ParagraphStyle[] paraSpans = editable.getSpans(start, start, ParagraphStyle.class);
			for (ParagraphStyle paraSpan : paraSpans) {
				if (editable.getSpanStart(paraSpan) == editable.getSpanEnd(paraSpan)) {
					editable.removeSpan(paraSpan);
				} else {
					removeEmptySpans(editable.getSpanStart(paraSpan), ParagraphStyle.class);
					removeEmptySpans(editable.getSpanEnd(paraSpan), ParagraphStyle.class);
				}
			}
		}

		// 删除时，编制号段落的前后内容有可能merge
		if (before > 0 && ListHelper.getList(editable, start) != null) {
			// Deleting a paragraph break inside a list can join two list parts, so they are merged
			// from start.
			ListHelper.mergeNext(editable, start, true);
		}
		
		// Executes placeholders that now overlap the changed range, such as the one from the
		// constructor or one left after a newline. Paragraph placeholders run before list-item
		// ones.
		ParPhOpSpan[] parPhOpSpans = editable.getSpans(start, start + count, ParPhOpSpan.class);
		for(ParPhOpSpan phOpSpan : parPhOpSpans){
			phOpSpan.execute();
		}
		
		ListItemPhOpSpan[] listItemPhOpSpans = editable.getSpans(start, start + count, ListItemPhOpSpan.class);
		for(ListItemPhOpSpan phOpSpan : listItemPhOpSpans){
			phOpSpan.execute();
		}

		// When a deletion empties the document, a fresh placeholder at 0 brings back the same
		// state the constructor sets up.
		if (before > 0 && editable.length() == 0) {
			PhOpSpan phOpSpan = new ParPhOpSpan(editable);
			editable.setSpan(phOpSpan, 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		if (before == 0) {
			// Walks the lists overlapping the inserted range in returned order. Gaps before each
			// list get paragraph spans, and each list gets its items rebuilt. For example,
			// inserting 0..20 with one list on 5..12 gives paragraphs 0..5, items rebuilt from 5
			// and paragraphs 12..20. An empty array makes the whole range plain paragraphs; null
			// rebuilds nothing.
			int changedEnd = start + count;
			ListSpan[] listSpans = ListHelper.getLists(editable, start, changedEnd);
			if(listSpans != null){
				int rangeEnd = start;
				for(int i = 0;i < listSpans.length;i++){
					
					int sStart = editable.getSpanStart(listSpans[i]);
					int sEnd = editable.getSpanEnd(listSpans[i]);
					
					if(sStart > rangeEnd){
						ParaHelper.applyParaByNChar(editable, rangeEnd, sStart);
						ListHelper.recreateListItemsByNChar(editable, sStart);
					}else{
						ListHelper.recreateListItemsByNChar(editable, rangeEnd);
					}
					
					rangeEnd = sEnd;
				}
				
				if(rangeEnd < changedEnd){
					ParaHelper.applyParaByNChar(editable, rangeEnd, changedEnd);
				}
			}
		}

		// 仅需在光标所在ListSpan区间内设置即可
		ListHelper.applyListItemBulletStyleByEnv(editable, start , start + 1);
		
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * SelectionChangedListener 
	 *
	 */
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		// Refreshes both notifiers so their listeners see the styles at the new selection.
		notifierRegistry.notifyState(ChStyleNotifier.class);
		notifierRegistry.notifyState(ParStyleNotifier.class);
	}

	/**
	 * SpanChangedListener 
	 *
	 */
	@Override
	public void onSpanChanged(Object span) {
		notifierRegistry.notifyState(ChStyleNotifier.class);
		notifierRegistry.notifyState(ParStyleNotifier.class);
	}

	/**
	 * OnEditorActionListener 
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * 焦点监听交给内部的EditText
	 */
	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
		// Forwarded because the inner EditText is the view that actually gains focus.
		editTextCustom.setOnFocusChangeListener(listener);
	}

	// 自行恢复html、选区和焦点状态
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Restores state only when this view has an id. Focus is requested before setHtml, and the
		// selection is restored only if one was saved, meaning its start is not -1. Children are
		// not dispatched to, so the inner EditText does not restore its own separate state.
		if (getId() != NO_ID) {
			Parcelable state = container.get(getId());
			if (state != null && state instanceof MailEditorParcelable) {
				MailEditorParcelable ss = (MailEditorParcelable) state;
				if (ss.isFocused()) {
					try {
						this.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				setHtml(ss.getHtml());
				if (ss.getSelectionStart() != -1) {
					setSelection(ss.getSelectionStart(), ss.getSelectionEnd());
				}
			}
			// 不再分发给子view
		}
	}

	// 只保存html、选区和焦点状态
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		if (getId() != NO_ID) {
			// Values are written in the order MailEditorParcelable reads them: HTML, start, end,
			// focus. The position is rewound so the constructor reads from the beginning, and the
			// Parcel is recycled once its values have been read out.
			Parcel p = Parcel.obtain();
			p.writeString(getHtml());
			p.writeInt(getSelectionStart());
			p.writeInt(getSelectionEnd());
			p.writeInt(editTextCustom.isFocused() ? 1 : 0);
			p.setDataPosition(0);
			MailEditorParcelable mp = new MailEditorParcelable(p);
			p.recycle();
			container.put(getId(), mp);
		}
		// 不再分发给子view
	}

	// 换行前记住光标所在段落的margin span及其区间
	private void rememberLeadingMargin(int where, Spannable spannable) {
		// Records a margin span only when the change begins a non-empty paragraph or is at the end
		// of text: the position must follow a '\n' and must not itself hold a '\n'. The first span
		// at that position whose end comes right after a '\n' wins; if none qualifies,
		// pendingMarginSpan stays null.
		if (!skipNextTextChange && where > 0 && spannable.charAt(where - 1) == '\n'
				&& (spannable.length() <= where || spannable.charAt(where) != '\n')) {
			pendingMarginSpan = null;
			LeadingMarginSpan.Standard[] spans = spannable.getSpans(where, where, LeadingMarginSpan.Standard.class);
			if (spans != null && spans.length > 0) {
				for (int i = 0; i < spans.length; i++) {
					pendingMarginRange[1] = spannable.getSpanEnd(spans[i]);
					if (pendingMarginRange[1] <= spannable.length() && spannable.charAt(pendingMarginRange[1] - 1) == '\n') {
						pendingMarginRange[0] = spannable.getSpanStart(spans[i]);
						pendingMarginSpan = spans[i];
						return;
					}
				}
				return;
			}
		}
	}

	// 把被换行扩展的margin span恢复到原区间，并把后面的空span补到新段落上
	private void restoreLeadingMargin(Spannable spannable) {
		// If the change stretched the recorded span past its old end, it is put back on its
		// recorded range. A zero-length margin span at the stretched end then takes over the new
		// part. For example, with a recorded 0..4 now ending at 6, the span returns to 0..4 and
		// the empty span at 6 becomes 4..6.
		if (pendingMarginSpan != null) {
			int spanEnd = spannable.getSpanEnd(pendingMarginSpan);
			if (spanEnd > pendingMarginRange[1]) {
				try {
					spannable.setSpan(pendingMarginSpan, pendingMarginRange[0], pendingMarginRange[1], Spannable.SPAN_PARAGRAPH);
					LeadingMarginSpan.Standard[] spans = spannable.getSpans(spanEnd, spanEnd,
							LeadingMarginSpan.Standard.class);
					if (spans != null && spans.length > 0
							&& spannable.getSpanStart(spans[0]) == spannable.getSpanEnd(spans[0])) {
						spannable.setSpan(spans[0], pendingMarginRange[1], spanEnd, Spannable.SPAN_PARAGRAPH);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		// Always cleared, so a remembered span applies to a single change only.
		pendingMarginSpan = null;
	}

	/**
	 * Saved editor state. The selection defaults to -1, and the constructor and writeToParcel use
	 * the same field order, so the CREATOR round trip lines up.
	 */
	public static class MailEditorParcelable implements Parcelable {

		private String html;
		private int selectionStart = -1;
		private int selectionEnd = -1;
		private int focused;

		public MailEditorParcelable(Parcel p) {
			html = p.readString();
			selectionStart = p.readInt();
			selectionEnd = p.readInt();
			focused = p.readInt();
			// The constructor only reads the Parcel; recycling it is left to its owner.
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel p, int flags) {
			p.writeString(html);
			p.writeInt(selectionStart);
			p.writeInt(selectionEnd);
			p.writeInt(focused);
		}

		public String getHtml() {
			return this.html;
		}

		public int getSelectionStart() {
			return this.selectionStart;
		}

		public int getSelectionEnd() {
			return this.selectionEnd;
		}

		public boolean isFocused() {
			return this.focused != 0;
		}

		public static final Parcelable.Creator<MailEditorParcelable> CREATOR = new Parcelable.Creator<MailEditorParcelable>() {
			public MailEditorParcelable createFromParcel(Parcel p) {
				return new MailEditorParcelable(p);
			}

			public MailEditorParcelable[] newArray(int size) {
				return new MailEditorParcelable[size];
			}
		};
	}

	/**
	 * Called at the end of every setStyle and clearStyle.
	 */
	public interface OnTextStyleChangedListener {
		public void afterTextStyleChanged();
	}

	/**
	 * Called from beforeTextChanged when a pure deletion removes an object replacement character.
	 */
	public interface OnTextInnerImageRemoveListener {
		public void onInnerImageRemove();
	}

	/*******************************************Record Edit******************************************************/
	// 在光标位置插入图片
	public void insertPicture(Uri imageUrl, boolean isRecord) {
		// Inserts at the selection start without replacing any selected text; a null uri does
		// nothing. A <br/> is added first unless the caret is at 0 or follows a '\n', so the image
		// starts on its own line. For a recording, a trailing <br/> also ends the line after it.
		if (imageUrl != null) {
			Editable edit = editTextCustom.getEditableText();
			int beforeLocation = editTextCustom.getSelectionStart();
			CharSequence beforeText = null;
			if (beforeLocation > 0) {
				beforeText = editTextCustom.getText().subSequence(beforeLocation - 1, beforeLocation);
			}
			StringBuffer html = new StringBuffer();

			if (beforeText != null && !beforeText.toString().equals("\n")) {
				html.append("<br/>");
			}
			if (!isRecord) {
				html.append("<img src=\"" + imageUrl.toString() + "\"/>");
			} else {
				html.append("<img src=\"" + imageUrl.toString() + "\"/><br/>");
			}
			Spanned spanned = Html.fromHtml(html.toString(), imageGetter, null);
			edit.insert(beforeLocation, spanned);
		}
	}

	public void insertRecord(Uri imageUrl, Uri recordUrl) {
		// Always inserts a line break, then a link to recordUrl wrapping a text label and the
		// image, then another line break, all at the selection start.
		Editable edit = editTextCustom.getEditableText();

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<br/>");
		stringBuffer.append("<a href=\"" + recordUrl.toString() + "\">");
		stringBuffer.append("录音文件");
		stringBuffer.append("<img src=\"" + imageUrl.toString() + "\"/>");
		stringBuffer.append("</a><br/>");
		Spanned spanned = Html.fromHtml(stringBuffer.toString(), imageGetter, null);
		edit.insert(editTextCustom.getSelectionStart(), spanned);
	}

	public int dip2px(float dipValue) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel for positive values. For
		// example, 10dip at density 2.75 gives 27.5 + 0.5 = 28.
		float scale = getContext().getResources().getDisplayMetrics().density;
		int px=(int) (dipValue * scale + 0.5f);
		return px;
	}
}
