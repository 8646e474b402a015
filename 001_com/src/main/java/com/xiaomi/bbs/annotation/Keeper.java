/*
 * Marker annotation for methods, fields and types; it declares no retention, so the default CLASS
 * retention applies.
 */
package com.xiaomi.bbs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
public @interface Keeper {
}
