/*
 * A deferred action that empties the radio repository's cached data and sets its cache timestamp
 * to 0 on the given application.
 */
package app.session;

import app.repository.RadioRepository;
import com.elrenix.mobile.ShowBoxApplication;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlaybackStateResetAction extends Lambda implements Function0 {
    public final ShowBoxApplication application;

    public PlaybackStateResetAction(ShowBoxApplication showBoxApplication) {
        super(0);
        this.application = showBoxApplication;
    }

    @Override
    public final Object invoke() {
        RadioRepository radioRepository;
        ShowBoxApplication showBoxApplication = this.application;
        // Nothing happens when the application is null or when its repository value is null.
        if (showBoxApplication != null && (radioRepository = (RadioRepository) showBoxApplication.radioRepository.getValue()) != null) {
            radioRepository.cachedData = null;
            radioRepository.cacheTimestamp = 0;
        }
        return Unit.INSTANCE;
    }
}
