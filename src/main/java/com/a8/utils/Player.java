/*
 * Plays ring tones streamed from a URL with one MediaPlayer and reports each tone's state to a
 * single OnPlayStateListener, keyed by tone ID. autoFunc is the entry point. When the tone has no
 * listen address, it first fetches one on a worker thread. autoFunc_EX then either toggles pause
 * and resume for the URL already loaded, or calls playUrl. playUrl releases the old player, builds
 * a new one and prepares it on a worker thread, and onPrepared starts playback. Results return
 * through Handlers made on the calling thread, and the shared fields curToneInfo and curMusicUrl
 * let late results for a superseded tone be dropped.
 */
package com.a8.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.request.http.GetRingLisAddressModel;

public class Player implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener{
	private MediaPlayer mediaPlayer;
	/**
	 * URL most recently handed to playUrl; worker threads compare against it to tell whether their
	 * tone is still the current one.
	 */
	private String curMusicUrl;  
	private String tag = "Player";
	/**
	 * Tone from the last autoFunc call; pause, rePlay and stop report state under its ID, and
	 * address lookups for any other tone are ignored.
	 */
	private ToneInfo curToneInfo;
	/**
	 * State codes passed to onPlayStateChange; RingAdapterUtils maps them to the play button's
	 * look.
	 */
	public final static int PLAY_STATE_OF_PLAYING = 0;
	public final static int PLAY_STATE_OF_PAUSE = 1;
	public final static int PLAY_STATE_OF_STOP = 2;
	public final static int PLAY_STATE_OF_LOADING = 3; // 加载中
	public final static int PLAY_STATE_OF_ERROR = 4; // 错误
	private OnPlayStateListener mPlayStateListener;
	
	public Player() {
		init();
	}
	
	/**
	 * 初始化播放器 
	 */
	private void init() {
		try {
			// If construction or setup throws, mediaPlayer stays null and the null checks
			// elsewhere skip it; playUrl calls init again.
			mediaPlayer = new MediaPlayer();// 创建播放器
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置类型
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer = null;
		}
	}
	
	public void setPlayStateListener(OnPlayStateListener l) {
		mPlayStateListener = l;
	}
	

	/**
	 * 开始播放或暂停
	 */
	public void autoFunc(final Context context, final ToneInfo toneInfo) {
		if (toneInfo == null || context == null) {
			return;
		}
		
		// Switching to a different tone ID releases the player first, so the old tone gets its
		// STOP notice while curToneInfo still points at it.
		if (curToneInfo != null && !toneInfo.getToneID().equals(curToneInfo.getToneID())) {
			stop();
		}
		curToneInfo = toneInfo;

		if (!StringUtils.isEmpty(toneInfo.getListenAddress())) {
			autoFunc_EX(toneInfo);
		} else {
			stop();
			
			if (mPlayStateListener != null) {  
				mPlayStateListener.onPlayStateChange(curToneInfo.getToneID(), PLAY_STATE_OF_LOADING);
			}
			
			// Handler() binds to the calling thread's Looper, so autoFunc must run on a thread
			// that has one, normally the main thread; message 0 means an address was found, 1
			// means the lookup failed.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
						case 0:
							// Skip if another tone was chosen while the lookup ran.
							if (toneInfo.getToneID().equals(curToneInfo.getToneID())) {
								autoFunc_EX(toneInfo);
							}
							break;
						case 1:
							if (mPlayStateListener != null) {
								if (toneInfo.getToneID().equals(curToneInfo.getToneID())) {
									mPlayStateListener.onPlayStateChange(curToneInfo.getToneID(), PLAY_STATE_OF_ERROR);
								}
							}
							break;
						default:
							break;
					}
				}
			};
			new Thread() {
				public void run(){
					// Runs off the calling thread; the fetched address is stored on the ToneInfo,
					// so a later autoFunc for the same tone plays without a new lookup.
					GetRingLisAddressModel model = new GetRingLisAddressModel(context, toneInfo.getToneID(), toneInfo.getIsSearch());
					if (model.postRequest()) {
						if (!StringUtils.isEmpty(model.getFileAddress())) {
							toneInfo.setListenAddress(model.getFileAddress());
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
			  }
			}.start();
		}
		
	}
	
	private void autoFunc_EX(ToneInfo toneInfo) {
		
		// Same URL with a live player is a repeat tap and toggles play and pause; since stop()
		// nulls mediaPlayer, a stopped or finished tone goes through playUrl and restarts.
		if (mediaPlayer != null && curMusicUrl != null && curMusicUrl.equals(toneInfo.getListenAddress())) {
			if (isPlaying()) {
				pause();
			} else {
				rePlay();
			}
		} else {
			playUrl(toneInfo);
		}
	}
	
	/**
	 * 播放网络音乐
	 */
	public void playUrl(final ToneInfo toneInfo) {
		if (toneInfo == null) {
			return;
		}
		
		// Set before the worker starts, so a newer playUrl call overwrites it and this call's
		// worker then suppresses its messages.
		curMusicUrl = toneInfo.getListenAddress();  
		
		// stop() releases and nulls the player, so init builds a fresh one below.
		stop();
		
		if (mediaPlayer == null) {
			init();
		}
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
						if (mPlayStateListener != null) {
							mPlayStateListener.onPlayStateChange(toneInfo.getToneID(), PLAY_STATE_OF_LOADING);
						}
						break;
					case 1:
						if (mPlayStateListener != null) {	
							mPlayStateListener.onPlayStateChange(toneInfo.getToneID(), PLAY_STATE_OF_PLAYING);
						}
						break;
					case 2:
						if (mPlayStateListener != null) {
							mPlayStateListener.onPlayStateChange(toneInfo.getToneID(), PLAY_STATE_OF_ERROR);
						}
						break;
					default:
						break;
				}
			}
		};
		// Captured locally because another call may replace mediaPlayer while this thread runs.
		final MediaPlayer player = mediaPlayer;
		new Thread() {
			public void run() {
				try {
					// Message codes are 0 LOADING, 1 PLAYING and 2 ERROR; each is sent only while
					// this tone's URL is still curMusicUrl.
					if (curMusicUrl != null && curMusicUrl.equals(toneInfo.getListenAddress())) {
						handler.sendEmptyMessage(0);
					}
					if (player != null) {
						player.reset();
					}
					if (player != null) {
						player.setDataSource(toneInfo.getListenAddress());
					}
					if (player != null) {
						player.prepare();// 开始自动切换到onPrepared
					}
					   
					// prepare() blocks until the source is ready; PLAYING is reported after it
					// returns, and onPrepared starts the sound.
					if (curMusicUrl != null && curMusicUrl.equals(toneInfo.getListenAddress())) {	
						handler.sendEmptyMessage(1);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					if (curMusicUrl != null && curMusicUrl.equals(toneInfo.getListenAddress())) {
						handler.sendEmptyMessage(2);
					}
				}
			    
			}
		}.start();
	}
	
	/**
	 * 暂停
	 */
	public void pause() {
		if (mediaPlayer != null) {
			try {
				Log.i(tag, "pause");
				mediaPlayer.pause();
				// The notice carries curToneInfo's ID, not the tone last passed to playUrl.
				if (mPlayStateListener != null && curToneInfo != null) {
					mPlayStateListener.onPlayStateChange(curToneInfo.getToneID(), PLAY_STATE_OF_PAUSE);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 播放
	 */
	public void rePlay() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
				Log.i(tag, "rePlay");
				if (mPlayStateListener != null && curToneInfo != null) {
					mPlayStateListener.onPlayStateChange(curToneInfo.getToneID(), PLAY_STATE_OF_PLAYING);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				// Nulling after release tells playUrl to call init before the next play.
				mediaPlayer.release();
				mediaPlayer = null;
				Log.i(tag, "stop");
				if (mPlayStateListener != null && curToneInfo != null) {
					mPlayStateListener.onPlayStateChange(curToneInfo.getToneID(), PLAY_STATE_OF_STOP);
				}
			} catch (IllegalStateException e) {
				;
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();// 开始播放
		Log.i(tag, "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished tone is released, so the listener gets STOP and the next tap reloads the URL.
		stop();
		Log.i(tag, "onCompletion");	
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	/**
	 * Reports false when no player exists; each query is logged.
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			isPlaying = mediaPlayer.isPlaying();
		}
		Log.i(tag, "isPlaying=" + isPlaying);
		return isPlaying;
	}
	
	
	
}
