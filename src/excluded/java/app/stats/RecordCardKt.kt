/*
 * Renders one saved record as a card by parsing record.extraMetadata into a JSON object, reading
 * platform-specific values from it, then emitting an optional image, an optional title, an author
 * row (avatar, name, optional star rating, optional subtitle) and a closing Y.y0_2.g call. The
 * platform string drives every choice: it selects which counter keys are read and which metadata
 * wrappers (ZhihuQuestion, DoubanSubject, CoolapkMetadata, BilibiliMetadata, NeteaseMetadata) get
 * built, and those wrappers feed the subtitle, rating and image URL. RecordCard follows the
 * composer pattern: a skip check on the changed bits, then the body, then a restart lambda
 * registered with the same arguments. flattenToSet merges the collections returned by each
 * element's f() into one HashSet.
 */
package app.stats

import androidx.compose.runtime.H_2
import app.bilibili.BilibiliMetadata
import app.coolapk.CoolapkMetadata
import app.metadata.DoubanSubject
import app.metadata.PostSummary
import app.metadata.ZhihuQuestion
import app.netease.NeteaseMetadata
import app.ui.content.RecordContentItem
import app.ui.content.ScreenContentLambda
import app.ui.content.SwitchingTask
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.TiebaMetadata

fun RecordCard(record: RecordContent, onImageClick: (String) -> Unit, composer: H_2, changed: Int) {
    composer.Z(-1761299458)
    // The record bit is 4 when composer.f(record) is true and 2 otherwise, ORed into changed. The
    // body is bypassed only when bits 0x10 and 0x02 are set and 0x01 is clear, and composer.z() is
    // true. For example, changed = 0x10 with an unchanged record gives 0x12 = 18, which can skip,
    // while changed = 0 gives 2 and always runs the body.
    if (((changed or (if (composer.f(record)) 4 else 2)) and 0x13) == 18 && composer.z()) {
        composer.R()
    } else {
        val modifier = t0.n_2.a
        z.c_2.h(composer, z.y0_2.e(modifier, 16f))
        val extraMetadata = record.extraMetadata
        val platform = record.platform
        // Everything below reads from this one parsed object, so the platform-specific keys must
        // match the JSON that the record's platform stores.
        val metadata = StatsComposables.parseJsonObject(extraMetadata)
        metadata.size()
        // Only the listed platform strings have counter keys. Any other value, including "reddit",
        // falls through with no counter read. Where a call lists several keys, they are
        // alternative spellings passed together for the same counter.
        when (platform) {
            "douban" -> {
                getFirstLong(metadata, "like_count", "voteup_count", "vote_count", "useful_count")
                getFirstLong(metadata, "comment_count")
                getFirstLong(metadata, "reshares_count", "retweet_count")
                getFirstLong(metadata, "favlists_count")
            }
            "netease" -> {
                getFirstLong(metadata, "like")
                getFirstLong(metadata, "reply")
                getFirstLong(metadata, "view")
                getFirstLong(metadata, "favorite")
                getFirstLong(metadata, "share")
            }
            "zhihu" -> {
                getFirstLong(metadata, "voteup_count")
                getFirstLong(metadata, "like_count")
                getFirstLong(metadata, "comment_count")
                getFirstLong(metadata, "child_comment_count")
                getFirstLong(metadata, "dislike_count")
                getFirstLong(metadata, "favlists_count")
            }
            "tieba" -> {
                getFirstLong(metadata, "agree_count")
                getFirstLong(metadata, "reply_count")
                getFirstLong(metadata, "favlists_count")
            }
            "coolapk" -> {
                getFirstLong(metadata, "likenum", "like_count")
                getFirstLong(metadata, "replynum", "comment_count")
                getFirstLong(metadata, "favnum", "favlists_count")
                getFirstLong(metadata, "share_num", "share_count")
            }
            "threads" -> {
                getFirstLong(metadata, "like_count", "likeCount")
                getFirstLong(metadata, "reply_count", "comment_count", "commentCount")
                getFirstLong(metadata, "repost_count", "repostCount")
                getFirstLong(metadata, "quote_count")
                getFirstLong(metadata, "reshare_count")
                getFirstLong(metadata, "view_count", "views_count", "viewCount")
            }
            "twitter" -> {
                getFirstLong(metadata, "like_count", "likeCount")
                getFirstLong(metadata, "reply_count", "comment_count", "commentCount")
                getFirstLong(metadata, "retweet_count", "repost_count", "repostCount")
                getFirstLong(metadata, "bookmark_count", "bookmarkCount")
                getFirstLong(metadata, "views_count", "viewCount")
            }
            "bilibili" -> {
                getFirstLong(metadata, "like")
                getFirstLong(metadata, "reply")
                getFirstLong(metadata, "view")
                getFirstLong(metadata, "favorite")
                getFirstLong(metadata, "share")
            }
            "weibo" -> {
                getFirstLong(metadata, "like_count", "likeCount")
                getFirstLong(metadata, "comment_count", "commentCount")
                getFirstLong(metadata, "retweet_count", "repost_count", "repostCount")
                getFirstLong(metadata, "views_count", "viewCount")
            }
            "bluesky" -> {
                getFirstLong(metadata, "like_count", "likeCount")
                getFirstLong(metadata, "reply_count", "replyCount")
                getFirstLong(metadata, "repost_count", "repostCount")
                getFirstLong(metadata, "quote_count", "quoteCount")
                getFirstLong(metadata, "bookmark_count", "bookmarkCount")
            }
            "nga" -> {
                getFirstLong(metadata, "vote_good")
                getFirstLong(metadata, "replies")
            }
            "hupu" -> {
                getFirstLong(metadata, "lights", "light_count")
                getFirstLong(metadata, "replies", "reply_count")
            }
            "xiaoheihe" -> {
                getFirstLong(metadata, "link_award_num", "like_count", "up")
                getFirstLong(metadata, "comment_num", "reply_count", "child_num")
                getFirstLong(metadata, "favour_count", "favlists_count")
            }
        }
        // Each wrapper is built only when the platform matches, so at most one of zhihu, douban,
        // coolapk, bilibili and netease is non-null. The nulls make the fallback chains below
        // choose the right source.
        val zhihu = if (platform == "zhihu") ZhihuQuestion(metadata) else null
        val douban = if (platform == "douban") DoubanSubject(metadata) else null
        if (platform == "tieba") TiebaMetadata(metadata)
        if (platform == "reddit") PostSummary(metadata)
        val coolapk = if (platform == "coolapk") CoolapkMetadata(metadata) else null
        if (platform == "hupu") {
            StatsComposables.getJsonString(metadata, "forum_name")
            StatsComposables.getJsonString(metadata, "fid")
            StatsComposables.getJsonString(metadata, "floor")
            StatsComposables.getJsonString(metadata, "location")
        }
        if (platform == "xiaoheihe") {
            StatsComposables.getJsonString(metadata, "ip_location")
            StatsComposables.getJsonString(metadata, "floor")
            StatsComposables.getJsonString(metadata, "link_id")
            getNonNegativeLong(metadata, "battery_count")
        }
        val bilibili = if (platform == "bilibili") BilibiliMetadata(metadata) else null
        val netease = if (platform == "netease") NeteaseMetadata(metadata) else null
        // The Zhihu author headline wins when present. Otherwise Coolapk joins "来自 source" and
        // "#topic#" with " · ", dropping blank parts; a source "X" with a blank topic gives "来自
        // X". The trailing `null ?: ""` makes the subtitle "" rather than null.
        val subtitle = zhihu?.authorHeadline ?: if (coolapk != null) {
            val normalize = coolapk.source.takeIf { it.isNotBlank() }
            val topic = coolapk.topic.takeIf { it.isNotBlank() }
            listOfNotNull(
                if (normalize != null) "来自 $normalize" else null,
                if (topic != null) "#$topic#" else null
            ).joinToString(separator = " · ")
        } else null ?: ""
        // Coolapk scores are halved, so a score of 8 becomes a rating of 4.0. A null score and
        // every non-Douban, non-Coolapk platform give 0.0, which later hides the stars.
        val rating = douban?.rating ?: if (coolapk != null) (coolapk.score?.toDouble()?.div(2.0) ?: 0.0) else 0.0
        val title = record.title
        // Takes the first non-null among the Zhihu title image, Coolapk image, Bilibili cover and
        // Netease cover. A wrapper that returns an empty string stops the chain, and the blank
        // check below then hides the image.
        val imageUrl = zhihu?.titleImage ?: coolapk?.image ?: bilibili?.cover ?: netease?.cover ?: ""
        var authorName = record.authorName
        // A blank author name is replaced by the fixed placeholder, so the author row never shows
        // empty text.
        if (authorName.isBlank()) authorName = "作者未知"
        composer.X(898366133)
        // The image block, with its height of 180f and the 12f spacer after it, is emitted only
        // for a non-blank URL.
        if (!imageUrl.isBlank()) {
            val imageModifier = z.y0_2.e(z.y0_2.d(modifier, 1.0f), 180f)
            composer.X(898371150)
            // The click lambda is kept through composer.i0 and read back with composer.L. It is
            // rebuilt only when composer.f(imageUrl) is true or the stored value equals j_2.a, so
            // a new onImageClick alone does not replace it.
            val urlChanged = composer.f(imageUrl)
            var value = composer.L()
            if (urlChanged || value == androidx.compose.runtime.j_2.a) {
                value = SwitchingTask(onImageClick, 1, imageUrl)
                composer.i0(value)
            }
            val onClick = value as () -> Unit
            composer.p(false)
            val clickable = s.y_2.i(imageModifier, false, null, null, onClick, 15)
            val themeLocal2 = Y.s2_2.a
            val color = A0.v_2.b(0.3f, (composer.j(themeLocal2) as Y.p2).a.r)
            Y.G4_2.a(
                clickable,
                (composer.j(themeLocal2) as Y.p2).c.c,
                color,
                0L,
                0.0f,
                0.0f,
                null,
                n0.i.d(-199020364, ScreenContentLambda(imageUrl, 0), composer),
                composer,
                12582912,
                120
            )
            z.c_2.h(composer, z.y0_2.e(modifier, 12f))
        }
        composer.p(false)
        composer.X(898383080)
        // The title is shown only when the flags from BarChartComposables.buildRecordFlags allow
        // it; otherwise neither the text nor its 12f spacer is emitted.
        if (BarChartComposables.buildRecordFlags(record).showTitle) {
            val themeLocal = Y.s2_2.a
            val textStyleCompat = (composer.j(themeLocal) as Y.p2).b.f
            val titleWeight = j1.k_2.q
            Y.P4.b(
                title,
                null,
                (composer.j(themeLocal) as Y.p2).a.o,
                0L,
                titleWeight,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                textStyleCompat,
                composer,
                1572864,
                0,
                131002
            )
            z.c_2.h(composer, z.y0_2.e(modifier, 12f))
        }
        composer.p(false)
        // The same node sequence runs three times: an outer block holding the 40f avatar, a
        // weighted middle block, and an inner block holding the name and stars. Each block
        // computes its policy, hash, locals and modifier before composer.b0() and applies them
        // after the composer.S branch.
        val centerVertically = t0.b_2.v
        val horizontalStart = z.j_2.a
        val rowMeasure = z.t0_2.a(horizontalStart, centerVertically, composer, 48)
        val hashCode = composer.T.hashCode()
        val locals = composer.l()
        val wrapped = t0.a_2.d(composer, modifier)
        val constructor = U0.g_2.b
        composer.b0()
        if (composer.S) {
            composer.k(constructor)
        } else {
            composer.l0()
        }
        val setMeasurePolicy = U0.g_2.f
        androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, rowMeasure)
        val setCompositionLocals = U0.g_2.e
        androidx.compose.runtime.p_2.G(composer, setCompositionLocals, locals)
        val integer = hashCode
        val setCompositeKeyHash = U0.g_2.g
        androidx.compose.runtime.p_2.G(composer, setCompositeKeyHash, integer)
        val initNode = U0.g_2.h
        androidx.compose.runtime.p_2.C(composer, initNode)
        val setModifier = U0.g_2.d
        androidx.compose.runtime.p_2.G(composer, setModifier, wrapped)
        val rowScope = z.w0_2.a
        SizedUrlImage(record.authorAvatar, 40f, null, composer, 48)
        z.c_2.h(composer, z.y0_2.q(modifier, 12f))
        // Weight 1.0f lets the middle block take the width left after the avatar and its 12f gap.
        val weighted = rowScope.a(modifier, 1.0f, true)
        val columnPolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
        val hashCode2 = composer.T.hashCode()
        val locals2 = composer.l()
        val wrapped2 = t0.a_2.d(composer, weighted)
        composer.b0()
        if (composer.S) {
            composer.k(constructor)
        } else {
            composer.l0()
        }
        androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnPolicy)
        androidx.compose.runtime.p_2.G(composer, setCompositionLocals, locals2)
        // Receives the same hash, key-hash setter and init value that the outer block passes
        // separately to p_2.G and p_2.C.
        I5_2.p(hashCode2, composer, setCompositeKeyHash, composer, initNode)
        androidx.compose.runtime.p_2.G(composer, setModifier, wrapped2)
        val innerRowMeasure = z.t0_2.a(horizontalStart, centerVertically, composer, 48)
        val hashCode3 = composer.T.hashCode()
        val locals3 = composer.l()
        val wrapped3 = t0.a_2.d(composer, modifier)
        composer.b0()
        if (composer.S) {
            composer.k(constructor)
        } else {
            composer.l0()
        }
        androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, innerRowMeasure)
        androidx.compose.runtime.p_2.G(composer, setCompositionLocals, locals3)
        I5_2.p(hashCode3, composer, setCompositeKeyHash, composer, initNode)
        androidx.compose.runtime.p_2.G(composer, setModifier, wrapped3)
        val themeLocalNew = Y.s2_2.a
        val authorStyle = (composer.j(themeLocalNew) as Y.p2).b.k
        val authorWeight = j1.k_2.o
        val authorNameColor = (composer.j(themeLocalNew) as Y.p2).a.a
        Y.P4.b(
            authorName,
            rowScope.a(modifier, 1.0f, false),
            authorNameColor,
            0L,
            authorWeight,
            0L,
            null,
            0L,
            2,
            false,
            1,
            0,
            authorStyle,
            composer,
            1572864,
            24960,
            110520
        )
        composer.X(707840973)
        // Stars appear only for a positive rating, preceded by an 8f gap.
        if (rating > 0.0) {
            z.c_2.h(composer, z.y0_2.q(modifier, 8f))
            RatingStars.Draw(rating, null, 0.0f, composer, 0)
        }
        composer.p(false)
        // Every composer.X(...) here is closed by a composer.p(false), and each of the three
        // composer.b0() blocks by a composer.p(true), innermost first. Adding or removing one side
        // without the other breaks that pairing.
        composer.p(true)
        composer.X(-608851717)
        // The subtitle sits in the middle block, under the name row, and appears only when
        // non-blank.
        if (!subtitle.isBlank()) {
            z.c_2.h(composer, z.y0_2.e(modifier, 2f))
            val subtitleStyle = (composer.j(themeLocalNew) as Y.p2).b.l
            Y.P4.b(
                subtitle,
                null,
                (composer.j(themeLocalNew) as Y.p2).a.A,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                subtitleStyle,
                composer,
                0,
                0,
                131066
            )
        }
        composer.p(false)
        composer.p(true)
        composer.p(true)
        Y.y0_2.g(
            z.c_2.A(modifier, 0.0f, 16f, 1),
            0.0f,
            0L,
            composer,
            6,
            6
        )
    }
    // This runs after both the skipped and the full paths, so the restart lambda always captures
    // the original record, callback and changed bits.
    val scopeUpdate = composer.r()
    if (scopeUpdate != null) {
        scopeUpdate.d = RecordContentItem(record, onImageClick, changed, 1)
    }
}

// Returns null as soon as one of the scopes has no name set.
fun flattenToSet(sets: Iterable<i7.p_2>): HashSet<Any?>? {
    // An empty input returns an empty set, and duplicate elements across the collections are kept
    // once.
    var combined: HashSet<Any?>? = HashSet()
    for (set in sets) {
        val collection = set.f() ?: return null
        combined?.addAll(collection)
    }
    return combined
}
