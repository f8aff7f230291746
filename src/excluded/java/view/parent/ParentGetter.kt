/*
 * Holds a function reference that returns a ViewParent's getParent(), which is null when there is
 * no parent.
 */
package view.parent

import android.view.ViewParent

val ParentGetter: (ViewParent) -> ViewParent? =
    ViewParent::getParent
