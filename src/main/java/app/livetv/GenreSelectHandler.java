package app.livetv;

import com.elrenix.mobile.data.models.ChannelGenre;
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;

public final class GenreSelectHandler extends f6.l_2 implements e6.l_2 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        ChannelGenre channelGenre = (ChannelGenre)obj;
        int i = MobileLiveTvFragment.$r8$clinit;
        // The tapped genre is passed to selectGenre unchanged, whatever value the row supplies.
        this.fragment.selectGenre(channelGenre);
        return s5.k_2.a;
    }

    public GenreSelectHandler(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
