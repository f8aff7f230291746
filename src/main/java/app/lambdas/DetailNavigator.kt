package app.lambdas

import androidx.compose.foundation.lazy.LazyListState

/** The scroll state of a detail screen's list, kept by the screen's host for each opened record. */
typealias DetailNavigator = LazyListState
