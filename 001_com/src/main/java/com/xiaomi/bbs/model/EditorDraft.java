/*
 * Holds one saved post draft as eight strings: user, title, board and type ids with their names,
 * the HTML body and a dateline.
 */
package com.xiaomi.bbs.model;

public class EditorDraft {
    public String userId;
    public String title;
    public String boardId;
    public String boardName;
    public String typeId;
    public String typeName;
    public String html;
    public String dateline;

    /**
     * Values are stored as given, with no checks.
     */
    public EditorDraft(String userId, String title, String boardId, String boardName,
                       String typeId, String typeName, String html, String dateline) {
        this.userId = userId;
        this.title = title;
        this.boardId = boardId;
        this.boardName = boardName;
        this.typeId = typeId;
        this.typeName = typeName;
        this.html = html;
        this.dateline = dateline;
    }
}
