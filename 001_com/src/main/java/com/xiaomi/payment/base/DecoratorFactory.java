/*
 * Chooses decorators from the marker interfaces an activity or fragment implements and registers a
 * new instance of each through its decorate method. The checks are independent, so one object can
 * get several decorators, and fragments have no login counterpart.
 */
package com.xiaomi.payment.base;

import com.xiaomi.payment.ui.decorator.AutoSave;
import com.xiaomi.payment.ui.decorator.AutoSaveActivityDecorator;
import com.xiaomi.payment.ui.decorator.AutoSaveFragmentDecorator;
import com.xiaomi.payment.ui.decorator.LoginActivityDecorator;
import com.xiaomi.payment.ui.decorator.LoginWithResult;
import com.xiaomi.payment.ui.decorator.PatternActivityDecorator;
import com.xiaomi.payment.ui.decorator.PatternFragmentDecorator;
import com.xiaomi.payment.ui.decorator.Patternable;

public class DecoratorFactory {
    public static void decorate(DecoratableActivity activity) {
        if (activity instanceof AutoSave) {
            activity.decorate(new AutoSaveActivityDecorator());
        }
        if (activity instanceof Patternable) {
            activity.decorate(new PatternActivityDecorator());
        }
        if (activity instanceof LoginWithResult) {
            activity.decorate(new LoginActivityDecorator());
        }
    }

    public static void decorate(DecoratableFragment fragment) {
        // A fresh instance is made on each call, so decorating the same fragment twice makes its
        // decorate throw on the repeated class.
        if (fragment instanceof AutoSave) {
            fragment.decorate(new AutoSaveFragmentDecorator());
        }
        if (fragment instanceof Patternable) {
            fragment.decorate(new PatternFragmentDecorator());
        }
    }
}
