package app.compose.list

import app.lambdas.DetailNavigator
import kotlinx.coroutines.CoroutineScope

// Jumps close to the top first when far down, then animates to the first item.
class DelayedAnimationJob(
    val navigator: DetailNavigator
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // From beyond index 15 this jumps to 15 first, so the animated scroll covers at most 15
        // items.
        if (navigator.firstVisibleItemIndex > 15) {
            navigator.scrollToItem(15)
        }
        navigator.animateScrollToItem(0)
    }
}
