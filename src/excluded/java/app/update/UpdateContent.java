/*
 * Renders the two text parts of an update prompt as composable slot lambdas chosen by kind. Kind 0
 * shows the available-version title built from versionName, and any other kind shows the changelog
 * as Markdown. Both branches share the same skip test on the low two bits of the flags argument.
 */
package app.update;

import app.content.ContentFormat;
import app.core.StringResources;
import app.compose.material.TextDisplay;

import app.base.Unit;

import androidx.compose.runtime.H_2;

import markdown.MarkdownRenderer;

import app.layout.SizeModifiers;

import app.modifier.ModifierCompanion;

import app.text.StringUtils;

import app.functions.BindAction;

public final class UpdateContent implements BindAction {
    public final int kind;
    public final AppUpdateInfo info;

    public UpdateContent(AppUpdateInfo appUpdateInfo, int i) {
        this.kind = i;
        this.info = appUpdateInfo;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                H_2 composer = (H_2) obj;
                // Skip when nothing changed and the composer allows skipping
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    String str = this.info.versionName;
                    // The version name is the only format argument of the update_available string.
                    TextDisplay.Text(StringResources.getStringWithArgs(R.string.update_available, new Object[]{str}, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return Unit.INSTANCE;
            default:
                H_2 composer2 = (H_2) obj;
                // This is the same test as in kind 0: flags 6 give 6 & 3 = 2 and may skip, while
                // flags 7 give 3 and always render.
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.z()) {
                    composer2.R();
                } else {
                    composer2.X(-1886431214);
                    String str2 = this.info.changelog;
                    // A blank changelog, such as one made only of spaces, is replaced by the
                    // localized update_no_changelog text before rendering.
                    if (StringUtils.isBlank(str2)) {
                        str2 = StringResources.getString(R.string.update_no_changelog, composer2);
                    }
                    composer2.p(false);
                    ContentFormat contentFormat = ContentFormat.MARKDOWN;
                    MarkdownRenderer.Markdown(str2, SizeModifiers.width(ModifierCompanion.INSTANCE, 0.0F, 320, 1), null, false, false, null, contentFormat, false, composer2, 12582960, 1916);
                }
                return Unit.INSTANCE;
        }
    }
}
