/*
 * Factory that builds ChannelViewModel instances around the ChannelRepository given to its
 * constructor.
 */
package app.livetv;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.ChannelRepository;
import app.ui.main.ChannelViewModel;

public final class ChannelViewModelFactory implements ViewModelProvider.Factory {
    public final ChannelRepository container;

    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom also accepts a supertype, so asking for ViewModel.class also returns a
        // ChannelViewModel; any unrelated class throws IllegalArgumentException naming that class.
        if (cls.isAssignableFrom(ChannelViewModel.class)) {
            return (T)new ChannelViewModel(this.container);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: ".concat(cls.getName()));
    }

    public ChannelViewModelFactory(ChannelRepository channelRepository) {
        this.container = channelRepository;
    }
}
