/*
 * Renders the two fixed rows at the top of a record's detail list. Variant 0 draws the record's
 * heading and a divider. Any other variant draws the body, either as parsed markdown or as muted
 * fallback text. Both branches read the same record and fallback string, and take typography and
 * colours from the ThemeValues read for ThemeLocals.LocalTheme. DetailLazyContent creates one
 * instance of each variant and adds each one as a list item through a RestartableLambda.
 */
package app.detail

import androidx.compose.runtime.H_2
import androidx.compose.runtime.j_2
import app.lambda.ComposableContent
import app.lambda.ComposableLambda
import app.layout.LayoutElements
import app.layout.SizeModifiers
import markdown.MarkdownRenderer
import app.material.DividerComposable
import app.material.TextComposable
import app.material.ThemeLocals
import app.material.ThemeValues
import app.modifier.ModifierRoot
import app.text.FontWeights
import app.ui.RecordContentParser
import com.dalvalor.indexrecord.data.model.DetailRecord

/**
 * 详情页标题（variant 0）与正文（variant 1）条目
 */
class DetailHeaderItem(
    @JvmField val record: DetailRecord,
    @JvmField val title: String,
    @JvmField val variant: Int
) : ComposableContent {
    override fun invoke(scope: Any?, composerArg: Any?, changed: Any?): Any? {
        return when (variant) {
            0 -> {
                val composer = composerArg as H_2
                val changedFlags = (changed as Number).toInt()
                // With changed = 16 the mask gives 16, so R() replaces the row only when z() also
                // returns true. With changed = 17 the mask gives 17 and the row is always emitted.
                if ((changedFlags and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val modifier = ModifierRoot.INSTANCE
                    LayoutElements.spacer(composer, SizeModifiers.height(modifier, 16f))
                    val recordTitle = record.title
                    // The heading comes from record.title, not from the title constructor
                    // argument. A blank or whitespace-only record title shows the fixed
                    // placeholder text instead.
                    val displayTitle = if (recordTitle.isBlank()) "（未缓存题目）" else recordTitle
                    val themeLocal = ThemeLocals.LocalTheme
                    val titleStyle = (composer.j(themeLocal) as ThemeValues).typography.titleStyle
                    val titleWeight = FontWeights.heading
                    TextComposable.text(
                        displayTitle, null, (composer.j(themeLocal) as ThemeValues).colorScheme.onBackground, 0L,
                        titleWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002
                    )
                    composer.X(-656925665)
                    // 正文未缓存时在标题下显示备用文字
                    if (record.content.isBlank()) {
                        // The title argument serves as fallback text here. It is shown under the
                        // heading only when the record content is blank and the fallback itself is
                        // not blank, after an 8-unit spacer.
                        val fallback = title
                        if (!fallback.isBlank()) {
                            LayoutElements.spacer(composer, SizeModifiers.height(modifier, 8f))
                            val bodyStyle = (composer.j(themeLocal) as ThemeValues).typography.bodyStyle
                            TextComposable.text(
                                fallback, null, (composer.j(themeLocal) as ThemeValues).colorScheme.mutedText, 0L,
                                null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 131066
                            )
                        }
                    }
                    composer.p(false)
                    // The divider is emitted whether or not fallback text was shown, so it always
                    // closes the header row.
                    DividerComposable.horizontalDivider(
                        LayoutElements.padding(modifier, 0.0f, 12f, 1), 0.0f, 0L, composer, 6, 6
                    )
                }
                Unit
            }
            else -> {
                // Every variant other than 0 lands in this branch, so only 0 selects the heading
                // row.
                val composer = composerArg as H_2
                val changedFlags = (changed as Number).toInt()
                if ((changedFlags and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val record = this.record
                    val contentBlank = record.content.isBlank()
                    val modifier = ModifierRoot.INSTANCE
                    if (!contentBlank) {
                        composer.X(1110774073)
                        // Content is parsed only when it is non-blank. The parse result supplies
                        // the markdown body, its config and the enabled flag passed to the
                        // renderer.
                        val parsed = RecordContentParser.parse(record)
                        val fullWidth = SizeModifiers.fillMaxWidth(modifier, 1.0f)
                        composer.X(-656888888)
                        var linkHandler = composer.L()
                        // Only when L() yields the j_2.a object is a new SwitchLambda(0) created
                        // and handed to i0. That lambda returns Unit for any arguments, so the
                        // handler given to the renderer ignores every link.
                        if (linkHandler === j_2.a) {
                            linkHandler = SwitchLambda(0)
                            composer.i0(linkHandler)
                        }
                        val onLinkClick = linkHandler as ComposableLambda
                        composer.p(false)
                        val enabled = parsed.enabled
                        MarkdownRenderer.render(
                            parsed.body, fullWidth, null, true, false, onLinkClick, parsed.config, enabled,
                            composer, 224304, 1604
                        )
                        composer.p(false)
                    } else {
                        composer.X(1111355323)
                        val fallback = title
                        // Blank content with a blank fallback shows the fixed placeholder.
                        // Otherwise the fallback string is shown as muted body text.
                        val text = if (fallback.isBlank()) "（问题详情未缓存）" else fallback
                        val themeLocal = ThemeLocals.LocalTheme
                        val bodyStyle = (composer.j(themeLocal) as ThemeValues).typography.bodyStyle
                        TextComposable.text(
                            text, null, (composer.j(themeLocal) as ThemeValues).colorScheme.mutedText, 0L, null, 0L,
                            null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 131066
                        )
                        composer.p(false)
                    }
                    // A 16-unit spacer ends the body row in both content cases.
                    LayoutElements.spacer(composer, SizeModifiers.height(modifier, 16f))
                }
                Unit
            }
        }
    }
}
