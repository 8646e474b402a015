/*
 * Fetches the user's coin count off the main thread and passes it to the editor fragment's
 * initWealthData. The fragment is held through a weak reference, so if it has been collected by
 * the time the task finishes, nothing is delivered. A null response or a non-success code yields 0
 * coins.
 */
package com.xiaomi.bbs.editor.task;

import android.os.AsyncTask;

import com.xiaomi.bbs.editor.ui.EditorRootFragment;
import com.xiaomi.bbs.model.BbsApiManager;

import java.lang.ref.WeakReference;

public class GetCoinsTask extends AsyncTask<Void, Void, Integer> {
	private WeakReference<EditorRootFragment> fragmentRef;

	public GetCoinsTask(EditorRootFragment fragment) {
		fragmentRef = new WeakReference<EditorRootFragment>(fragment);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int coins = 0;
		BbsApiManager.GetCoinsResult result = BbsApiManager.getCoinsResult();
		if (result != null && result.code == BbsApiManager.CODE_SUCCESS) {
			coins = result.coins;
		}
		return coins;
	}

	@Override
	protected void onPostExecute(Integer coins) {
		super.onPostExecute(coins);
		if (fragmentRef != null && fragmentRef.get() != null) {
			fragmentRef.get().initWealthData(coins);
		}
	}
}
