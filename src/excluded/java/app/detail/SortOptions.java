/*
 * Wraps four label lambdas in n0.d_2 holders, each with its own fixed key and false. Two of them
 * use SortChipContent and two use ChipLabel.
 */
package app.detail;

// Composable lambdas for the sort chip labels.
public abstract class SortOptions {
    public static final n0.d_2 TIME_OPTION;
    public static final n0.d_2 TIME_OPTION_ALT;
    public static final n0.d_2 VOTES_OPTION;
    public static final n0.d_2 VOTES_OPTION_ALT;

    static {
        // Built once when the class is first initialized.
        VOTES_OPTION = new n0.d_2(1180170800, SortChipContent.BY_VOTES, false);
        TIME_OPTION = new n0.d_2(-1987753625, SortChipContent.BY_TIME, false);
        VOTES_OPTION_ALT = new n0.d_2(-1533837573, ChipLabel.VOTES, false);
        TIME_OPTION_ALT = new n0.d_2(-570295078, ChipLabel.TIME, false);
    }
}
