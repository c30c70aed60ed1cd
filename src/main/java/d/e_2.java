package d;

public final class e_2 implements e6.a_2 {

    public final j_2 d;

    public e_2(j_2 activity) {
        d = activity;
    }

    @Override
    public final Object invoke() {
        // invoke() reports the activity fully drawn and returns null as its result.
        d.reportFullyDrawn();
        return null;
    }
}
