/*
 * Shows a notice whose confirm button stays disabled during a WAIT_TIME-step countdown. Pressing
 * the button afterwards stores false under the prompt preference, so needShowPrompt stops
 * returning true; it then reports RESULT_OK and closes. Back navigation and the action bar are
 * turned off while the notice is shown. The countdown listener rewrites the button label on each
 * tick and re-enables the button when the count ends.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.component.AutoCountDownButton;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.decorator.Patternable;

public class PromptFragment extends BaseFragment implements Patternable {
    /**
     * Preference that decides whether the prompt is shown; it reads as true until the button click
     * writes false.
     */
    private static final String PREF_KEY_NEED_PROMPT = "promptFragment";

    /**
     * Countdown length, used both as the tick count and as the number shown in the initial hint
     * text.
     */
    private static final int WAIT_TIME = 3;

    private AutoCountDownButton mAutoCountDownButton;
    private AutoCountDownButton.CountDownListener mButtonCountListener = new AutoCountDownButton.CountDownListener() {

        @Override
        public void onCountDownStart() {
            // This callback carries no number, so the label shows the full WAIT_TIME value.
            mAutoCountDownButton.setText(getString(R.string.mibi_prompt_info_button_hint, WAIT_TIME));
        }

        @Override
        public void onCountDownProgress(int countDownNum) {
            mAutoCountDownButton.setText(getString(R.string.mibi_prompt_info_button_hint,
                    countDownNum));
        }

        @Override
        public void onCountDownEnd() {
            // At the end the hint is replaced by the plain button text, and the button gets its
            // enabled colour and becomes clickable.
            String buttonText = getString(R.string.mibi_prompt_info_button_text);
            mAutoCountDownButton.setText(buttonText);
            mAutoCountDownButton.setTextColor(getResources().getColor(
                    R.color.mibi_text_color_prompt_button));
            mAutoCountDownButton.setEnabled(true);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The preference is cleared before finishing, so needShowPrompt returns false from
            // then on.
            PaymentUtils.setBooleanPref(mActivity, PREF_KEY_NEED_PROMPT, false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_prompt, null);
        mAutoCountDownButton = (AutoCountDownButton) view.findViewById(R.id.button_count);
        mAutoCountDownButton.setOnClickListener(mClickListener);
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setCanBack(false);

        setShowActionBar(false);

        // The button starts disabled with the full count already shown; only onCountDownEnd
        // enables it again.
        mAutoCountDownButton.setText(getString(R.string.mibi_prompt_info_button_hint, WAIT_TIME));
        mAutoCountDownButton.setTickNum(WAIT_TIME);
        mAutoCountDownButton.setEnabled(false);
        mAutoCountDownButton.startTick();
        mAutoCountDownButton.setCountDownListener(mButtonCountListener);
    }

    @Override
    public void doDetach() {
        // The listener calls getString and getResources, which need an attached fragment, so it is
        // removed before detaching.
        mAutoCountDownButton.setCountDownListener(null);
        super.doDetach();
    }

    public static boolean needShowPrompt(Context context) {
        return PaymentUtils.getBooleanPref(context, PREF_KEY_NEED_PROMPT, true);
    }
}
