package com.velberia.email.widget.text.internal;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velberia.email.widget.text.ParaSpanRemoverInputFilter;

/**
 * The EditText inside MailEditor: it reports selection moves and changes of its style spans, and
 * keeps paragraph spans out of typed or pasted text.
 */
public class EditTextCustom extends EditText {

    /**
     * Told after the view has updated its own selection.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public interface OnSpanChangedListener {
        void onSpanChanged(Object span);
    }

    private OnSelectionChangedListener mSelectionChangedListener;
    private OnSpanChangedListener mSpanChangedListener;

    /**
     * Additions, removals and moves all go to spanChanged, which filters them.
     */
    private final SpanWatcher mSpanWatcher = new SpanWatcher() {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            spanChanged(what);
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            spanChanged(what);
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
            spanChanged(what);
        }
    };

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This replaces the whole filter array, so filters set before it, such as from XML, are
        // dropped.
        setFilters(new InputFilter[] {new ParaSpanRemoverInputFilter()});
        // Covers the whole text and grows with it, so it sees every span set on the editable.
        getEditableText().setSpan(mSpanWatcher, 0, getEditableText().length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void setSelectionChangedListener(OnSelectionChangedListener listener) {
        mSelectionChangedListener = listener;
    }

    public void setOnSpanChangedListener(OnSpanChangedListener listener) {
        mSpanChangedListener = listener;
    }

    /**
     * Listeners are optional and may be unset; then changes are ignored.
     */
    private void spanChanged(Object span) {
        // Only the style spans count; selection, composing and watcher spans change on every key.
        if (mSpanChangedListener != null
                && (span instanceof CharacterStyle || span instanceof ParagraphStyle)) {
            mSpanChangedListener.onSpanChanged(span);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Super runs first so the view's state is current when the listener asks for it.
        super.onSelectionChanged(selStart, selEnd);
        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
