/*
 * Empty data type that smiley cells store and pass to the popup window interface.
 */
package com.xiaomi.bbs.widget.smiley;

public class Animemoji {
}
