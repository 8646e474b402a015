/*
 * Stand-in for the phone system framework's SlidingButton (outside code): a two-state switch that
 * tells a listener when the user toggles it (not when code sets it).
 */
package braneto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SlidingButton extends CheckBox {
    private CompoundButton.OnCheckedChangeListener mOnPerformCheckedChangeListener;

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnPerformCheckedChangeListener != null) {
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
