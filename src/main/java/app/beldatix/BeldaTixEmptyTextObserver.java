package app.beldatix;

import android.widget.TextView;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

public final class BeldaTixEmptyTextObserver extends f6.l_2 implements e6.l_2 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixEmptyTextObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final String s = (String) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        // A null message is neither shown nor logged.
        if(fragment.y() && fragment.I != null && s != null) {
            // While loading is true, the message is only logged and the current text stays.
            if(!f6.k_2.a(fragment.getViewModel().loading.d(), (Object) true)) {
                TextView textView = fragment.emptyText;
                if(textView != null) {
                    textView.setText((CharSequence) s);
                } else {
                    f6.k_2.k("emptyText");
                    throw null;
                }
            }
            // Logged whether or not it was shown.
            b7.a_2.a.b("BeldaTixMobile: ".concat(s));
        }
        return s5.k_2.a;
    }
}
