/*
 * Fills a lazy list with the subject-detail sections in a fixed order: the status section, the
 * info row, the label row, the intro when it isn't blank, and the related-records section. Then
 * comes either one empty-state item or one row per record, and finally a footer. Each section is a
 * renderer wrapped in a ComposableLambda with its own constant key, and the record rows use
 * ListContentRenderer kind 0 with onRecordClick.
 */
package app.ui

import androidx.compose.runtime.a0_2
import app.compose.lambda.ComposableLambda
import app.detail.ItemKeyProvider
import app.detail.LambdaMapper
import app.detail.ListItemGetter
import app.detail.SubjectSectionContent
import app.lambdas.LazyListBuilder
import app.ui.content.SettingsScreens
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

class SubjectLazyListBuilder(
    @JvmField val subject: DoubanSubjectMetadata,
    @JvmField val items: List<*>,
    @JvmField val statusLoaded: a0_2<*>,
    @JvmField val favoriteCount: a0_2<*>,
    @JvmField val showRating: Boolean,
    @JvmField val introExpanded: a0_2<*>,
    @JvmField val relatedItems: List<*>,
    @JvmField val sortByDate: a0_2<*>,
    @JvmField val spanCount: Int,
    @JvmField val spacing: Int,
    @JvmField val limit: Int,
    @JvmField val onRecordClick: Function1<*, *>
) : Function1<Any?, Any?> {

    override fun invoke(scope: Any?): Any? {
        val lazyListBuilder = scope as LazyListBuilder
        val subject = this.subject
        val statusLoaded = this.statusLoaded
        val favoriteCount = this.favoriteCount
        val sectionContent = SubjectSectionContent(subject, statusLoaded, favoriteCount, 1)
        LazyListBuilder.item(lazyListBuilder, null, ComposableLambda(-301640828, sectionContent, true), 3)
        val showRating = this.showRating
        val infoRenderer = MetadataSectionRenderer(subject, showRating, 0)
        LazyListBuilder.item(lazyListBuilder, null, ComposableLambda(1888318381, infoRenderer, true), 3)
        val labelRenderer = MetadataSectionRenderer(subject, showRating, 1)
        LazyListBuilder.item(lazyListBuilder, null, ComposableLambda(1058669388, labelRenderer, true), 3)
        // A blank intro drops that item, so with a blank intro and three records the list has
        // eight entries: four sections, three record rows and the footer.
        if (!subject.intro.isBlank()) {
            val introContent = SettingsScreens(subject, introExpanded, statusLoaded, favoriteCount, 1)
            LazyListBuilder.item(lazyListBuilder, null, ComposableLambda(122207241, introContent, true), 3)
        }
        val relatedRenderer = ListItemRenderer(relatedItems, sortByDate, spanCount, spacing, limit)
        LazyListBuilder.item(lazyListBuilder, null, ComposableLambda(229020395, relatedRenderer, true), 3)
        val items = this.items
        if (items.isEmpty()) {
            LazyListBuilder.item(lazyListBuilder, null, BlueskyRecordMode.emptyState, 3)
        } else {
            val lambdaMapper = LambdaMapper(10)
            val size = items.size
            // The count passed is items.size, and the key provider, item getter and row renderer
            // all read the same list, so every index ListContentRenderer receives stays inside it.
            val keyProvider = ItemKeyProvider(lambdaMapper, 1, items)
            val itemGetter = ListItemGetter(1, items)
            val contentRenderer = ListContentRenderer(items, 0, onRecordClick)
            lazyListBuilder.items(size, keyProvider, itemGetter, ComposableLambda(802480018, contentRenderer, true))
        }
        LazyListBuilder.item(lazyListBuilder, null, BlueskyRecordMode.footer, 3)
        return Unit
    }
}
