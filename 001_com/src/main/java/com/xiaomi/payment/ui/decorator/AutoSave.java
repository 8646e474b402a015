/*
 * Declares AutoSavable, a marker annotation nested in the AutoSave interface that applies only to
 * fields and is kept at runtime, so reflection can see it.
 */
package com.xiaomi.payment.ui.decorator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface AutoSave {
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AutoSavable {
    }
}
