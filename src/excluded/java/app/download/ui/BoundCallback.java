package app.download.ui;

/**
 * A no-argument action that hands the fixed value to callback. The index never changes behaviour,
 * because every case, default included, makes the same call.
 */
public final class BoundCallback implements g6.a_2 {
    public final int index;
    public final g6.k_2 callback;
    public final String value;

    public BoundCallback(g6.k_2 callback, String value, int index) {
        this.index = index;
        this.callback = callback;
        this.value = value;
    }

    @Override // g6.a_2
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 1:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 2:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 3:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 4:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 5:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 6:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            case 7:
                this.callback.invoke(this.value);
                return S5.A_2.a;
            default:
                this.callback.invoke(this.value);
                return S5.A_2.a;
        }
    }
}
