/*
 * Base for dialogs that build their own content view and may animate it in and out. The
 * constructor asks the subclass for the view, the two animations and any window tweaks, and clears
 * the window's default animation when either custom animation exists. show starts the show
 * animation on the root view. dismiss plays the dismiss animation and closes the window only when
 * it ends, and a flag stops repeated calls from restarting it. The constructor calls overridable
 * hooks, so subclass constructors and field initialisers have not run yet when those hooks
 * execute.
 */
package com.xiaomi.bbs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.xiaomi.bbs.R;

public abstract class BaseDialog extends Dialog {

    /**
     * True while the dismiss animation is running, so that further dismiss calls are ignored until
     * it ends.
     */
    boolean isDismissing = false;
    private Animation showAnimation;
    private Animation dismissAnimation;
    private View rootView;

    public BaseDialog(Context context) {
        this(context, R.style.BbsBaseDialog_TransparentBackground);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        View view = createView();
        if (view != null) {
            setContentView(view);
        }
        //动画
        showAnimation = getShowAnimation();
        dismissAnimation = getDismissAnimation();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        customDialogLayoutParams(layoutParams);
        //隐藏默认动画，显示window层开始
        if(showAnimation != null || dismissAnimation != null){
            // Zero removes the theme's window animation so it does not play on top of the view
            // animations.
            layoutParams.windowAnimations = 0;
        }
        // Pushes the edited attributes back to the window so the size and animation changes take
        // effect.
        onWindowAttributesChanged(layoutParams);
    }

    public abstract View createView();

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Both overloads record the view so show and dismiss know what to animate.
        rootView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        rootView = view;
    }

    protected Animation getShowAnimation() {
        return null;
    }

    protected Animation getDismissAnimation() {
        return null;
    }

    protected void customDialogLayoutParams(WindowManager.LayoutParams params){}

    public void show() {
        super.show();
        if(rootView!=null) {
            if (showAnimation != null) {
                rootView.startAnimation(showAnimation);
            }
        }
    }

    public void dismiss() {
        // without a view and an animation the dialog is dismissed at once
        if(rootView!=null && dismissAnimation != null) {
            if (dismissAnimation != null) {
                dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Calls Dialog.dismiss directly, because this class's dismiss would start
                        // the animation again.
                        BaseDialog.super.dismiss();
                        isDismissing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // A second dismiss during the animation only sets the listener again and does not
            // restart the animation.
            if (!isDismissing) {
                isDismissing = true;
                rootView.startAnimation(dismissAnimation);
            }
        }else{
            super.dismiss();
        }
    }
}
