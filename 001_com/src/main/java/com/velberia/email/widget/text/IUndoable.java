package com.velberia.email.widget.text;

/**
 * Something whose edits can be undone and redone.
 */
public interface IUndoable {
    /**
     * canUndo and canRedo tell whether undo and redo have an edit to act on.
     */
    boolean canUndo();

    void undo();

    boolean canRedo();

    void redo();
}
