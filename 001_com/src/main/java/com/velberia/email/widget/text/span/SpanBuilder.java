/*
 * Maps editor Style values to Android spans and back, with no state of its own. build makes a new
 * span from a Style's type and main argument, and getStyle rebuilds a Style from an existing
 * span's class and value. isStyleTypeAndArgumentsMatched compares a span's stored value with a
 * Style's argument. getSpanClassType and isTypeOf tie character style types to the exact span
 * class used when looking spans up. Paragraph types map to a zero-margin
 * LeadingMarginSpan.Standard or a zero-margin ListSpan.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.velberia.email.widget.text.IStyleable.StyleType;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.Style.StyleBuilder;
import com.velberia.email.widget.text.operatorspan.ListItemPhOpSpan;

/**
 * 构建span的工厂类
 */
public class SpanBuilder {

    /**
     * Returns null for any style type not handled below.
     */
    public static Object build(Style style) {
        Object span = null;
        StyleType styleType = style.getType();

        // Italic builds a FontItalicSpan rather than a plain StyleSpan, which matches the class
        // getSpanClassType returns for FONT_ITALIC.
        if (styleType.equals(StyleType.FONT_BOLD))
            span = new StyleSpan(Typeface.BOLD);
        else if (styleType.equals(StyleType.FONT_UNDERLINE))
            span = new UnderlineSpan();
        else if (styleType.equals(StyleType.FONT_ITALIC))
            span = new FontItalicSpan(Typeface.ITALIC);
        else if (styleType.equals(StyleType.FONT_COLOR)) {
            Object argument = style.getArgument(styleType.getMainArgumentName());
            // A missing argument falls back to black. A present argument must be an Integer, or
            // the cast throws.
            int mainArgument = argument == null ? Color.BLACK : (Integer) argument;
            span = new ForegroundColorSpan(mainArgument);
        } else if (styleType.equals(StyleType.FONT_SIZE)) {
            Object argument = style.getArgument(styleType.getMainArgumentName());
            // A missing size falls back to 12, which AbsoluteSizeSpan's int constructor reads as
            // pixels.
            int mainArgument = argument == null ? 12 : (Integer) argument;
            span = new AbsoluteSizeSpan(mainArgument);
        } else if (styleType.equals(StyleType.P_COMMON)) {
            span = new LeadingMarginSpan.Standard(0);
        } else if (styleType.equals(StyleType.P_BULLET))
            span = new ListSpan.ListSpanBuilder().setListType(ListType.UNNUMBERED).setEvery(0).create();
        else if (styleType.equals(StyleType.P_NUMBERING))
            span = new ListSpan.ListSpanBuilder().setListType(ListType.NUMBERED).setEvery(0).create();
        return span;
    }

    public static boolean isStyleTypeAndArgumentsMatched(Style s, Object span) {
        // Starts true, so spans of any other class, such as UnderlineSpan, match. A StyleSpan
        // compared against a type other than bold or italic also matches.
        boolean isMatched = true;
        StyleType styleType = s.getType();
        if (span instanceof StyleSpan) {
            StyleSpan se = (StyleSpan) span;
            if (styleType.equals(StyleType.FONT_BOLD)) {
                if (se.getStyle() != Typeface.BOLD)
                    isMatched = false;
            } else if (styleType.equals(StyleType.FONT_ITALIC)) {
                if (se.getStyle() != Typeface.ITALIC)
                    isMatched = false;
            }
        } else if (span instanceof ForegroundColorSpan) {
            ForegroundColorSpan fcs = (ForegroundColorSpan) span;

            // Compares the boxed color with the FONT_COLOR argument whatever the Style's type. An
            // absent or non-Integer argument never matches, and color 5 matches only Integer 5.
            if (!Integer.valueOf(fcs.getForegroundColor()).equals(s.getArgument(StyleType.FONT_COLOR.getMainArgumentName())))
                isMatched = false;
        } else if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan ass = (AbsoluteSizeSpan) span;
            // Works the same way for size: a span of size 14 matches only an Integer 14 under the
            // FONT_SIZE argument name.
            if (!Integer.valueOf(ass.getSize()).equals(s.getArgument(StyleType.FONT_SIZE.getMainArgumentName())))
                isMatched = false;
        }
        return isMatched;
    }

    public static Style getStyle(Object span) {
        StyleBuilder styleBuilder = new StyleBuilder();
        // FontItalicSpan is a StyleSpan, so it lands in this branch. A StyleSpan that is neither
        // bold nor italic, or a span of any other unlisted class, leaves the type unset on the
        // builder.
        if (span instanceof StyleSpan) {
            StyleSpan ss = (StyleSpan) span;
            int style = ss.getStyle();
            if (style == Typeface.BOLD)
                styleBuilder.setType(StyleType.FONT_BOLD);
            else if (style == Typeface.ITALIC)
                styleBuilder.setType(StyleType.FONT_ITALIC);
        } else if (span instanceof UnderlineSpan) {
            styleBuilder.setType(StyleType.FONT_UNDERLINE);
        } else if (span instanceof ForegroundColorSpan) {
            styleBuilder.setType(StyleType.FONT_COLOR);
            styleBuilder.setMainArgument(((ForegroundColorSpan) span).getForegroundColor());
        } else if (span instanceof AbsoluteSizeSpan) {
            styleBuilder.setType(StyleType.FONT_SIZE);
            styleBuilder.setMainArgument(((AbsoluteSizeSpan) span).getSize());
        } else if (span instanceof LeadingMarginSpan.Standard) {
            styleBuilder.setType(StyleType.P_COMMON);
        } else if (span instanceof ListItemSpan) {
            // -1 is the bullet number that ListItemSpanBuilder assigns, so it reads as P_BULLET;
            // any other number reads as P_NUMBERING.
            styleBuilder.setType(((ListItemSpan) span).getNumber() == -1 ? StyleType.P_BULLET : StyleType.P_NUMBERING);
        }else if (span instanceof ListItemPhOpSpan) {
            // A placeholder reports its ListType's style type, so MIXED, UNNUMBERED and PICTURE
            // all come back as P_BULLET.
            styleBuilder.setType(((ListItemPhOpSpan)span).getListType().getStyleType());
        }
        return styleBuilder.create();
    }

    /**
     * Covers the five character styles only; every paragraph type yields null.
     */
    public static Class<?> getSpanClassType(StyleType styleType) {
        Class clazz = null;
        if (styleType.equals(StyleType.FONT_BOLD))
            clazz = StyleSpan.class;
        else if (styleType.equals(StyleType.FONT_UNDERLINE))
            clazz = UnderlineSpan.class;
        else if (styleType.equals(StyleType.FONT_ITALIC))
            clazz = FontItalicSpan.class;
        else if (styleType.equals(StyleType.FONT_COLOR))
            clazz = ForegroundColorSpan.class;
        else if (styleType.equals(StyleType.FONT_SIZE))
            clazz = AbsoluteSizeSpan.class;
        return clazz;
    }

    /**
     * For a paragraph type the class is null, so equals fails and false is returned. The span
     * itself must be non-null, because getClass is called on it.
     */
    public static boolean isTypeOf(Object span, StyleType type) {
        // Exact class match, so a subclass such as FontColorSpan is not seen as FONT_COLOR, and a
        // plain italic StyleSpan is not FONT_ITALIC; FONT_BOLD takes only a bold StyleSpan, the
        // one getStyle rebuilds as bold.
        return span.getClass().equals(getSpanClassType(type))
                && (!type.equals(StyleType.FONT_BOLD) || ((StyleSpan) span).getStyle() == Typeface.BOLD);
    }
}
