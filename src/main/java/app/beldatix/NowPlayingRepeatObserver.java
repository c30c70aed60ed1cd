/*
 * Updates the now-playing repeat button to match the view model's repeat mode. invoke maps the
 * mode's ordinal through WhenMappings to 1, 2 or 3, then sets the icon, alpha and content
 * description for that case. A null mode or an ordinal whose slot holds 0 leaves the button
 * unchanged. Each branch either returns Unit.INSTANCE or throws when btnRepeat is null.
 */
package app.beldatix;

import android.view.View;
import android.widget.ImageView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NowPlayingRepeatObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingRepeatObserver(final MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object obj) {
        BeldaTixViewModel.RepeatMode repeatMode = (BeldaTixViewModel.RepeatMode) obj;
        MobileAudioNowPlayingFragment fragment = this.fragment;
        int i;
        // Null becomes -1, which matches no branch, so the button keeps its current look.
        if (repeatMode == null) {
            i = -1;
        } else {
            i = WhenMappings.$EnumSwitchMapping$0[repeatMode.ordinal()];
        }
        // Ordinal 0: the plain repeat icon at half alpha with the repeat-off description, so the
        // button looks dimmed.
        if (i == 1) {
            ImageView btnRepeat = fragment.btnRepeat;
            View button;
            if (btnRepeat != null) {
                btnRepeat.setImageResource(R.drawable.ic_repeat);
                button = fragment.btnRepeat;
                if (button != null) {
                    button.setAlpha(0.5F);
                    button = fragment.btnRepeat;
                    if (button != null) {
                        button.setContentDescription((CharSequence) fragment.getString(R.string.cd_repeat_off));
                        return Unit.INSTANCE;
                    }
                }

                // btnRepeat is read again before each call; a null at any read ends in
                // UninitializedPropertyAccessException.
                Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
            throw null;
        } else if (i == 2) {
            ImageView btnRepeat = fragment.btnRepeat;
            View button;
            if (btnRepeat != null) {
                btnRepeat.setImageResource(R.drawable.ic_repeat);
                button = fragment.btnRepeat;
                if (button != null) {
                    button.setAlpha(1.0F);
                    button = fragment.btnRepeat;
                    if (button != null) {
                        button.setContentDescription((CharSequence) fragment.getString(R.string.cd_repeat_all));
                        return Unit.INSTANCE;
                    }
                }

                Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
            throw null;
        } else if (i == 3) {
            ImageView btnRepeat = fragment.btnRepeat;
            View button;
            if (btnRepeat != null) {
                btnRepeat.setImageResource(R.drawable.ic_repeat_one);
                button = fragment.btnRepeat;
                if (button != null) {
                    button.setAlpha(1.0F);
                    button = fragment.btnRepeat;
                    if (button != null) {
                        button.setContentDescription((CharSequence) fragment.getString(R.string.cd_repeat_one));
                        return Unit.INSTANCE;
                    }
                }

                Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("btnRepeat");
            throw null;
        }

        return Unit.INSTANCE;
    }

    // Maps each repeat mode's ordinal to the branch handled above.
    public static final class WhenMappings {
        /**
         * Indexed by ordinal; a slot left at 0 matches no branch in invoke, so such a mode leaves
         * the button unchanged.
         */
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Sized by the enum's constant count; for a three-mode enum the filled table is {1, 2,
            // 3}.
            int[] mapping = new int[BeldaTixViewModel.RepeatMode.values().length];
            try {
                mapping[0] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[1] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[2] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
