/*
 * Contract for a launchable screen: an id used for lookup, an availability check, and a launch
 * method. The launch builds an Intent and starts it through a ContextEnterInterface, which hides
 * which kind of component does the starting.
 */
package com.xiaomi.payment.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IEntry {
    public String getId();
    
    public boolean available(Context context);
    
    public void enterForResult(ContextEnterInterface enterInterface, Bundle arguments, int requestCode);
    
    public interface ContextEnterInterface {
        public Context getContext();
        
        public void enterForResult(Intent intent, int requestCode);
    }
}
