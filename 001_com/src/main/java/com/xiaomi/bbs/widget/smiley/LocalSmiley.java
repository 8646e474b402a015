/*
 * Two shared, publicly reassignable static lists of Animemoji, both empty until other code fills
 * them.
 */
package com.xiaomi.bbs.widget.smiley;

import java.util.ArrayList;
import java.util.List;

/**
 * Animemoji
 */

public class LocalSmiley {
    public static List<Animemoji> sRabbitAnimemojis = new ArrayList<Animemoji>();
    public static List<Animemoji> sOctopusAnimemojis = new ArrayList<Animemoji>();
}
