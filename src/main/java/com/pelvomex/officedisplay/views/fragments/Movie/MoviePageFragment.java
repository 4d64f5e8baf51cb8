/*
 * Each movie page opens a VideoView on its file id, parsed as a URI, when its view is made, and it
 * listens on the event bus only while that view exists. Commands come from play events matched by
 * fragment tag, from taps on the button, and from the page losing visibility. All of them go
 * through playmovie and pausemovie, which keep the button label in step. When the movie is ready
 * and when it ends, a loading event is posted back on the bus.
 */
package com.pelvomex.officedisplay.views.fragments.Movie;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.pelvomex.officedisplay.controllers.events.MovieControlVisibleEvent;
import com.pelvomex.officedisplay.controllers.events.MovieLoadingEvent;
import com.pelvomex.officedisplay.controllers.events.MoviePlayEvent;
import com.pelvomex.officedisplay.models.ImageModel;

import de.greenrobot.event.EventBus;

import zenrarex.com.tmfilemanager.R;

/**
 * Plays one mp4 of the slide show. It plays or pauses on a MoviePlayEvent carrying its own tag,
 * shows or hides its controls on MovieControlVisibleEvent, and posts MovieLoadingEvent when the
 * movie is prepared and when it has played to the end.
 */
public class MoviePageFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final String TAG = MoviePageFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the parceled ImageModel.
     */
    public static final String IMAGE_ARGUMENT_KEY = TAG + ":ImagesArgumentKey";

    private ImageModel mImageModel;

    private VideoView mVideoView;
    private View mControlsFrame;
    private Button mPlayPause;

    public static MoviePageFragment newInstance(ImageModel imageModel) {
        MoviePageFragment fragment = new MoviePageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(IMAGE_ARGUMENT_KEY, imageModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets the arguments, and they are read once each time the fragment is
        // created.
        mImageModel = getArguments().getParcelable(IMAGE_ARGUMENT_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.officedisplay_fragment_movie, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.videoView);
        mControlsFrame = view.findViewById(R.id.controlsFrame);
        mPlayPause = (Button) view.findViewById(R.id.playPause);

        mPlayPause.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        // Loading starts here; onPrepared fires once the movie is ready to play.
        mVideoView.setVideoURI(Uri.parse(mImageModel.getFile_id()));

        // Registered here and unregistered in onDestroyView, so the event handlers run only while
        // the views they touch exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The view reference is dropped after playback stops. playmovie and pausemovie check for
        // null, so later calls do nothing.
        mVideoView.stopPlayback();
        mVideoView = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page scrolled away stops playing.
        if (!isVisibleToUser) {
            // This can also run before onCreateView, while mVideoView is still null; pausemovie
            // then does nothing.
            pausemovie();
        }
    }

    public void onEventMainThread(MoviePlayEvent event) {
        // Every movie page receives every play event, and the fragment's tag picks the page it is
        // meant for.
        if (!TextUtils.equals(event.getmTag(), getTag())) {
            return;
        }
        // Any other flag value does nothing.
        if (event.getmEvent() == MoviePlayEvent.FLAG_PLAY) {
            playmovie();
        } else if (event.getmEvent() == MoviePlayEvent.FLAG_PAUSED) {
            pausemovie();
        }
    }

    public void onEventMainThread(MovieControlVisibleEvent event) {
        // This is not filtered by tag, so every movie page with a view shows or hides its controls
        // together.
        mControlsFrame.setVisibility(event.getmEvent() == MovieControlVisibleEvent.FLAG_VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void playmovie() {
        if (mVideoView != null) {
            mVideoView.start();
            mPlayPause.setText(R.string.officedisplay_pause);
        }
    }

    public void pausemovie() {
        if (mVideoView != null) {
            mVideoView.pause();
            mPlayPause.setText(R.string.officedisplay_play);
        }
    }

    @Override
    public void onClick(View v) {
        // The button toggles by the player's real state, not by its label.
        if (mVideoView.isPlaying()) {
            pausemovie();
        } else {
            playmovie();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The event carries only the prepared flag, with no tag or file.
        EventBus.getDefault().post(new MovieLoadingEvent(MovieLoadingEvent.FLAG_PREPARED));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end the label returns to play, and then the completed flag is posted.
        mPlayPause.setText(R.string.officedisplay_play);
        EventBus.getDefault().post(new MovieLoadingEvent(MovieLoadingEvent.FLAG_COMPLETED));
    }
}
