/*
 * Checks the rich text editor: styling a selection, clearing part of a style, numbered lists,
 * pasted paragraph spans, notices to style listeners, and a round trip through HTML. setUp puts a
 * fresh MailEditor in an activity and keeps the Editable of its inner field, which every helper
 * edits directly. type inserts one character at a time at the cursor. spanAt finds a span of a
 * given class that covers exactly a given range.
 */
package com.velberia.email.widget.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import com.google.common.eventbus.Subscribe;
import com.velberia.email.widget.text.IStyleable.StyleType;
import com.velberia.email.widget.text.notifier.ChStyleNotifierEvent;
import com.velberia.email.widget.text.span.FontItalicSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.SpanHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailEditorTest {
    private MailEditor editor;
    private Editable text;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new MailEditor(activity, null);
        activity.setContentView(editor);
        // This is the live text of the inner edit field, so inserting into it moves the editor's
        // cursor the way typing does.
        text = editor.innerGetEditText().getText();
    }

    /**
     * One insert per character, each at the current cursor, so every keystroke reaches the
     * editor's change handling separately.
     */
    private void type(String s) {
        for (char c : s.toCharArray()) {
            int at = editor.getSelectionStart();
            // The cursor moves past the inserted character, so the next one lands after it.
            text.insert(at, String.valueOf(c));
        }
    }

    private static Style style(StyleType type, Object arg) {
        // Builds a Style holding only a type and a main argument; the argument is null for types
        // that need none.
        return new Style.StyleBuilder().setType(type).setMainArgument(arg).create();
    }

    private <T> T spanAt(int start, int end, Class<T> cls) {
        for (T span : text.getSpans(start, end, cls)) {
            // Bounds must match exactly, so a span over a wider or narrower range is not returned.
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
                return span;
            }
        }
        // Null means no span of that class has exactly these bounds, which the asserts test for.
        return null;
    }

    @Test
    public void stylesTheSelection() {
        type("hello world");
        editor.setSelection(0, 5);
        editor.setStyle(style(StyleType.FONT_BOLD, null));
        editor.setSelection(6, 11);
        editor.setStyle(style(StyleType.FONT_ITALIC, null));
        // Color and size apply to the same selection, 6 to 11, which is still set.
        editor.setStyle(style(StyleType.FONT_COLOR, Color.RED));
        editor.setStyle(style(StyleType.FONT_SIZE, 30));

        // Bold is stored as a platform StyleSpan and italic as the editor's FontItalicSpan, so
        // each is looked up by its own class.
        assertEquals(Typeface.BOLD, spanAt(0, 5, StyleSpan.class).getStyle());
        assertTrue(spanAt(6, 11, FontItalicSpan.class) != null);
        assertEquals(Color.RED, spanAt(6, 11, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(30, spanAt(6, 11, AbsoluteSizeSpan.class).getSize());

        // clearing bold from the middle of it leaves the two ends
        editor.setSelection(1, 3);
        // Clearing 1 to 3 from bold 0 to 5 splits it into 0 to 1 and 3 to 5.
        editor.clearStyle(StyleType.FONT_BOLD);
        assertTrue(spanAt(0, 1, StyleSpan.class) != null);
        assertTrue(spanAt(3, 5, StyleSpan.class) != null);
    }

    @Test
    public void numberedListNumbersAndRenumbers() {
        // Three paragraphs: "one" at 0 to 3, "two" at 4 to 7, "three" at 8 to 13.
        type("one\ntwo\nthree");
        editor.setSelection(0, text.length());
        // Numbering the whole text gives each paragraph its own list item.
        editor.setStyle(style(StyleType.P_NUMBERING, null));
        assertEquals(List.of(1, 2, 3), numbers());

        // Offset 4 is the start of "two", so typing "new" and a line break adds a paragraph before
        // it, and the items must be renumbered 1 to 4.
        editor.setSelection(4);
        type("new\n");
        assertEquals(List.of(1, 2, 3, 4), numbers());
    }

    private List<Integer> numbers() {
        ListItemSpan[] items = text.getSpans(0, text.length(), ListItemSpan.class);
        // getSpans promises no order, so the items are sorted by start to read their numbers in
        // text order.
        SpanHelper.sortSpansAscByStart(text, items);
        List<Integer> numbers = new ArrayList<>();
        for (ListItemSpan item : items) {
            numbers.add(item.getNumber());
        }
        return numbers;
    }

    @Test
    public void typedTextBringsNoParagraphSpans() {
        type("ab\n");
        SpannableString pasted = new SpannableString("xy");
        // A paragraph span with a 40 pixel margin comes in with the inserted text, as a paste
        // would bring it.
        pasted.setSpan(new LeadingMarginSpan.Standard(40), 0, 2, Spanned.SPAN_PARAGRAPH);
        text.insert(text.length(), pasted);
        for (LeadingMarginSpan.Standard span : text.getSpans(0, text.length(), LeadingMarginSpan.Standard.class)) {
            // Any such span left in the text must give no margin.
            assertEquals(0, span.getLeadingMargin(true));
        }
    }

    public static class Toolbar {
        /**
         * The last event received, read after each cursor move.
         */
        ChStyleNotifierEvent last;

        @Subscribe
        public void onNotify(ChStyleNotifierEvent event) {
            last = event;
        }
    }

    @Test
    public void notifiesTheStyleUnderTheCursor() {
        Toolbar toolbar = new Toolbar();
        editor.registerNotifierListener(toolbar);
        type("bold plain");
        editor.setSelection(0, 4);
        editor.setStyle(style(StyleType.FONT_BOLD, null));
        // A cursor at 2 is inside bold 0 to 4, so the event lists bold; at 7 it is in the plain
        // word, so bold is missing.
        editor.setSelection(2);
        assertTrue(toolbar.last.getStyles().containsKey(StyleType.FONT_BOLD));
        editor.setSelection(7);
        assertTrue(!toolbar.last.getStyles().containsKey(StyleType.FONT_BOLD));
    }

    @Test
    public void htmlGoesOutAndComesBack() {
        type("Title\nfirst\nsecond");
        editor.setSelection(0, 5);
        editor.setStyle(style(StyleType.FONT_BOLD, null));
        editor.setSelection(6, text.length());
        editor.setStyle(style(StyleType.P_NUMBERING, null));
        String html = editor.getHtml();

        // The HTML is read back in and written out again; equal strings show the bold and the list
        // survive the round trip.
        editor.setHtml(html);
        assertEquals(html, editor.getHtml());
    }
}
