/*
 * Plays one video through a MediaPlayer that renders onto this TextureView's surface. Playback
 * needs both a path and a live Surface: setVideoPath and onSurfaceTextureAvailable each call
 * openVideo, and whichever arrives second builds a new player and prepares it in the background,
 * so start() is meant for the prepared callback. When the surface is destroyed, the player and the
 * Surface are released, and a later surface reopens the stored path. The surface listener is told
 * when a surface appears, when each frame arrives and when the surface is destroyed.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zenratro.expert.listener.IDSVideoViewSurfaceUpdateListener;

import java.io.IOException;

/**
 * Video player on a TextureView. setVideoPath opens the file or URL as soon as the surface exists;
 * the prepared and completion listeners are those of android.media.MediaPlayer.
 */
public class DSVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mPath;
	/**
	 * False until the first surface has appeared; it is passed to the surface listener so it can
	 * tell the first surface from later ones.
	 */
	private boolean mHadSurface = false;
	/**
	 * The wrappers built in openVideo read these fields when an event fires, so a listener set
	 * after the player exists still receives that player's events.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private IDSVideoViewSurfaceUpdateListener mSurfaceUpdateListener;

	public DSVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public DSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public DSVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		mPath = path;
		openVideo();
	}

	public void setIdsVideoViewSurfaceUpdateListener(IDSVideoViewSurfaceUpdateListener listener) {
		mSurfaceUpdateListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	private void openVideo() {
		// With the path or the surface missing there is nothing to build yet; when the missing one
		// arrives, this method is called again.
		if (mPath == null || mSurface == null) {
			return;
		}
		// Drops any earlier player so only one player is bound to the surface.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setSurface(mSurface);
			// Returns at once; the prepared callback, not this call, signals that start() can take
			// effect.
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			// A bad path or player state leaves mMediaPlayer null, so start and pause do nothing
			// until a new path or surface calls openVideo again.
			release();
		}
	}

	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		// MediaPlayer.isPlaying can throw IllegalStateException in some player states; this
		// reports false instead.
		try {
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			release();
		}
		// Clearing the path keeps a later surface from reopening the stopped video.
		mPath = null;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Scales the view's content so a videoWidth x videoHeight picture keeps its proportions,
	 * centred in the view.
	 */
	public void adjustAspectRatio(TextureView view, int videoWidth, int videoHeight) {
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// Aspect is height over width; e.g. a 1280x720 video in a 1080x1920 view gives 0.5625, and
		// 1080*0.5625 = 607 is under 1920, so the picture is 1080x607, moved down by (1920-607)/2
		// = 656.5.
		double aspect = (double) videoHeight / videoWidth;
		int newWidth, newHeight;
		if (viewHeight > (int) (viewWidth * aspect)) {
			newWidth = viewWidth;
			newHeight = (int) (viewWidth * aspect);
		} else {
			newWidth = (int) (viewHeight / aspect);
			newHeight = viewHeight;
		}
		Matrix matrix = new Matrix();
		view.getTransform(matrix);
		// The scales are fractions of the view's size because TextureView stretches its content to
		// fill the view before this transform applies; the translate then centres the smaller
		// picture.
		matrix.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
		matrix.postTranslate((viewWidth - newWidth) / 2f, (viewHeight - newHeight) / 2f);
		view.setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wraps the new texture so MediaPlayer can render into it.
		mSurface = new Surface(surface);
		if (mSurfaceUpdateListener != null) {
			// mHadSurface is read before it is set, so the listener gets false only for the first
			// surface.
			mSurfaceUpdateListener.onSurfaceTextureAvailable(width, mHadSurface);
		}
		mHadSurface = true;
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mSurfaceUpdateListener != null) {
			mSurfaceUpdateListener.onSurfaceTextureDestory();
		}
		// The player that draws into the Surface is released before the Surface itself.
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (mSurfaceUpdateListener != null) {
			mSurfaceUpdateListener.onSurfaceTextureUpdated();
		}
	}
}
