/*
 * Prompt styles a request can show; the text argument is discarded.
 */
package com.xiaomi.bbs.base;

public enum PromptType {

    Dialog("dialog"), Page("page"), Toast("toast"), None("none");

    PromptType(String txt){}
}
