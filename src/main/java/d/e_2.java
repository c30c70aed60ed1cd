package d;

import kotlin.jvm.functions.Function0;

public final class e_2 implements Function0 {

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
