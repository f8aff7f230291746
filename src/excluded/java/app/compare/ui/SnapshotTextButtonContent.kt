/*
 * Text content for buttons: each of the five shared instances draws one fixed string through P4.b,
 * with variant choosing the string. Only variant 1 uses a non-empty escaped string. The rest
 * differ only in the branch they take.
 */
package app.compare.ui

import S5.A_2
import Y.P4
import androidx.compose.runtime.H_2
import g6.o_2
import z.v0_2

/**
 * variant is fixed when the object is built; values 0 to 3 have their own branches and everything
 * else shares the else branch.
 */
class SnapshotTextButtonContent(
    val variant: Int
) : o_2 {
    override fun i(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        // The cast only checks that the scope is a v0_2 and fails with ClassCastException
        // otherwise; the value is not used.
        scope as v0_2
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        when (variant) {
            0 -> {
                // Each branch renders unless changed and 17 equal 16 and composer.z() is true:
                // changed 16 renders only when z() is false, while 0 or 17 always render.
                if ((changed and 17) != 16 || !composer.z()) {
                    // The modifier is null here, so the masks are 6 and 262142 where the screen's
                    // modified texts use 54 and 262140: 48 lower and 2 higher.
                    P4.b(
                        "",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                } else {
                    composer.R()
                }
            }

            1 -> {
                if ((changed and 17) != 16 || !composer.z()) {
                    // Same call as the other branches apart from its text, so a change to styling
                    // or masks must be repeated in all five.
                    P4.b(
                        "\u6bd4\u8f83\u6240\u9009\u5feb\u7167",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                } else {
                    composer.R()
                }
            }

            2 -> {
                if ((changed and 17) != 16 || !composer.z()) {
                    P4.b(
                        "",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                } else {
                    composer.R()
                }
            }

            3 -> {
                if ((changed and 17) != 16 || !composer.z()) {
                    P4.b(
                        "",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                } else {
                    composer.R()
                }
            }

            else -> {
                // Variant 4 reaches this branch, as would any value outside 0 to 3 passed to the
                // constructor.
                if ((changed and 17) != 16 || !composer.z()) {
                    P4.b(
                        "",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                } else {
                    composer.R()
                }
            }
        }
        // Every variant, skipped or drawn, returns A_2.a.
        return A_2.a
    }

    /**
     * Five shared instances, one for each variant 0 to 4, so callers reuse these objects instead
     * of constructing new ones.
     */
    companion object {
        @JvmField
        public val calculateLayoutMetrics: SnapshotTextButtonContent = SnapshotTextButtonContent(0)

        @JvmField
        public val modeReadOnly: SnapshotTextButtonContent = SnapshotTextButtonContent(1)

        @JvmField
        public val interceptClickKt: SnapshotTextButtonContent = SnapshotTextButtonContent(2)

        /**
         * Holds variant 3, which draws the same literal text as variants 0, 2 and 4.
         */
        @JvmField
        public val emptyTextButtonSecond: SnapshotTextButtonContent = SnapshotTextButtonContent(3)

        /**
         * Holds variant 4, the only shared instance that uses the else branch.
         */
        @JvmField
        public val emptyTextButtonThird: SnapshotTextButtonContent = SnapshotTextButtonContent(4)
    }
}
