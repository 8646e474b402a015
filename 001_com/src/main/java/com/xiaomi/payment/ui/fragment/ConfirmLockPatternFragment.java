/*
 * Runs a confirm-lock-pattern screen with a password login as the fallback. A drawn pattern is
 * checked against the session. A match hands control to the host activity's pattern type. A miss
 * raises a wrong-attempt count that is stored in the session, and enough misses lock the pattern
 * view and switch to the login form. The login form sends user id, password and optional
 * image-captcha fields through a task adapter; success turns the pattern lock off and finishes the
 * activity. Account details load on every start, and a keyboard observer resizes and moves the
 * header while the soft keyboard shows.
 */
package com.xiaomi.payment.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTaskAdapter;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.TaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.LinearLayoutWithDefaultTouchRecepient;
import com.xiaomi.payment.component.LockPatternView;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.ImageCaptchaUtils;
import com.xiaomi.payment.data.KeyboardObserver;
import com.xiaomi.payment.data.MibiLockPatternUtils;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.ConfirmPasswordTask;
import com.xiaomi.payment.task.GetAccountDetailTask;
import com.xiaomi.payment.ui.PatternActivity;
import com.xiaomi.payment.ui.decorator.AutoSave;

import java.util.List;

import braneto.app.Activity;

public class ConfirmLockPatternFragment extends BaseFragment implements
		AutoSave {

	private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;
	private static final int JUMP_TO_LOGIN_DELAY_MS = 500;

	/**
	 * Screen states. NeedToUnlock takes input, NeedToUnlockWrong shows the failed pattern with the
	 * tries left, LockedOut disables the pattern view, and Login shows the password form instead
	 * of the pattern.
	 */
	protected enum Stage {
		NeedToUnlock, NeedToUnlockWrong, LockedOut, Login,
	}

	private LinearLayout mNormalLayout;
	private LinearLayout mLoginLayout;
	private LockPatternView mLockPatternView;
	private TextView mHeaderTextView;
	private TextView mForgetPattern;
	private TextView mAccountTextView;
	private LinearLayout mProgressInfoArea;
	private TextView mErrorInfoText;
	private TextView mProgressText;

	/**
	 * Copy of the wrong-attempt count kept in the session; it is reloaded from the session in
	 * handleState and written back after each check, so the count survives leaving and reopening
	 * the screen.
	 */
	private int mNumWrongConfirmAttempts;
	private GetAccountDetailTaskAdapter mAccountDetailTaskAdapter;
	private ImageView mLogoCircle;
	private ViewGroup mLockPatternHeader;
	private KeyboardObserver mKeyboardObserver;
	private View mLogoLayout;
	private EditText mPasswordEdit;
	private Button mLoginButton;
	private Button mCancelButton;
	private ConfirmPasswordTaskAdapter mConfirmPasswordTaskAdapter;
	private View mCaptchaArea;
	private EditText mCaptchaCodeView;
	private ImageView mCaptchaImageView;
	private String mCaptchaUrl;
	/**
	 * Ick sent with the captcha code; volatile, so a value written by the captcha-loaded listener
	 * on any thread is seen when the request parameters are built.
	 */
	private volatile String mImgCaptchaIck;
	private ImageCaptchaUtils mImageCaptchaUtils;

	/**
	 * Saved and restored by the AutoSave support, so handleState can bring a recreated screen back
	 * to the login form.
	 */
	@AutoSavable
	private Stage mStage;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
		setShowActionBar(false);
	}

	@Override
	public View doInflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mibi_confirm_lock_pattern, null);
		findViews(v);

		LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) v
				.findViewById(R.id.topLayout);

		topLayout.setDefaultTouchRecepient(mLockPatternView);
		return v;
	}

	/**
	 * Order matters: setupListeners creates mKeyboardObserver, which doStart uses, and handleState
	 * needs the views found at inflation.
	 */
	@Override
	public void doActivityCreated(Bundle savedInstanceState) {
		super.doActivityCreated(savedInstanceState);
		mAccountDetailTaskAdapter = new GetAccountDetailTaskAdapter(
				getActivity(), mSession, getTaskManager());

		setupListeners();
		handleState();
	}

	@Override
	public void doStart() {
		super.doStart();
		mKeyboardObserver.setKeyboardListener(mKeyboardVisibilityChangedListener);

		mAccountDetailTaskAdapter.start();
	}

	@Override
	public void doDestroy() {
		// Detaching the captcha listener keeps a late download from setting the image and ick
		// after the fragment is gone.
		super.doDestroy();

		if (mImageCaptchaUtils != null) {
			mImageCaptchaUtils.removeListener();
			mImageCaptchaUtils = null;
		}
	}

	private void findViews(View v) {
		mNormalLayout = (LinearLayout)v.findViewById(R.id.layout_normal);
		mLoginLayout = (LinearLayout)v.findViewById(R.id.layout_login);
		mProgressInfoArea = (LinearLayout)v.findViewById(R.id.progress_info);
		mLockPatternHeader = (ViewGroup)v.findViewById(R.id.lock_pattern_header);
		mLockPatternView = (LockPatternView)v.findViewById(R.id.lock_pattern);
		mLogoCircle = (ImageView)v.findViewById(R.id.logo_circle);
		mLogoLayout = v.findViewById(R.id.logo_layout);
		mAccountTextView = (TextView)v.findViewById(R.id.account);
		mHeaderTextView = (TextView)v.findViewById(R.id.header_text);
		mForgetPattern = (TextView)v.findViewById(R.id.forget_password);
		mErrorInfoText = (TextView)v.findViewById(R.id.error_info);
		mCaptchaArea = v.findViewById(R.id.captcha_area);
		mCaptchaCodeView = (EditText)v.findViewById(R.id.captcha_code);
		mCaptchaImageView = (ImageView)v.findViewById(R.id.captcha_image);
		mProgressText = (TextView)v.findViewById(R.id.progress_text);
		mPasswordEdit = (EditText)v.findViewById(R.id.password_edit);
		mLoginButton = (Button)v.findViewById(R.id.button_login);
		mCancelButton = (Button)v.findViewById(R.id.button_cancel);
	}

	private void setupListeners() {
		mForgetPattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStage(Stage.Login);
			}
		});
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String userPassword = mPasswordEdit.getText().toString();
				String imgCode = null;
				if(mCaptchaUrl!=null){
					imgCode = mCaptchaCodeView.getText().toString();
				}
				if (TextUtils.isEmpty(userPassword)) {
					mPasswordEdit.setError(getString(R.string.mibi_password_error));
					mPasswordEdit
							.setBackgroundResource(R.drawable.mibi_edit_text_error);
				} else {
					// An empty captcha code only marks the field; the request below is sent
					// anyway.
					if(mCaptchaUrl!=null && TextUtils.isEmpty(imgCode)){
						mCaptchaCodeView.setError(getString(R.string.mibi_password_error));
					}
					String userName = mSession.getUserId();
					// The adapter is made on the first tap and reused, and each start passes fresh
					// arguments for it to store.
					if(mConfirmPasswordTaskAdapter==null){
						mConfirmPasswordTaskAdapter = new ConfirmPasswordTaskAdapter(
								getActivity(), getTaskManager());
					}
					mConfirmPasswordTaskAdapter.start(userName,userPassword,imgCode);
				}
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			// Cancel goes back to the pattern. At or above the limit it restores LockedOut without
			// posting the delayed jump to login, so the pattern stays disabled until the
			// forgot-password link is used.
			@Override
			public void onClick(View v) {
				showNormalMode();

				if (mNumWrongConfirmAttempts >= MibiLockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
					updateStage(Stage.LockedOut);
				} else {
					updateStage(Stage.NeedToUnlock);
				}
			}
		});

		mLockPatternView.setOnPatternListener(mConfirmExistingLockPatternListener);
		mKeyboardObserver = new KeyboardObserver(getActivity());
	}

	@Override
	public void doStop() {
		super.doStop();
		mKeyboardObserver.setKeyboardListener(null);
	}

	/**
	 * Hides the keyboard for the password field, since the pattern screen has no text input.
	 */
	private void showNormalMode(){
		mNormalLayout.setVisibility(View.VISIBLE);
		mLoginLayout.setVisibility(View.GONE);
		PaymentUtils.showSoftInputMethod(getActivity(), mPasswordEdit, false);
	}
	
	/**
	 * Clears any error or progress left from an earlier login try before the form shows, then
	 * focuses the password field and opens the keyboard.
	 */
	private void showLoginMode(){
		mLoginLayout.setVisibility(View.VISIBLE);
		mNormalLayout.setVisibility(View.GONE);
		mErrorInfoText.setVisibility(View.GONE);
		mProgressInfoArea.setVisibility(View.GONE);
		mPasswordEdit.requestFocus();
		PaymentUtils.showSoftInputMethod(getActivity(), mPasswordEdit, true);
	}

	private final Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	private final Runnable mGotoLoginRunnable = new Runnable() {
		@Override
		public void run() {
			updateStage(Stage.Login);
		}
	};

	private LockPatternView.OnPatternListener mConfirmExistingLockPatternListener = new LockPatternView.OnPatternListener() {
		
		public void onPatternStart() {
			// Drops a pending clear from the last wrong pattern, so the new drawing is not wiped
			// two seconds after the earlier attempt.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderTextView.setText("");
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {

			// A match writes a zero count to the session before acting, so a later visit starts
			// with no wrong attempts.
			if (checkPattern(pattern)) {
				MibiLockPatternUtils.setWrongConfirmAttempts(mSession, 0);
				accessLockPattern();
			} else {
				mNumWrongConfirmAttempts++;
				MibiLockPatternUtils.setWrongConfirmAttempts(mSession,
						mNumWrongConfirmAttempts);
				// Five wrong patterns lock the pattern view and switch to password login after a
				// short delay. Below that, the wrong pattern is shown and cleared after two
				// seconds. The same limit is used in handleState, the cancel button and the
				// remaining-tries text.
				if (mNumWrongConfirmAttempts >= MibiLockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
					updateStage(Stage.LockedOut);
					postGotoLoginRunnable();
				} else {
					updateStage(Stage.NeedToUnlockWrong);
					postClearPatternRunnable();
				}
			}
		}
	};
	
	protected String getDisableKey() {
		return null;
	}

	/**
	 * Records the stage first so it is saved even for Login, which only swaps layouts and leaves
	 * the pattern view as it was.
	 */
	protected void updateStage(Stage stage) {
		mStage = stage;

		switch (stage)
		{
			case Login:
				showLoginMode();
				break;
			case LockedOut:

				mHeaderTextView
						.setText(Html
								.fromHtml(getString(R.string.mibi_lockpattern_too_many_failed_confirmation_attempts_header)));
				mLockPatternView.clearPattern();
				mLockPatternView.setEnabled(false);
				break;

			case NeedToUnlock:
				// Shows the tries left as the limit minus the failed count; with a limit of 5 and
				// 2 misses, the text gets 3. With no misses, the subclass-overridable default
				// header is used.
				if (mNumWrongConfirmAttempts > 0) {
					String errInfo = getString(R.string.mibi_lockpattern_need_to_unlock_wrong,
							MibiLockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT - mNumWrongConfirmAttempts);
					mHeaderTextView.setText(Html.fromHtml(errInfo));
				} else {
					mHeaderTextView.setText(getDefaultUnlockString());
				}
				// Stealth mode, which hides the drawn path, is on unless visible patterns are
				// enabled in the session.
				mLockPatternView.setInStealthMode(getInStealthMode());
				mLockPatternView.setEnabled(true);
				mLockPatternView.enableInput();
				break;
			case NeedToUnlockWrong:
				// Same tries-left text as NeedToUnlock, but the path stays on screen in the wrong
				// display mode until the delayed clear runs.
				String errInfo = getString(R.string.mibi_lockpattern_need_to_unlock_wrong,
						MibiLockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT - mNumWrongConfirmAttempts);
				mHeaderTextView.setText(Html.fromHtml(errInfo));
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.setEnabled(true);
				mLockPatternView.enableInput();
				break;
			default:
				break;
		}
	}

	/**
	 * Removing before posting keeps at most one pending clear; a second wrong pattern restarts the
	 * two-second wait instead of adding another run.
	 */
	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
	}
	
	/**
	 * As with the clear runnable, only one delayed jump to the login form can be pending at a
	 * time.
	 */
	private void postGotoLoginRunnable() {
		mLockPatternView.removeCallbacks(mGotoLoginRunnable);
		mLockPatternView.postDelayed(mGotoLoginRunnable, JUMP_TO_LOGIN_DELAY_MS);
	}

	protected int getDefaultUnlockString() {
		return R.string.mibi_lockpassword_input_your_pattern_header;
	}

	protected boolean getInStealthMode() {
		return !MibiLockPatternUtils.isMibiVisiblePatternEnabled(mSession);
	}

	protected void accessLockPattern() {
		// The host must be a PatternActivity; the cast throws for any other activity.
		int patternType = ((PatternActivity) getActivity()).getPatternType();
		switch (patternType)
		{
			// The verify type returns RESULT_VERIFIED_OK, the disable type also turns the pattern
			// lock off, and the modify type moves the activity to another fragment. Any other type
			// leaves the screen as it is.
			case PatternActivity.PATTERN_TYPE_VERIFY:
				getActivity().setResult(PatternActivity.RESULT_VERIFIED_OK);
				getActivity().finish();
				break;
			case PatternActivity.PATTERN_TYPE_DISABLE:
				//取消登入成功后关闭图案
				MibiLockPatternUtils.setMibiLockPatternEnabled(mSession, false);
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
			case PatternActivity.PATTERN_TYPE_MODIFY:
				((PatternActivity) getActivity()).switchFragment(PatternActivity.PATTERN_TYPE_ENABLE, true);
				break;
		}
	}

	/**
	 * Hook for subclasses; by default the pattern is checked against the one stored for the
	 * session.
	 */
	protected boolean checkPattern(List<LockPatternView.Cell> pattern) {
		return MibiLockPatternUtils.checkMibiLockPattern(mSession, pattern);
	}

	private void handleState() {
		// Reloads the count from the session. A count at or past the limit, or a saved Login
		// stage, opens straight on the password form, skipping LockedOut and its delay.
		mNumWrongConfirmAttempts = MibiLockPatternUtils.getWrongConfirmAttempts(mSession);
		if (mNumWrongConfirmAttempts 
				>= MibiLockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT 
				|| mStage == Stage.Login) {
			updateStage(Stage.Login);
		} else {
			updateStage(Stage.NeedToUnlock);
		}
	}

	/**
	 * A password login turns the pattern lock off and resets the stored count to zero before
	 * returning RESULT_OK, so the next visit starts unlocked with no wrong attempts.
	 */
	private void loginSuccess(){
		MibiLockPatternUtils.setMibiLockPatternEnabled(mSession, false);
		mNumWrongConfirmAttempts = 0;
		MibiLockPatternUtils.setWrongConfirmAttempts(mSession,
				mNumWrongConfirmAttempts);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	/**
	 * Uses the {@link KeyboardObserver} transitions to change the look and feel of the
	 * header
	 */
	private KeyboardObserver.KeyboardVisibilityListener mKeyboardVisibilityChangedListener = new KeyboardObserver.KeyboardVisibilityListener() {
		
		// Logo and account tops, measured when the keyboard shows. The hide animation reuses these
		// values to move both views back.
		private int newAccountTop;
		private int oldAccountTop;
		private int oldLogoTop;
		private int newLogoTop;

		@Override
		public void onKeyboardVisibilityChanged(final boolean keyboardVisible) {
			// Posting defers the animation to a later pass of this thread's looper; the isAdded
			// check then skips it if the fragment was removed in between.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						startSizeChangedAnimator(keyboardVisible);
					}
				}
			});
		}
		
		private void startSizeChangedAnimator(boolean keyboardVisible){
			int startHeight;
			int endHeight;
			calcAnimDistance(keyboardVisible);
			// Showing the keyboard shrinks the header from the larger height to the smaller one;
			// hiding it grows the header back.
			if(keyboardVisible){
				startHeight = biggerHeaderHeight;
			}else{
				startHeight = smallerHeaderHeight;
			}
			if(keyboardVisible){
				endHeight = smallerHeaderHeight;
			}else{
				endHeight = biggerHeaderHeight;
			}
			ViewHeightWrapper wrapper = new ViewHeightWrapper(mLockPatternHeader);
			ObjectAnimator animHeight = ObjectAnimator.ofInt(wrapper, "height",
					new int[]{startHeight,endHeight});
			animHeight.setDuration(200);
			
			AnimatorSet headerSet = new AnimatorSet();
			// Fades the logo out while the keyboard shows and back in when it hides, over 500 ms,
			// while the header height changes over 200 ms and both translations take 350 ms.
			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mLogoLayout, "alpha",
					keyboardVisible?0f:1f);
			animAlpha.setDuration(500);
			if(keyboardVisible){
				animAlpha.setInterpolator(new DecelerateInterpolator());
			}else{
				animAlpha.setInterpolator(new AccelerateInterpolator());
			}
			
			// Animates to an absolute y, so hiding goes back to the logo top measured when the
			// keyboard last showed.
			ObjectAnimator animLogoTranslate = ObjectAnimator.ofFloat(mLogoLayout, "y",
					new float[]{keyboardVisible?newLogoTop:oldLogoTop});
			animLogoTranslate.setDuration(350);
			
			ObjectAnimator animAccountTranslate = ObjectAnimator.ofFloat(mAccountTextView, "y",
					new float[]{keyboardVisible?newAccountTop:oldAccountTop});
			animAccountTranslate.setDuration(350);
			if(!keyboardVisible){
				animAccountTranslate.setInterpolator(new DecelerateInterpolator());
			}
			
			headerSet.playTogether(animHeight,animAlpha,animLogoTranslate,animAccountTranslate);
			headerSet.start();
		}
		
		private int biggerHeaderHeight;
		private int smallerHeaderHeight; 
		// The small header is three fifths of the dimension resource: 300 px gives (300*3)/5 =
		// 180. The account text is centred in it: with height 40, newAccountTop = (180-40)/2 = 70.
		// The logo keeps its offset from the account: logo top 50 and account top 200 give
		// 50-200+70 = -80.
		private void calcAnimDistance(boolean keyboardVisible){
			biggerHeaderHeight = getResources().getDimensionPixelSize(
					R.dimen.mibi_lock_pattern_header_height);
			smallerHeaderHeight = (biggerHeaderHeight * 3)/5;
			
			// Tops are measured only when the keyboard shows; measuring while the header is small
			// would save the moved positions as the way back.
			if(keyboardVisible){
				oldAccountTop = mAccountTextView.getTop();
				int accountHeight = mAccountTextView.getHeight();
				newAccountTop = (smallerHeaderHeight - accountHeight)/2;
				oldLogoTop = mLogoLayout.getTop();
				newLogoTop = oldLogoTop - oldAccountTop + newAccountTop;
			}
		}
		
		// Gives ObjectAnimator a "height" property. setHeight writes the layout params and asks
		// for a new layout, since changing the params alone does not resize the view.
		final class ViewHeightWrapper {
			private View mTarget;
			public ViewHeightWrapper(View target) {
				mTarget = target;
			}

			public int getHeight() {
				return mTarget.getHeight();
			}

			public void setHeight(int height) {
				mTarget.getLayoutParams().height = height;
				mTarget.requestLayout();
			}
		}

		
	};

    private class GetAccountDetailTaskAdapter extends
		TaskAdapter<GetAccountDetailTask, Void, GetAccountDetailTask.AccountDetail> {

		public GetAccountDetailTaskAdapter(Context context,
				Session session, TaskManager manager) {

			super(manager, new GetAccountDetailTask(context, session));
		}

		/**
		 * The account line shows the masked email if there is one, else the masked phone, else the
		 * masked user id, and the logo animation starts only after this.
		 */
		@Override
		public void onTaskComplete(GetAccountDetailTask.AccountDetail result) {

			if(!TextUtils.isEmpty(result.email)){
				mAccountTextView.setText(FormatterUtils.cover(result.email, FormatterUtils.FormatterType.TYPE_EMAIL));
			}else if(!TextUtils.isEmpty(result.phone)){
				mAccountTextView.setText(FormatterUtils.cover(result.phone, FormatterUtils.FormatterType.TYPE_PHONE));
			}else{
				mAccountTextView.setText(FormatterUtils.cover(mSession.getUserId(), FormatterUtils.FormatterType.TYPE_NORMAL));
			}
			startLogoCircleAnimate();
		}
	}

    private void startLogoCircleAnimate(){
        Animation am = AnimationUtils.loadAnimation(getActivity(), R.animator.mibi_pattern_logo_scale_alpha);
        mLogoCircle.startAnimation(am);
    }


    private class ConfirmPasswordTaskAdapter extends
            BaseErrorHandleTaskAdapter<ConfirmPasswordTask, Void, ConfirmPasswordTask.Result> {
        private String mUserName;
        private String mPassword;
        private String mCaptchaCode;

        public ConfirmPasswordTaskAdapter(Context context, TaskManager manager) {
            super(context, manager, new ConfirmPasswordTask(context));
        }

        /**
         * Stores the arguments so onPrepareParameters can read them when the task runs.
         */
        public void start(String userName, String password,String captchaCode) {
            mUserName = userName;
            mPassword = password;
            mCaptchaCode = captchaCode;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter param = new SortedParameter();
            param.add("userName", mUserName);
            param.add("password", mPassword);
            param.add("imgCaptchaCode", mCaptchaCode);
            // The ick is whatever the last captcha download returned; it stays null until a
            // captcha has loaded.
            param.add("imgCaptchaIck", mImgCaptchaIck);
            return param;
        }

        @Override
        public void onPreTask() {
            mErrorInfoText.setVisibility(View.GONE);
            mProgressInfoArea.setVisibility(View.VISIBLE);
            mProgressText.setText(R.string.mibi_progress_loading);
            mPasswordEdit.setEnabled(false);
            mCancelButton.setEnabled(false);
            mLoginButton.setEnabled(false);
        }

        @Override
        protected boolean onPostTask() {
        	mErrorInfoText.setVisibility(View.GONE);
        	mProgressInfoArea.setVisibility(View.GONE);
  
        	mCancelButton.setVisibility(View.VISIBLE);
            mPasswordEdit.setEnabled(true);
            mCancelButton.setEnabled(true);
            mLoginButton.setEnabled(true);
            
            return true;
        }

        @Override
        protected void handleError(String errDesp, int errCode, ConfirmPasswordTask.Result result) {
            // Error text from the task goes into the same line used for a wrong password.
            mErrorInfoText.setVisibility(View.VISIBLE);
            mErrorInfoText.setText(errDesp);
        }

        @Override
        protected void handleTaskSuccess(ConfirmPasswordTask.Result result) {
            // Result codes other than 0 and 1 change nothing in this method.
            if(result.mResultCode == 0){
            	//登录成功
            	loginSuccess();
            }else if(result.mResultCode == 1){
            	//登录失败，显示密码错误
                mErrorInfoText.setVisibility(View.VISIBLE);
                mErrorInfoText.setText(R.string.mibi_password_error);
                applyCaptchaUrl(result.mCaptchaUrl);
            }
        }
    }

    private void applyCaptchaUrl(String url){

    	// Acts only when the URL changes, so the same URL is not downloaded twice, and a null URL
    	// hides the captcha area again.
    	if(!TextUtils.equals(url, mCaptchaUrl)){
    		mCaptchaUrl = url;
    		if(mCaptchaUrl!=null){
    			mCaptchaArea.setVisibility(View.VISIBLE);
    			
    			// One captcha helper is made lazily and reused, and doDestroy removes its
    			// listener.
    			if(mImageCaptchaUtils==null){
    				mImageCaptchaUtils = new ImageCaptchaUtils();
    			}
    			
    			mImageCaptchaUtils.startDownloadingCaptcha(mCaptchaUrl,
    					new ImageCaptchaUtils.ImageCaptchaLoadedListener(){
    						@Override
    						public void OnImageCaptchaLoaded(Bitmap bitmap,String ick) {
    							// The image and its ick are set together, so the code typed next
    							// goes with the ick of the image on screen.
    							mCaptchaImageView.setImageBitmap(bitmap);
    							mImgCaptchaIck = ick;
    						}
    				
    			});
    		}else{
    			mCaptchaArea.setVisibility(View.GONE);
    		}
    	}
	}   

}
