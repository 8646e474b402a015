/*
 * Converts between HTML and editor text with spans, in both directions. fromHtml runs the TagSoup
 * parser over the string, and Handler, a SAX handler, builds the text. Each start tag pushes an
 * Open record with its offset and span, and the matching end tag pops records and sets their spans
 * over the text written since. toHtml walks a Spanned, writes list spans as ol or ul blocks and
 * sends everything else through withinLine, which turns each run of character spans into nested
 * tags. escape turns markup and non-ASCII characters into references, and the two style patterns
 * accept the same forms that withinLine writes.
 */
package com.velberia.email.widget.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.velberia.email.widget.text.span.FontItalicSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListTagHandler;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanHelper;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mail editor's HTML: its spans go out as HTML and come back in as the same spans. Lists are
 * ul/ol with li; tags this parser doesn't know (the lists among them) go to the tag handler,
 * a {@link ListTagHandler} when none is given.
 */
public class SpannedHtmlParser {

    /**
     * Only a colour property at the start of the style or right after a semicolon matches, so a
     * property such as background-color is passed over; only six hex digits are taken, e.g.
     * "color:#3366cc".
     */
    private static final Pattern COLOR = Pattern.compile("(?:^|;)\\s*color\\s*:\\s*(#[0-9a-fA-F]{6})");
    /**
     * Takes the first whole-pixel font size, e.g. "font-size: 14px" gives 14; other units don't
     * match and leave the size unset.
     */
    private static final Pattern FONT_SIZE = Pattern.compile("font-size\\s*:\\s*(\\d+)px");

    /**
     * Null HTML parses as empty text. The handler writes straight into out, which is returned with
     * its spans; any exception while configuring or parsing is rethrown wrapped in a
     * RuntimeException.
     */
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Parser parser = new Parser();
        SpannableStringBuilder out = new SpannableStringBuilder();
        try {
            parser.setProperty(Parser.schemaProperty, new HTMLSchema());
            Handler handler = new Handler(out, parser, imageGetter,
                    tagHandler != null ? tagHandler : new ListTagHandler());
            parser.setContentHandler(handler);
            parser.parse(new InputSource(new StringReader(html == null ? "" : html)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * A tag still open: its lower-case name, the output offset where it began, and the span to set
     * when it closes, or null for a tag that only marks where it ends, such as p, div, html or an
     * a without href.
     */
    private static class Open {
        final String tag;
        final int start;
        final Object span;

        Open(String tag, int start, Object span) {
            this.tag = tag;
            this.start = start;
            this.span = span;
        }
    }

    /**
     * opened is the stack of tags not yet closed, newest on top; reader is handed to the tag
     * handler with each tag it gets, as Html.TagHandler expects.
     */
    private static class Handler extends DefaultHandler {
        private final SpannableStringBuilder out;
        private final XMLReader reader;
        private final Html.ImageGetter imageGetter;
        private final Html.TagHandler tagHandler;
        private final Deque<Open> opened = new ArrayDeque<>();

        Handler(SpannableStringBuilder out, XMLReader reader, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
            this.out = out;
            this.reader = reader;
            this.imageGetter = imageGetter;
            this.tagHandler = tagHandler;
        }

        /**
         * Ends the current line unless the output is empty or already ends in one, so nested or
         * back-to-back blocks don't stack blank lines.
         */
        private void newLine() {
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Tag names are compared in lower case, so <B> and <b> take the same branch.
            String tag = localName.toLowerCase();
            Object span = null;
            // br writes its line break at once and pushes nothing; endElement returns early for
            // it.
            if (tag.equals("br")) {
                out.append('\n');
                return;
            } else if (tag.equals("p") || tag.equals("div")) {
                // A block starts on a new line; its entry holds no span and serves only to end the
                // line again when it closes.
                newLine();
            } else if (tag.equals("b") || tag.equals("strong")) {
                span = new StyleSpan(Typeface.BOLD);
            } else if (tag.equals("i") || tag.equals("em")) {
                span = new FontItalicSpan(Typeface.ITALIC);
            } else if (tag.equals("u")) {
                span = new UnderlineSpan();
            } else if (tag.equals("a")) {
                String href = attributes.getValue("href");
                // An a without href still pushes an entry, with no span, so its end tag finds it.
                span = href == null ? null : new URLSpan(href);
            } else if (tag.equals("font") || tag.equals("span")) {
                // font and span push their own entries, one per style found.
                startFont(tag, attributes);
                return;
            } else if (tag.equals("img")) {
                // The placeholder character is always written, so the text keeps one character per
                // picture; the ImageSpan, which keeps the source for toHtml, is set over it only
                // when the image getter returns a drawable.
                String src = attributes.getValue("src");
                Drawable d = imageGetter == null ? null : imageGetter.getDrawable(src);
                int start = out.length();
                out.append(MailEditor.INNER_PICTURES_SIGN);
                if (d != null) {
                    out.setSpan(new ImageSpan(d, src), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            } else if (!tag.equals("html") && !tag.equals("body") && !tag.equals("head")) {
                tagHandler.handleTag(true, tag, out, reader);
                return;
            }
            // html, body and head fall through here too, with no span.
            opened.push(new Open(tag, out.length(), span));
        }

        /**
         * A colour in the style wins over a color attribute, e.g. <font color="#000000"
         * style="color:#ff0000"> gives #ff0000.
         */
        private void startFont(String tag, Attributes attributes) {
            String style = attributes.getValue("style");
            String color = attributes.getValue("color");
            Integer size = null;
            if (style != null) {
                Matcher m = COLOR.matcher(style);
                if (m.find()) {
                    color = m.group(1);
                }
                m = FONT_SIZE.matcher(style);
                if (m.find()) {
                    size = Integer.valueOf(m.group(1));
                }
            }
            // One entry per span, all closed by the same end tag.
            int start = out.length();
            // This span-less entry is pushed first and so lies deepest; endElement stops popping
            // at it, which closes the colour and size entries above it along with it.
            opened.push(new Open(tag, start, null));
            if (color != null) {
                // Color.parseColor throws IllegalArgumentException for a value it cannot read.
                try {
                    opened.push(new Open(tag, start, new ForegroundColorSpan(Color.parseColor(color))));
                } catch (IllegalArgumentException ignored) {
                    // an unknown colour leaves the text as it is
                }
            }
            if (size != null) {
                opened.push(new Open(tag, start, new AbsoluteSizeSpan(size)));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // br and img pushed nothing, so there is nothing to close.
            String tag = localName.toLowerCase();
            if (tag.equals("br") || tag.equals("img")) {
                return;
            }
            boolean known = false;
            // The stack iterates from newest to oldest; a tag counts as known only if some open
            // entry has its name.
            for (Open o : opened) {
                if (o.tag.equals(tag)) {
                    known = true;
                    break;
                }
            }
            // End tags with no open entry, like those of tags the handler took, go back to it.
            if (!known) {
                if (!tag.equals("html") && !tag.equals("body") && !tag.equals("head")) {
                    tagHandler.handleTag(false, tag, out, reader);
                }
                return;
            }
            // Entries opened after this tag and still unclosed are closed here too, at the same
            // offset, so <b><i>x</b>y ends the italic before y.
            while (!opened.isEmpty()) {
                Open o = opened.pop();
                // A span is set only over text written since its start, so an empty element leaves
                // no zero-length span.
                if (o.span != null && o.start < out.length()) {
                    out.setSpan(o.span, o.start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The last entry of this tag is the one pushed first.
                if (o.tag.equals(tag) && (o.span == null || !(tag.equals("font") || tag.equals("span")))) {
                    break;
                }
            }
            // Closing a block ends its line, so the following text starts on a new one.
            if (tag.equals("p") || tag.equals("div")) {
                newLine();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Runs of white space are one space, and none at the start of a line.
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < start + length; i++) {
                char c = ch[i];
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    // The character before a white-space one is the last one kept in this chunk,
                    // else the last one already written, else a line start when nothing is written
                    // yet. E.g. "  a \n b" after a line break gives "a b".
                    char prev = sb.length() > 0 ? sb.charAt(sb.length() - 1)
                            : out.length() > 0 ? out.charAt(out.length() - 1) : '\n';
                    if (prev != ' ' && prev != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }
            out.append(sb);
        }
    }

    /**
     * The text as HTML: lines end in br, each list is an ol or ul whose items are li, and the
     * character spans become b, i, u, a, span style and img.
     */
    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        int len = text.length();
        int i = 0;
        // Each pass writes either a whole list starting at i, or the plain text up to where the
        // next list starts.
        while (i < len) {
            ListSpan list = listStartingAt(text, i);
            if (list != null) {
                int listEnd = text.getSpanEnd(list);
                // Only ListType.NUMBERED becomes ol; every other type is written as ul.
                String tag = list.getListType() == ListType.NUMBERED ? "ol" : "ul";
                out.append('<').append(tag).append('>');
                // Items come from the list's range and are sorted, since getSpans doesn't promise
                // positional order.
                ListItemSpan[] items = text.getSpans(i, listEnd, ListItemSpan.class);
                SpanHelper.sortSpansAscByStart(text, items);
                for (ListItemSpan item : items) {
                    // An item is clipped to the list's range, and its closing line break is
                    // dropped because </li> already ends the line; e.g. an item "x\n" over 3..5
                    // writes <li>x</li>.
                    int s = Math.max(text.getSpanStart(item), i);
                    int e = Math.min(text.getSpanEnd(item), listEnd);
                    if (e > s && text.charAt(e - 1) == '\n') {
                        e--;
                    }
                    out.append("<li>");
                    withinLine(out, text, s, e);
                    out.append("</li>");
                }
                out.append("</").append(tag).append('>');
                // The max keeps i moving forward even if the list's end were not past i.
                i = Math.max(listEnd, i + 1);
            } else {
                // Steps through ListSpan boundaries until one where a list starts, or to the end;
                // a list's end is passed over, so the text after it joins this run.
                int next = text.nextSpanTransition(i, len, ListSpan.class);
                while (next < len && listStartingAt(text, next) == null) {
                    next = text.nextSpanTransition(next, len, ListSpan.class);
                }
                int e = next;
                // The list's own tag starts its line, so the line break before it is not written.
                if (next < len && e > i && text.charAt(e - 1) == '\n') {
                    e--;
                }
                withinLine(out, text, i, e);
                i = next;
            }
        }
        return out.toString();
    }

    /**
     * A list counts only if it starts at exactly this index and covers at least one character; a
     * list that merely spans the index doesn't count.
     */
    private static ListSpan listStartingAt(Spanned text, int index) {
        for (ListSpan list : text.getSpans(index, index + 1, ListSpan.class)) {
            if (text.getSpanStart(list) == index && text.getSpanEnd(list) > index) {
                return list;
            }
        }
        return null;
    }

    /**
     * Cuts start..end at every CharacterStyle boundary. Each run opens a tag for every span
     * covering it, writes its characters and closes the tags in reverse order, so tags always
     * nest. A span over several runs is reopened in each: bold over "ab" with underline over "b"
     * writes <b>a</b>, then b inside both <b> and <u>.
     */
    private static void withinLine(StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] spans = text.getSpans(i, next, CharacterStyle.class);
            StringBuilder close = new StringBuilder();
            boolean image = false;
            for (CharacterStyle span : spans) {
                // getSpans also returns spans that only touch the run's edges; these are skipped.
                if (text.getSpanStart(span) >= next || text.getSpanEnd(span) <= i) {
                    continue;
                }
                // The img tag stands in for the placeholder character, so the run's own text isn't
                // written.
                if (span instanceof ImageSpan) {
                    out.append("<img src=\"").append(escape(((ImageSpan) span).getSource())).append("\">");
                    image = true;
                } else if (span instanceof StyleSpan) {
                    String tag = ((StyleSpan) span).getStyle() == Typeface.BOLD ? "b" : "i";
                    out.append('<').append(tag).append('>');
                    close.insert(0, "</" + tag + ">");
                } else if (span instanceof UnderlineSpan) {
                    out.append("<u>");
                    close.insert(0, "</u>");
                } else if (span instanceof URLSpan) {
                    out.append("<a href=\"").append(escape(((URLSpan) span).getURL())).append("\">");
                    close.insert(0, "</a>");
                } else if (span instanceof ForegroundColorSpan) {
                    // The alpha byte is masked off and the rest is written as six lower-case hex
                    // digits, e.g. 0xFF3366CC gives color:#3366cc, the form the COLOR pattern
                    // reads back.
                    out.append(String.format("<span style=\"color:#%06x\">",
                            ((ForegroundColorSpan) span).getForegroundColor() & 0xFFFFFF));
                    close.insert(0, "</span>");
                } else if (span instanceof AbsoluteSizeSpan) {
                    out.append("<span style=\"font-size:").append(((AbsoluteSizeSpan) span).getSize()).append("px\">");
                    close.insert(0, "</span>");
                }
            }
            if (!image) {
                for (int j = i; j < next; j++) {
                    char c = text.charAt(j);
                    // Line breaks inside the run become br, which fromHtml turns back into a line
                    // break.
                    if (c == '\n') {
                        out.append("<br>");
                    } else if (Character.isHighSurrogate(c) && j + 1 < next
                            && Character.isLowSurrogate(text.charAt(j + 1))) {
                        out.append(escape(text.subSequence(j, j + 2).toString()));
                        j++;
                    } else {
                        out.append(escape(String.valueOf(c)));
                    }
                }
            }
            out.append(close);
        }
    }

    /** Markup characters and the ones outside printable ASCII become character references. */
    private static String escape(String s) {
        // A null value, such as an image with no source, writes nothing.
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Walks by code point, so a surrogate pair is read as one value.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            i += Character.charCount(c);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c > 0x7E || c < ' ') {
                sb.append("&#").append(c).append(';');
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
