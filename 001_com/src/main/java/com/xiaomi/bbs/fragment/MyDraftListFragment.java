/*
 * Builds the draft list from the default preference keys. Every key made of digits followed by the
 * signed-in user's id is read as an EditorDraft with Gson. A draft is kept only when its own
 * dateline matches the key, and the drafts are sorted by dateline, largest first. The list is
 * rebuilt on each onResume, so drafts saved or removed in the editor show when the user comes
 * back.
 */
package com.xiaomi.bbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.EditorDraft;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的草稿: the signed-in user's thread drafts, newest first. The editor keeps each draft in the
 * default preferences as JSON under its dateline followed by the user id; a row opens the editor
 * (plug-in 100001) with its draft, and sending it removes the draft.
 */
public class MyDraftListFragment extends BaseUserCentralListFragment {

    @Override
    protected void initData() {
        adapter = new mAdapter(getActivity()) {
            @Override
            public View newView(Context context, int position, Object itemData, ViewGroup parent) {
                return View.inflate(getActivity(), R.layout.my_draft_item, null);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("草稿");
        loadDataObservable();
    }

    /**
     * Reads the drafts again; they are all on one page.
     */
    @Override
    protected void loadDataObservable() {
        ArrayList<EditorDraft> drafts = new ArrayList<>();
        String userId = LoginManager.getInstance().getUserId();
        ArrayList<String> keys = Utils.Preference.getAllPreferenceKey(BbsApp.getContext());
        if (!TextUtils.isEmpty(userId) && keys != null) {
            for (String key : keys) {
                // The dateline is the key minus the user id's length. For example, user "12345"
                // and key "98712345" give dateline "987". Math.max stops a key shorter than the id
                // from throwing; it yields an empty dateline, which is rejected.
                String dateline = key.substring(0, Math.max(0, key.length() - userId.length()));
                if (key.endsWith(userId) && !dateline.isEmpty() && TextUtils.isDigitsOnly(dateline)) {
                    EditorDraft draft = readDraft(key);
                    if (draft != null && dateline.equals(draft.dateline)) {
                        drafts.add(draft);
                    }
                }
            }
        }
        Collections.sort(drafts, (a, b) -> Long.compare(Long.parseLong(b.dateline), Long.parseLong(a.dateline)));
        adapter.updateData(drafts);
        // Everything is read synchronously, so loading ends here.
        isLoading = false;
    }

    private static EditorDraft readDraft(String key) {
        try {
            return new Gson().fromJson(Utils.Preference.getStringPref(BbsApp.getContext(), key, null), EditorDraft.class);
        } catch (JsonParseException | ClassCastException e) {
            return null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle bundle = new Bundle();
        // The draft goes back to the editor as JSON under "extra_from_draft".
        bundle.putString("extra_from_draft", new Gson().toJson(adapter.getItem(position)));
        new UIHelper.PluginBuilder("100001", 1).withExtBundle(bundle).startActivity(getActivity());
    }
}
