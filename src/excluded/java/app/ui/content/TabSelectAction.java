/*
 * Turns a tab press into a call of the select callback with a fixed value, chosen by the tab
 * number given at construction. Numbers 0 and 1 pick a comment sort, 2 to 5 a record category, 6 a
 * ChoiceValue of 1, and any other number a ChoiceValue of 0.
 */
package app.ui.content;

import app.compose.material.ChoiceValue;

import app.ui.RecordCategory;

import callbacks.ClickAction;
import callbacks.ClickCallback;

import results.EmptyResult;

public final class TabSelectAction implements ClickAction {

    public TabSelectAction(ClickCallback onSelect, int i) {
        this.tabType = i;
        this.onSelect = onSelect;
    }


    public final int tabType;
    public final ClickCallback onSelect;


    @Override
    public final Object invoke() {
        // Any number outside 0 to 6, including negatives, falls to the default branch, so an
        // unrecognised tab still reports ChoiceValue(0) instead of failing.
        switch (this.tabType) {
            case 0:
                CommentSort commentSort = CommentSort.DEFAULT;
                this.onSelect.invoke(commentSort);
                return EmptyResult.INSTANCE;
            case 1:
                CommentSort commentSort2 = CommentSort.LATEST;
                this.onSelect.invoke(commentSort2);
                return EmptyResult.INSTANCE;
            case 2:
                RecordCategory category = RecordCategory.ALL;
                this.onSelect.invoke(category);
                return EmptyResult.INSTANCE;
            case 3:
                RecordCategory category2 = RecordCategory.INTEREST;
                this.onSelect.invoke(category2);
                return EmptyResult.INSTANCE;
            case 4:
                RecordCategory category3 = RecordCategory.REVIEW;
                this.onSelect.invoke(category3);
                return EmptyResult.INSTANCE;
            case 5:
                RecordCategory category4 = RecordCategory.TOPIC;
                this.onSelect.invoke(category4);
                return EmptyResult.INSTANCE;
            case 6:
                // A new ChoiceValue is created on each press, while the other branches pass shared
                // enum constants.
                ChoiceValue obj = new ChoiceValue(1);
                this.onSelect.invoke(obj);
                return EmptyResult.INSTANCE;

            default:
                ChoiceValue obj2 = new ChoiceValue(0);
                this.onSelect.invoke(obj2);
                return EmptyResult.INSTANCE;
        }

    }
}
