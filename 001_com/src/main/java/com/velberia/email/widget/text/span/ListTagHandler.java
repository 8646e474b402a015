/*
 * Turns ul, ol and dd tags met during Html parsing into ListSpan ranges, and li tags into
 * ListItemSpan items in the output. Opening a list pushes the enclosing list span and item counter
 * onto stacks, starts a fresh span and counter, and records where the list text begins. Closing
 * the list spans that range and pops both values back. Each li records its start on open and on
 * close gets a newline and an item span. Tags must arrive balanced, since each close pops what its
 * open pushed.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.util.Pair;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    /**
     * Counts items of the current ol: two items get 1 and then 2, and the outer list's count
     * returns when a nested list closes.
     */
    private int itemCounter = 0;
    private ListSpan currentList;
    private Stack<Pair<String, Integer>> listStack = new Stack<>();
    private Stack<Pair<String, Integer>> itemStack = new Stack<>();
    private Stack<ListSpan> spanStack = new Stack<>();
    private Stack<Integer> counterStack = new Stack<>();


    @Override
    public void handleTag(boolean open, String tag, Editable output, XMLReader xmlReader) {
        int len = output.length();
        if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
            if (open) {

                // The outermost list pushes the initial null, which is restored when that list
                // closes.
                spanStack.push(currentList);
                counterStack.push(itemCounter);
                currentList = new ListSpan.ListSpanBuilder().setEvery(0).create();
                if (tag.equals("ol"))
                    currentList.setListType(ListType.NUMBERED);
                // The newline goes in before the start is recorded, so the list range begins on a
                // fresh line.
                output.append("\n");
                listStack.push(Pair.create(tag, output.length()));
                // Each list keeps its own counter; the enclosing list's counter is restored on
                // close.
                itemCounter = 0;
            } else {
                Pair<String, Integer> listInfo = listStack.pop();
                // The closed list ends at the output length before this tag; currentList then
                // reverts to the enclosing list.
                output.setSpan(currentList, listInfo.second.intValue(), len, Spannable.SPAN_PARAGRAPH);
                currentList = spanStack.pop();
                itemCounter = counterStack.pop();
            }
        } else if (tag.equals("li")) {
            if (open)
                itemStack.add(Pair.create(tag, len));
            else {
                appendListItem(output);
            }
        }
    }

    private void appendListItem(Editable output) {
        // A dd list or an empty list stack gets no item span.
        Pair<String, Integer> item = itemStack.pop();
        if (listStack.isEmpty())
            return;
        Pair<String, Integer> listInfo = listStack.peek();
        if (listInfo.first.equals("ul")) {
            // The newline is appended before the span is set, so the item's range includes it. An
            // item started at 5 whose text ends at 8 gets the span 5..9.
            output.append("\n");
            int i = item.second.intValue();
            output.setSpan(new ListItemSpan.ListItemSpanBuilder().setParent(currentList).setNumber(-1).create(), i, output.length(), Spannable.SPAN_PARAGRAPH);
        } else if (listInfo.first.equals("ol")) {
            itemCounter += 1;
            output.append("\n");
            int i = item.second.intValue();
            output.setSpan(new ListItemSpan.ListItemSpanBuilder().setParent(currentList).setNumber(itemCounter).create(), i, output.length(), Spannable.SPAN_PARAGRAPH);
        }
    }
}
