/*
 * Callback that forwards a tapped genre to the fragment's selectGenre; the genre may be null,
 * which is how GenreAdapter represents the All entry.
 */
package app.livetv;

import com.elrenix.mobile.data.models.ChannelGenre;
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class GenreSelectHandler extends Lambda implements Function1 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        ChannelGenre channelGenre = (ChannelGenre)obj;
        int i = MobileLiveTvFragment.$r8$clinit;
        this.fragment.selectGenre(channelGenre);
        return Unit.INSTANCE;
    }

    public GenreSelectHandler(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
