/*
 * Each compare method returns this without reading its arguments, so once a chain reaches this
 * object getSign keeps reporting sign; for example Ordering.LESS.compareInts(5, 1).getSign() gives
 * -1.
 */
package ordering;

import java.util.Comparator;

/**
 * Ordering whose result is already decided; further comparisons return it unchanged.
 */
public final class FixedOrdering extends Ordering {
    public final int sign;

    public FixedOrdering(int sign){
        this.sign = sign;
    }


    @Override
    public final Ordering compareInts(int left, int right){return this;}
    @Override
    public final Ordering compareObjects(Object left, Object right, Comparator comparator){return this;}
    @Override
    public final Ordering compareBooleans(boolean left, boolean right){return this;}
    @Override
    public final Ordering compareBooleansReversed(boolean left, boolean right){return this;}

    @Override
    public final int getSign() {return sign;}

}
