/*
 * Base for BBSRequest response types, holding an id plus that field's name as ID.
 */
package com.xiaomi.bbs.business.feedback.utils;

import com.xiaomi.bbs.base.asynctask.NoProguard;

public class BBSBaseResult implements NoProguard
{
    public static String ID = "id";

    public String id;
}
