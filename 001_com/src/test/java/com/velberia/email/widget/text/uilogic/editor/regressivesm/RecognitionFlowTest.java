/*
 * Drives a RecognitionFlow through its states twice and counts, through the callback given to its
 * constructor, how often it reports a recognition.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

public class RecognitionFlowTest {
    private int recognised;

    @Test
    public void eventsFlowThroughTheStatesToTheEnd() {
        RecognitionFlow flow = new RecognitionFlow(() -> recognised++);
        flow.flowInto(null);
        flow.transitToSelf();
        flow.transitToNext();
        flow.flowInto(null);
        // the end state reports a recognition only when one was made
        flow.transitToEnd(true);
        assertEquals(1, recognised);
        flow.reset();
        flow.flowInto(null);
        // After reset, a run that ends with false must leave the count at 1, the report from the
        // first run.
        flow.transitToEnd(false);
        assertEquals(1, recognised);
    }
}
