/*
 * Plays an animated GIF held in an android.graphics.Movie, taken from a raw resource or from a
 * file. It keeps redrawing itself: each onDraw while not paused picks a frame from the time
 * elapsed since the start, modulo the movie's duration, and schedules the next frame only while
 * the view is visible. onMeasure scales the movie down to fit the given size, and onLayout centres
 * it. The pause() and play() methods freeze and resume the frame loop; play() moves the start time
 * back so playback continues from the frame it was paused on. Optional play and stop GIFs, given
 * as file paths or resource ids, can be swapped in with the playAnimation family.
 */
package com.pelnerex.ai.commonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerex.ai.commonlib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MsGifView extends View {

    /**
     * The frame-time modulus, in milliseconds, used when a movie reports a duration of 0.
     */
    private final int DEFAULT_MOVIE_VIEW_DURATION = 1000;

    private float movieLeft;
    private float movieTop;
    /**
     * Set in onMeasure and applied as a canvas scale when drawing; it is at most 1.
     */
    private float movieScale;

    private int movieMeasuredMovieWidth;
    private int movieMeasuredMovieHeight;

    private Movie movie;

    private volatile boolean isPaused;

    /**
     * Zero means the loop has not started; the first updateAnimationTime() call sets it to the
     * current uptime.
     */
    private long movieStart;
    private int currentAnimationTime;
    private int movieMovieResourceId;

    public final int buffersize = 16 * 1024;
    private String movieFilePath = "";

    private Context context;

    private String playFilePath = "";
    private String stopFilePath = "";

    private int playResId;
    private int stopResId;

    public MsGifView(Context context) {
        super(context);
        this.context = context;
        // Software layer rendering is set here, and in init() for the other constructors, so that
        // Movie frames are drawn onto a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MsGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, -1);
    }

    public MsGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    public String getMovieFilePath() {
        return movieFilePath;
    }

    public int getMovieMovieResourceId() {
        return movieMovieResourceId;
    }

    public boolean isPaused() {
        return isPaused;
    }

    private void init(Context context, AttributeSet attrs, int attrsStyle) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MsGifView, attrsStyle, R.style.ms_gif_view);
        // A value of -1 means the layout gave no gif attribute, and no movie is decoded.
        movieMovieResourceId = typedArray.getResourceId(R.styleable.MsGifView_gif, -1);
        isPaused = typedArray.getBoolean(R.styleable.MsGifView_paused, false);
        typedArray.recycle();

        if (movieMovieResourceId != -1) {
            movie = decodeRawResource(movieMovieResourceId);
        }
    }

    /**
     * Each of the three visibility callbacks overwrites this flag, so the most recent event wins;
     * onLayout also resets it from getVisibility().
     */
    private boolean isVisible = true;

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        isVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    /**
     * Schedules the next frame for the next animation tick; while the view is not visible, no
     * frame is posted and the loop stops until a visibility callback fires again.
     */
    private void invalidateView() {
        if (isVisible) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!isPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Requesting the next frame from inside onDraw is what keeps the animation
                // running; when paused, one static frame is drawn and nothing more is scheduled.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        if (movieStart == 0) {
            movieStart = now;
        }

        int dur = movie == null ? 0 : movie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }

        // For example, with movieStart 5000, now 7300 and a duration of 1000, the frame time is
        // 2300 % 1000 = 300.
        currentAnimationTime = (int) ((now - movieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        if (movie != null) {
            movie.setTime(currentAnimationTime);
        }

        canvas.save();
        canvas.scale(movieScale, movieScale);

        if (movie != null) {
            // The canvas is already scaled, so the offsets are divided by the scale to keep the
            // on-screen position: a movieLeft of 20 at scale 0.5 is drawn at 40 in scaled units,
            // which is 20 pixels.
            movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
        }

        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie: a 300-pixel-wide view holding a 200-pixel-wide movie gives 100
        // free pixels, so the left offset is 50.
        int availableWidth = getWidth() - movieMeasuredMovieWidth;
        int availableHeight = getHeight() - movieMeasuredMovieHeight;

        movieLeft = availableWidth / 2f;
        movieTop = availableHeight / 2f;

        isVisible = getVisibility() == VISIBLE;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            float scaleH = 1f;
            float scaleW = 1f;

            // EXACTLY and AT_MOST are both treated as an upper limit; the movie is only ever
            // scaled down, never up.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }

            // The tighter of the two axes decides the scale: a 400x200 movie in a 200x200 limit
            // gives scaleW 2 and scaleH 1, so the scale is 0.5 and the measured size is 200x100.
            movieScale = 1f / Math.max(scaleH, scaleW);
            movieMeasuredMovieWidth = (int) (movieWidth * movieScale);
            movieMeasuredMovieHeight = (int) (movieHeight * movieScale);

            // The view reports the scaled movie size rather than the size offered by the parent.
            setMeasuredDimension(movieMeasuredMovieWidth, movieMeasuredMovieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * Only sets the flag: unlike pause() and play(), it neither redraws the view nor adjusts the
     * start time.
     */
    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void pause() {
        if (isPaused) {
            return;
        }

        isPaused = true;
        invalidate();
    }

    public void play() {
        if (!isPaused) {
            return;
        }

        isPaused = false;
        // Moves the start time back by the frame shown when paused: if it was paused at 300 and
        // play runs at 20000, movieStart becomes 19700, so the next frame is 300 again.
        movieStart = SystemClock.uptimeMillis() - currentAnimationTime;

        invalidate();
    }

    /**
     * Decodes the movie at once and requests a new layout, because the new movie's size can change
     * the measured dimensions.
     */
    public void setMovieMovieResourceId(int movieResourceId) {
        this.movieMovieResourceId = movieResourceId;
        movie = decodeRawResource(movieMovieResourceId);
        requestLayout();
    }

    private Movie decodeRawResource(int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A path to a missing file returns silently and keeps the current movie and path.
     */
    public void setMovieFilePath(String movieFilePath) {
        File file = new File(movieFilePath);
        if (!file.exists()) {
            return;
        }
        this.movieFilePath = movieFilePath;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file), buffersize);
            // The mark lets the decoder reset the stream back to its start within the first
            // buffersize bytes.
            bufferedInputStream.mark(buffersize);
            movie = Movie.decodeStream(bufferedInputStream);
            requestLayout();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void setPlayAndStopResId(int playResId, int stopResId) {
        this.playResId = playResId;
        this.stopResId = stopResId;
    }

    /**
     * A path to a missing file is stored as empty, so playAnimation and stopAnimation fall back to
     * the resource id.
     */
    public void setPlayAndStopFilePath(String playFilePath, String stopFilePath) {
        if (new File(playFilePath).exists()) {
            this.playFilePath = playFilePath;
        } else {
            this.playFilePath = "";
        }

        if (new File(stopFilePath).exists()) {
            this.stopFilePath = stopFilePath;
        } else {
            this.stopFilePath = "";
        }
    }

    /**
     * Returns early when neither a file nor a resource id was set; a resource id of 0 counts as
     * unset. When both are set, the file path wins.
     */
    public void playAnimation() {
        if (TextUtils.isEmpty(playFilePath) && playResId == 0) {
            return;
        }
        // Pausing first makes play()'s guard pass, so the frame loop restarts on the new movie.
        pause();
        if (!TextUtils.isEmpty(playFilePath)) {
            setMovieFilePath(playFilePath);
        } else {
            setMovieMovieResourceId(playResId);
        }
        play();
    }

    /**
     * Works like playAnimation but uses the stop file path or the stop resource id.
     */
    public void stopAnimation() {
        if (TextUtils.isEmpty(stopFilePath) && stopResId == 0) {
            return;
        }
        pause();
        if (!TextUtils.isEmpty(stopFilePath)) {
            setMovieFilePath(stopFilePath);
        } else {
            setMovieMovieResourceId(stopResId);
        }
        play();
    }

    public void playResAnimation() {
        if (playResId == 0) {
            return;
        }
        pause();
        setMovieMovieResourceId(playResId);
        play();
    }

    /**
     * Only freezes the current frame; unlike stopAnimation it loads no stop movie.
     */
    public void stopResAnimation() {
        pause();
    }
}
