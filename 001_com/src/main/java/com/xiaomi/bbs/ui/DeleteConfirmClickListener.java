/*
 * Click listener that binds a DeleteDialogFragment$1 and a DeleteEntity when it is created. On
 * each click it passes both, with the clicked view, to DeleteDialogFragment$1.access$6900.
 */
package com.xiaomi.bbs.ui;

import android.view.View;

final class DeleteConfirmClickListener implements View.OnClickListener {
    private final DeleteDialogFragment$1 target;
    private final DeleteDialogFragment.DeleteEntity entity;

    private DeleteConfirmClickListener(DeleteDialogFragment$1 target, DeleteDialogFragment.DeleteEntity entity) {
        this.target = target;
        this.entity = entity;
    }

    /**
     * Each call builds a new listener, so every entity keeps its own binding.
     */
    public static View.OnClickListener create(DeleteDialogFragment$1 target, DeleteDialogFragment.DeleteEntity entity) {
        return new DeleteConfirmClickListener(target, entity);
    }

    @Override
    public void onClick(View view) {
        DeleteDialogFragment$1.access$6900(target, entity, view);
    }
}
