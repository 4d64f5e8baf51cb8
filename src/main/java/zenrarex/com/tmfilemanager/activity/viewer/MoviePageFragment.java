/*
 * Plays one local video inside a paged viewer, with its own controls for position, seeking,
 * play/pause and retry. The hosting adapter supplies the video through an ImageModel in the
 * arguments bundle, and onCreate reads it back. onCreateView then binds the views, registers this
 * class as the streamer's progress, prepared, error and completion listener, loads the URI and
 * leaves playback paused. From there, playmovie and pausemovie toggle the streamer and its
 * progress polling, and onProgressUpdated keeps the seek bar and time labels in step. Two shared
 * flags, mWasPlaying and mFinishedPlaying, link the seek-bar drag handlers, the completion handler
 * and playmovie.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;
import com.devbrackets.android.exomedia.listener.EMProgressCallback;

import java.util.concurrent.TimeUnit;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.ImageModel;
import zenrarex.com.tmfilemanager.utils.DisplayUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoviePageFragment extends Fragment implements View.OnClickListener, EMProgressCallback,
        MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    /**
     * The Log Cat Identifier
     */
    public static final String TAG = "MoviePageFragment";
    /**
     * Each argument key is prefixed with TAG so it cannot clash with keys other classes put in the
     * same bundle.
     */
    public static final String PROJECTID_ARGUMENT_KEY = TAG+":ProjectDArgumentKey";
    public static final String IMAGE_ARGUMENT_KEY = TAG+":ImagesArgumentKey";
    public static final String OFFLINE_ARGUMENT_KEY = TAG+":OfflineArgumentKey";

    /**
     * Both this context and mItem are taken from the image model in onCreate, not from the hosting
     * activity.
     */
    public Context mMainContext;                           /** MainContext */
    FileItem mItem;

    private String mProjectId;
    private ImageModel mImageModel;
    private boolean mIsOffline;
    /**
     * Records whether the video was running when a seek-bar drag began, so that
     * onStopTrackingTouch resumes playback only in that case.
     */
    private boolean mWasPlaying;
    /**
     * Set when playback completes or when the user drags the seek bar to its maximum; playmovie
     * then seeks to 0 first, so the next play starts from the beginning instead of the end.
     */
    private boolean mFinishedPlaying;

    //Playback views
    private TextView mPosition;
    private SeekBar mPositionSeek;
    private TextView mDuration;
    private ImageButton mPlayPause;
    private EMVideoView mStreamer;
    private View mRetry;
    private View mControlsFrame;
    /**
     * This field is per instance, so each MoviePageFragment keeps its own shown or hidden state
     * of the controls.
     */
    private boolean mControlsFrameIsShow = true;
    private Subscription mRetrySubscription;

    private  String      mOutputUri;

    boolean isConnecting = false;
    ProgressBar progress;
    ProgressBar      progressbar;
    boolean LOCALFILE = false;



    /**
     * The values travel in the arguments bundle and are read back in onCreate, not passed through
     * a constructor.
     */
    public static MoviePageFragment newInstance(String projectId, ImageModel imageModel, boolean isOffline)
    {
        MoviePageFragment fragment = new MoviePageFragment();

        Bundle arguments = new Bundle();
        arguments.putString(PROJECTID_ARGUMENT_KEY, projectId);
        arguments.putParcelable(IMAGE_ARGUMENT_KEY, imageModel);
        arguments.putBoolean(OFFLINE_ARGUMENT_KEY,isOffline);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Each key is optional. If the image key is missing, mImageModel stays null, yet
        // onCreateView reads its file id, so callers must always supply the image model.
        if(arguments != null)
        {
            if(arguments.containsKey(PROJECTID_ARGUMENT_KEY))
            {
                this.mProjectId = arguments.getString(PROJECTID_ARGUMENT_KEY);
            }

            if(arguments.containsKey(IMAGE_ARGUMENT_KEY))
            {
                this.mImageModel = (ImageModel) arguments.getParcelable(IMAGE_ARGUMENT_KEY);
                mItem = mImageModel.getFileItem();
                mMainContext = mImageModel.getContext();
            }

            if(arguments.containsKey(OFFLINE_ARGUMENT_KEY))
            {
                this.mIsOffline = arguments.getBoolean(OFFLINE_ARGUMENT_KEY, false);
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_moviepage, container, false);

        mPosition = (TextView) rootView.findViewById(R.id.position);
        mPositionSeek = (SeekBar) rootView.findViewById(R.id.positionSeek);
        mDuration = (TextView) rootView.findViewById(R.id.duration);
        mPlayPause = (ImageButton) rootView.findViewById(R.id.playPause);
        mRetry = rootView.findViewById(R.id.retry);
        mControlsFrame = rootView.findViewById(R.id.controlsFrame);

        //When the soft navigation buttons are displayed, add a margin to the controls bar to display above the buttons
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mControlsFrame.getLayoutParams();
        // The bottom margin equals the navigation bar height reported by DisplayUtils.
        params.setMargins(0, 0, 0, DisplayUtils.getNavBarHeight(getContext()));
        mControlsFrame.setLayoutParams(params);

        mStreamer = (EMVideoView) rootView.findViewById(R.id.video_play_activity_video_view);

        //Initialize the listeners
        rootView.findViewById(R.id.playbackFrame).setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mPositionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //If this progress change is a result of user input (and not playback progress) then update the playback location
                if (fromUser) {
                    if(progress < seekBar.getMax())
                    {
                        mFinishedPlaying = false;
                    }
                    else if(progress >= seekBar.getMax())
                    {
                        mFinishedPlaying = true;
                    }

                    mStreamer.seekTo(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The streamer is paused and polling is stopped for the length of the drag, so
                // that poll updates do not pull the thumb away from the user's finger.
                mWasPlaying = mStreamer.isPlaying();
                mStreamer.pause();
                mStreamer.stopProgressPoll();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mWasPlaying) {
                    mStreamer.start();
                    mStreamer.startProgressPoll(MoviePageFragment.this);
                }
            }
        });

        /**
         * Property Preparation
         */
        mOutputUri = mImageModel.getFile_id();

        //Initialize the media streamer
        mStreamer.setDefaultControlsEnabled(false);
        mStreamer.setProgressCallback(this);
        mStreamer.setOnPreparedListener(this);
        mStreamer.setOnErrorListener(this);
        mStreamer.setOnCompletionListener(this);

        //피디오 재생/정지 상태에 따른 이미지 표시
        if (mStreamer.isPlaying()){
            mPlayPause.setImageResource(R.drawable.pause);
        } else {
            mPlayPause.setImageResource(R.drawable.aa_feed_icon_sent_unopened_blue);
        }

        progress = (ProgressBar) rootView.findViewById(R.id.progress);

        // Loading the URI starts preparation. onPrepared then pauses the streamer, sets the seek
        // range and enables the buttons.
        mStreamer.setVideoURI(Uri.parse(mOutputUri));

        LOCALFILE = true;

        // Ends creation in the paused state, with the play icon shown and no progress polling.
        pausemovie();
        return  rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the pager moves this page out of view, a running video is paused. mStreamer is null
        // before the view is created and after onDestroyView, which is why the null check is
        // needed.
        if(!isVisibleToUser)
        {
            if(mStreamer != null && mStreamer.isPlaying())
            {

                pausemovie();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mPosition = null;
        this.mPositionSeek = null;
        this.mDuration = null;
        this.mPlayPause = null;
        this.mRetry = null;
        this.mControlsFrame = null;
        // The views are dropped here while the fragment itself may live on in the pager, so later
        // callbacks such as onCompletion and onProgressUpdated check views for null.
        this.mStreamer = null;
        if (mRetrySubscription != null) {
            // Cancelling the pending retry timer stops its delayed callback from reaching the
            // views nulled above.
            mRetrySubscription.unsubscribe();
            mRetrySubscription = null;
        }


    }


    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.playbackFrame)          // 넓은 바닥 클릭 시 컨츄롤 패널 보여주기/감추기
        {
            if (mControlsFrameIsShow)
                HideContralFrame();
            else  ShowControlFrame();
        }
        else if(view.getId() == R.id.playPause)
        {
            PlayPauseEvent();
        }
        else if(view.getId() == R.id.retry)
        {
            mStreamer.setVideoURI(Uri.parse(mOutputUri));
            // The seek bar and position label are moved to the end before the reload. The delayed
            // start then plays the video again from the streamer's state after setVideoURI.
            mPositionSeek.setProgress((int) mStreamer.getDuration());
            mPosition.setText(getDurationString(mStreamer.getDuration()));
            // Only one delayed start is kept: a second tap on retry within the second cancels the
            // first timer and schedules a new one.
            if (mRetrySubscription != null) mRetrySubscription.unsubscribe();
            mRetrySubscription = Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                playmovie();
                HideContralFrame();
            });
        }
    }
    /**
     * 컨트롤 패널 감추기
     */
    private void HideContralFrame()
    {
        mControlsFrame.setVisibility(View.INVISIBLE);
        mControlsFrameIsShow = false;
    }
    /**
     * 컨트롤 패널 보여주기
     */
    private void ShowControlFrame()
    {
        mControlsFrame.setVisibility(View.VISIBLE);
        mControlsFrameIsShow = true;
    }

    private void PlayPauseEvent()
    {
        if( mStreamer != null)
        {
            if (mStreamer.isPlaying())
                pausemovie();
            else
                playmovie();
        }
    }
    public void playmovie(){
        // After completion or a drag to the end, playback restarts from 0 instead of resuming at
        // the end.
        if (mFinishedPlaying) {
            mStreamer.seekTo(0);
        }
        mFinishedPlaying = false;
        mPlayPause.setImageResource(R.drawable.pause);
        mStreamer.start();
        mStreamer.startProgressPoll(this);
    }
    public void pausemovie(){

        // The null check lets setUserVisibleHint and onCreateView call this safely when no view is
        // present.
        if (mStreamer != null){
            mPlayPause.setImageResource(R.drawable.aa_feed_icon_sent_unopened_blue);
            mStreamer.pause();
            mStreamer.stopProgressPoll();
        }
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // Pausing here keeps a prepared video from starting on its own. For example, a 95000 ms
        // video gets a seek maximum of 95000 and the label "-01:35".
        mStreamer.pause();
        long duration = mStreamer.getDuration();
        mPositionSeek.setMax((int)duration);
        mDuration.setText(String.format("-%s", getDurationString((int)duration)));
        //Surface이 준비되기 전에는 재생 불가
        mPlayPause.setEnabled(true);
        mRetry.setEnabled(true);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //If our streamer completed playback then we are finished playing
        mFinishedPlaying = true;
        // Views may already have been nulled by onDestroyView when completion arrives, so each one
        // is checked.
        if(mPlayPause!=null){
            mPlayPause.setImageResource(R.drawable.aa_feed_icon_sent_unopened_blue);
        }
        if(mPositionSeek!=null) {
            mPositionSeek.setProgress((int) mStreamer.getDuration());
            mPosition.setText(getDurationString(mStreamer.getDuration()));
        }
        // Reloading the same URI and pausing leaves the streamer ready for another play, and
        // mFinishedPlaying makes that play start from 0.
        mStreamer.setVideoURI(Uri.parse(mOutputUri));
        mStreamer.pause();
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Error code -38 is ignored without a message
        if (what == -38) {
            return false;
        }

        String msg = "Preparation/playback error: ";

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                msg += "Unsupported";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                msg += "Malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                msg += "I/O error";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                msg += "Timed out";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                msg += "Server died";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                msg += "Not valid for progressive playback";
                break;
            default:
                break;
        }

        // Any code not matched above still shows a toast, but only with the generic prefix.
        Toast.makeText(getActivity(), "Playback Error :" + msg, Toast.LENGTH_SHORT).show();
        return false;
        }

    /**
     * Created the proper duration string
     *
     * @param videoDuration The duration of the video in milliseconds
     * @return A String holding the properly formatted duration
     */
    public String getDurationString(long videoDuration) {
        //Calculate the video time
        return String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(videoDuration)
                , TimeUnit.MILLISECONDS.toSeconds(videoDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration))
        );
    }

    @Override
    public boolean onProgressUpdated(EMMediaProgressEvent emMediaProgressEvent)
    {
        // The buffered amount is drawn as the secondary progress. For example, a maximum of 120000
        // at 40 percent gives 48000. The multiplication is done as a long so that the product
        // cannot overflow an int.
        if(emMediaProgressEvent.getBufferPercent()<100)
        {

            if(mPositionSeek!=null) {
                mPositionSeek.setSecondaryProgress((int)((long)mPositionSeek.getMax() * emMediaProgressEvent.getBufferPercent() / 100));
            }
        }
        else if(mPositionSeek!=null) {
            mPositionSeek.setSecondaryProgress(mPositionSeek.getMax());
        }


        try
        {
            int duration = (int)emMediaProgressEvent.getDuration();
            int position = (int)emMediaProgressEvent.getPosition();

            // The position is clamped so that the remaining-time label never goes negative. For
            // example, a duration of 95000 with a position of 30000 shows "00:30" and "-01:05".
            if (position > duration) { position = duration; }

            if(mPosition!=null) {
                mPosition.setText(getDurationString(position));
            }
            if(mPositionSeek!=null){
                mPositionSeek.setProgress(position);
            }
            if(mDuration!=null){
                mDuration.setText(String.format("-%s", getDurationString(duration - position)));
            }

        }
        catch(Throwable e)
        {
            // On any failure while reading or showing the event, the labels fall back to "00:00"
            // and the bar to its maximum, rather than letting the exception escape the poll
            // callback.
            if(mPosition!=null){
                mPosition.setText(getDurationString(0));
            }
            if(mPositionSeek!=null){
                mPositionSeek.setProgress(mPositionSeek.getMax());
            }
        }
        return true;
    }
}
