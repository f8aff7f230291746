package settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import settings.RedditRecordMode
import settings.ThreadsRecordMode
import settings.TweetRecordMode
import settings.WeiboRecordMode
import settings.viewmodel.SettingsViewModel

import ui.components.OptionSelector
import ui.components.SectionHeader
import ui.theme.ThemeMode

/**
 * Scrollable body of the settings screen, laid out inside the given scaffold padding.
 */
class SettingsScreen(
    val settings: SettingsViewModel,
    val themeMode: State<ThemeMode>,
    val collapseMultipleItems: State<Boolean>,
    val includeRepliesAndComments: State<Boolean>,
    val tweetRecordMode: State<TweetRecordMode>,
    val weiboRecordMode: State<WeiboRecordMode>,
    val threadsRecordMode: State<ThreadsRecordMode>,
    val redditRecordMode: State<RedditRecordMode>
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Scaffold padding is applied before scrolling, so the scroll area sits inside it; the
        // horizontal padding after verticalScroll insets the content instead.
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // Top gap before the first section; later sections are separated by 24 dp.
            Spacer(Modifier.height(12.dp))
            SectionHeader("\u5916\u89c2")
            // The list order is the order the options appear in; the lambda supplies each option's
            // label.
            OptionSelector(
                "\u4e3b\u9898",
                themeMode.value,
                listOf(ThemeMode.SYSTEM, ThemeMode.LIGHT, ThemeMode.DARK),
                { mode: ThemeMode -> mode.label },
                settings::setThemeMode
            )
            // The whole row toggles the setting; the switch only mirrors it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = collapseMultipleItems.value,
                        role = Role.Switch,
                        onValueChange = settings::setCollapseMultipleItems
                    )
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight makes the text take the leftover width, so long labels wrap instead of
                // pushing the switch off the row.
                Text(
                    "\u591a\u6761\u76ee\u9ed8\u8ba4\u6536\u8d77",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge
                )
                // A null callback keeps the switch from handling clicks itself, so the row's
                // toggleable is the only click target.
                Switch(checked = collapseMultipleItems.value, onCheckedChange = null)
            }

            Spacer(Modifier.height(24.dp))
            SectionHeader("\u7edf\u8ba1")
            // Same pattern as the row above; Role.Switch makes accessibility services announce the
            // whole row as one switch.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = includeRepliesAndComments.value,
                        role = Role.Switch,
                        onValueChange = settings::setIncludeRepliesAndCommentsInStats
                    )
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // End padding keeps the two-line text from touching the switch.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 12.dp)
                ) {
                    Text(
                        "\u7edf\u8ba1\u56de\u590d\u548c\u8bc4\u8bba",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        "\u5f00\u542f\u540e\u5c06\u56de\u590d\u548c\u8bc4\u8bba\u7eb3\u5165\u672c\u5730\u6761\u76ee\u3001\u5b57\u6570\u3001\u5206\u5e03\u548c\u8fde\u7eed\u5929\u6570\u7edf\u8ba1\u3002",
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Reads the same state as the row's toggleable, so both always show one value.
                Switch(checked = includeRepliesAndComments.value, onCheckedChange = null)
            }

            Spacer(Modifier.height(24.dp))
            SectionHeader("\u8bb0\u5f55")
            // Each selector reads its current value from State, so a change made through the
            // setter triggers a recomposition.
            OptionSelector(
                "\u8bb0\u5f55\u63a8\u6587\u7684\u5f62\u5f0f",
                tweetRecordMode.value,
                listOf(TweetRecordMode.PUSH, TweetRecordMode.READ),
                { mode: TweetRecordMode -> mode.label },
                settings::setTweetRecordMode
            )
            OptionSelector(
                "\u8bb0\u5f55\u5fae\u535a\u7684\u5f62\u5f0f",
                weiboRecordMode.value,
                listOf(WeiboRecordMode.PUSH, WeiboRecordMode.READ),
                { mode: WeiboRecordMode -> mode.label },
                settings::setWeiboRecordMode
            )
            OptionSelector(
                "\u8bb0\u5f55 Threads \u7684\u5f62\u5f0f",
                threadsRecordMode.value,
                listOf(ThreadsRecordMode.PUSH, ThreadsRecordMode.READ),
                { mode: ThreadsRecordMode -> mode.label },
                settings::setThreadsRecordMode
            )
            OptionSelector(
                "\u8bb0\u5f55 Reddit \u7684\u5f62\u5f0f",
                redditRecordMode.value,
                listOf(RedditRecordMode.PUSH, RedditRecordMode.READ),
                { mode: RedditRecordMode -> mode.label },
                settings::setRedditRecordMode
            )
        }
    }
}
