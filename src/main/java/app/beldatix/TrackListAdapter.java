/*
 * RecyclerView adapter that binds each AudioTrack to a row inflated from a caller-chosen layout.
 * Rows show the track number, the name without its numeric prefix, a duration and the playing
 * state, and clicking a row invokes the click callback with that track. playingId holds the single
 * playing track. Changing it triggers partial rebinds carrying the "playing_state" payload, which
 * refresh only the row's playing visuals instead of rebinding the whole row.
 */
package app.beldatix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.AudioTrack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

import java.util.List;
import java.util.Objects;

/**
 * DiffUtil-backed RecyclerView adapter for audio tracks.
 * Submit new lists via {@link #submitList(List)}. Playing state payload updates are handled
 * via {@link #setPlayingId(String)}.
 */
public final class TrackListAdapter extends ListAdapter<AudioTrack, TrackListAdapter.TrackViewHolder> {

    /**
     * Layout resource inflated for every row; it must contain the views the view holder looks up.
     */
    public final int layoutId;
    public final Function1<AudioTrack, Unit> onTrackClick;
    /**
     * Id of the track shown as playing, or null when none; compared by equals against each track's
     * id.
     */
    public String playingId;

    public TrackListAdapter(
        int layoutId,
        Function1<? super AudioTrack, Unit> onTrackClick
    ) {
        super(new TrackDiffCallback());
        this.layoutId = layoutId;
        // Unchecked cast from the contravariant parameter type.
        this.onTrackClick = (Function1<AudioTrack, Unit>) onTrackClick;
        // Stable ids come from getItemId below, letting RecyclerView keep row identity across list
        // changes.
        setHasStableIds(true);
    }

    /**
     * Finds the old and new playing rows by linear search of the current list and notifies each
     * with the "playing_state" payload. Example: switching from track "a" to "b" refreshes two
     * rows. Going from null to "b" refreshes one row. An id missing from the list refreshes
     * nothing, but it is still stored.
     */
    public void setPlayingId(String id) {
        String old = this.playingId;
        // Setting the same id again, including null to null, does no work.
        if (Objects.equals(old, id)) return;
        this.playingId = id;

        List<AudioTrack> current = getCurrentList();

        if (old != null) {
            int idx = -1;
            for (int i = 0; i < current.size(); i++) {
                if (Objects.equals(current.get(i).getId(), old)) {
                    idx = i; break;
                }
            }
            if (idx >= 0) notifyItemChanged(idx, "playing_state");
        }

        if (id != null) {
            int idx = -1;
            for (int i = 0; i < current.size(); i++) {
                if (Objects.equals(current.get(i).getId(), id)) {
                    idx = i; break;
                }
            }
            if (idx >= 0) notifyItemChanged(idx, "playing_state");
        }
    }

    @Override public long getItemId(int position) {
        // The id string's hashCode is the row's stable id.
        return ((AudioTrack) getItem(position)).getId().hashCode();
    }

    @Override public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position,
        List<Object> payloads) {
        // A playing-state payload only toggles the row's playing visuals. Any other update falls
        // through to the full bind below.
        if (payloads.contains("playing_state")) {
            AudioTrack track = (AudioTrack) getItem(position);
            boolean isPlaying = Objects.equals(track.getId(), playingId);
            holder.setPlaying(isPlaying);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override public void onBindViewHolder(TrackViewHolder holder, int position) {
        AudioTrack track = (AudioTrack) getItem(position);
        boolean isPlaying = Objects.equals(track.getId(), playingId);

        if (holder.trackNumber != null) {
            holder.trackNumber.setText(String.valueOf(track.getTrackNumber()));
        }
        // Strips a leading track number (ASCII, Arabic-Indic or Extended Arabic-Indic digits)
        // followed by '.', '-' or ')' and spaces. Example: "03. Intro" becomes "Intro", and
        // "Intro" stays unchanged.
        holder.trackName.setText(numberPrefix.replaceFirst(track.getName(), ""));
        int dur = track.getDurationSeconds();
        // Seconds are shown as minutes:seconds with two-digit seconds. Example: 125 becomes
        // "2:05". A zero or negative duration hides the field.
        if (dur > 0) {
            holder.trackDuration.setText(
                String.format("%d:%02d", dur / 60, dur % 60));
            holder.trackDuration.setVisibility(View.VISIBLE);
        } else {
            holder.trackDuration.setVisibility(View.GONE);
        }
        holder.setPlaying(isPlaying);

        // The listener captures this bind's track, so a click reports the track bound at that
        // time.
        holder.itemView.setOnClickListener(v -> onTrackClick.invoke(track));
    }

    /** Stop the Playing-Bars animator when the row is recycled off screen. */
    @Override public void onViewRecycled(TrackViewHolder holder) {
        android.graphics.drawable.Drawable d = holder.nowPlayingIcon.getDrawable();
        if (d instanceof android.graphics.drawable.Animatable anim) {
            anim.stop();
        }
        super.onViewRecycled(holder);
    }

    /** Pre-compiled strip pattern shared across all TrackViewHolder binds. */
    public static final Regex numberPrefix =
        new Regex(
            "^[0-9۰-۹٠-٩]+[.\\-)]\\s*");

    /**
     * Holds the row's views. trackNumber and playButton may be missing from the layout and are
     * null-checked everywhere; the others are used without checks.
     */
    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public final View rowAccent;
        public final TextView trackName;
        public final TextView trackDuration;
        public final ImageView nowPlayingIcon;
        public final TextView trackNumber;
        public final ImageView playButton;

        public TrackViewHolder(View itemView) {
            super(itemView);
            rowAccent = itemView.findViewById(R.id.row_accent);
            trackName = itemView.findViewById(R.id.track_name);
            trackDuration = itemView.findViewById(R.id.track_duration);
            nowPlayingIcon = itemView.findViewById(R.id.now_playing_icon);
            trackNumber = itemView.findViewById(R.id.track_number);
            playButton = itemView.findViewById(R.id.btn_play);
        }

        /**
         * Switches all playing visuals together: the accent bar, the animated bars icon, whether
         * the number and play button show, the text colours and the accessibility description.
         */
        public void setPlaying(boolean playing) {
            rowAccent.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
            nowPlayingIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
            if (trackNumber != null) {
                trackNumber.setVisibility(playing ? View.GONE : View.VISIBLE);
            }
            if (playButton != null) {
                playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
            }
            if (playing) {
                android.graphics.drawable.Drawable icon = nowPlayingIcon.getDrawable();
                // The animated bars drawable is created only when the icon does not already hold
                // an animated vector drawable, so repeated binds reuse it and just restart the
                // animation.
                if (!(icon instanceof AnimatedVectorDrawableCompat)
                    && !(icon instanceof android.graphics.drawable.AnimatedVectorDrawable)) {
                    nowPlayingIcon.setImageDrawable(
                        AnimatedVectorDrawableCompat.create(
                            itemView.getContext(),
                            R.drawable.ic_playing_bars));
                }
                android.graphics.drawable.Drawable d = nowPlayingIcon.getDrawable();
                if (d instanceof android.graphics.drawable.Animatable anim) {
                    anim.start();
                }
                trackName.setTextColor(
                    itemView.getContext().getColor(R.color.showbox_light_blue));
                if (trackNumber != null) {
                    trackNumber.setTextColor(
                        itemView.getContext().getColor(R.color.showbox_light_blue));
                }
                itemView.setContentDescription(
                    itemView.getContext().getString(R.string.cd_now_playing_row) + ", "
                        + trackName.getText());
            } else {
                android.graphics.drawable.Drawable d = nowPlayingIcon.getDrawable();
                if (d instanceof android.graphics.drawable.Animatable anim) {
                    anim.stop();
                }
                trackName.setTextColor(
                    itemView.getContext().getColor(R.color.text_primary));
                if (trackNumber != null) {
                    trackNumber.setTextColor(
                        itemView.getContext().getColor(R.color.text_tertiary));
                }
                itemView.setContentDescription(trackName.getText());
            }
        }
    }

    /**
     * Rows are matched by track id, and a matched row is rebound fully only when the two
     * AudioTrack objects are not equal.
     */
    public static final class TrackDiffCallback extends DiffUtil.ItemCallback<AudioTrack> {
        @Override public boolean areContentsTheSame(AudioTrack old, AudioTrack nw) {
            return Objects.equals(old, nw);
        }
        @Override public boolean areItemsTheSame(AudioTrack old, AudioTrack nw) {
            return Objects.equals(old.getId(), nw.getId());
        }
    }
}
