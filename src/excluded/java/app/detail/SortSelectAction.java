/*
 * Chooses a sort order and passes it to the view model's sortState through l(null, order).
 */
package app.detail;

import app.backup.DetailViewModel;

import I7.g0_2;

import app.observe.SortOrder;

import S5.A_2;

public final class SortSelectAction implements g6.a_2 {
    public final int kind;
    public final DetailViewModel viewModel;

    public SortSelectAction(DetailViewModel detailViewModel, int kind) {
        this.kind = kind;
        this.viewModel = detailViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SortOrder sortOrder = SortOrder.VOTEUP;
                g0_2 stateFlow = this.viewModel.sortState;
                // Throws NullPointerException here if sortState is null, before l is reached.
                stateFlow.getClass();
                stateFlow.l(null, sortOrder);
                return A_2.a;
            default:
                // Any kind other than 0, including negative values, picks LATEST.
                SortOrder sortOrder2 = SortOrder.LATEST;
                g0_2 stateFlow2 = this.viewModel.sortState;
                stateFlow2.getClass();
                stateFlow2.l(null, sortOrder2);
                return A_2.a;
        }
    }
}
