/*
 * Stand-in for the phone system framework's IFragment (outside code): what a fragment hands its
 * FragmentDelegate: its own view, its menu panels and its theme.
 */
package com.braneto.internal.app;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

public interface IFragment {
    View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    boolean onCreatePanelMenu(int featureId, Menu menu);

    void onPreparePanel(int featureId, View view, Menu menu);

    boolean onCreateOptionsMenu(Menu menu);

    ActionMode startActionMode(ActionMode.Callback callback);

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    void setThemeRes(int resId);

    Context getThemedContext();

    void setImmersionMenuEnabled(boolean enabled);

    void showImmersionMenu();

    void showImmersionMenu(View touchedView, ViewGroup parent);

    void dismissImmersionMenu(boolean withAnimation);
}
