/*
 * Serializes voice recording and playback on one HandlerThread. Public methods post work to it,
 * the do* methods run there and own the recorder and player, and results and play events are
 * posted back to the main looper. isRecording, getRecordTime and getAmp read mRecording,
 * mRecordTime and mRecorder from other threads, which is why the two flags are volatile. quit
 * stops everything and ends the thread, after which posted work no longer runs.
 */
package com.yj.chat;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.util.UUID;

/**
 * 录音与语音播放的工作线程。录音用 MediaRecorder（AMR），播放用 MediaPlayer，
 * 同一时间只放一段；回调都在主线程执行。
 */
public class CwChatWorker {
	private final HandlerThread mThread;
	private final Handler mWorker;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	private MediaRecorder mRecorder;
	private volatile boolean mRecording = false;
	private String mRecordPath = "";
	private long mRecordStart;
	private volatile long mRecordTime;

	private MediaPlayer mPlayer;
	/**
	 * The callback of the clip now playing; it is compared by identity to decide whether a stop or
	 * completion event belongs to the current clip.
	 */
	private VoicePlayCallBack mPlaying;

	public CwChatWorker() {
		mThread = new HandlerThread("CwChatWorker");
		mThread.start();
		mWorker = new Handler(mThread.getLooper());
	}

	/** 开始录音；callBack 收到 Boolean：是否开始成功 */
	public void startRecord(final ICallBack callBack) {
		mWorker.post(new Runnable() {
			public void run() {
				boolean ok = doStartRecord();
				post(callBack, Boolean.valueOf(ok));
			}
		});
	}

	/** 停止录音；callBack 收到录音文件路径，没有录音时为 "" */
	public void stopRecord(final ICallBack callBack) {
		mWorker.post(new Runnable() {
			public void run() {
				post(callBack, doStopRecord());
			}
		});
	}

	public boolean isRecording() {
		return mRecording;
	}

	/** 最近一次录音的时长，毫秒 */
	public long getRecordTime() {
		// While recording, this gives the time elapsed so far (a start 2,500 ms ago gives 2500).
		// After stopping it gives the stored length, which is 0 right after a new start.
		return mRecording ? System.currentTimeMillis() - mRecordStart
				: mRecordTime;
	}

	/** 当前音量（0..32767），不在录音时为 0 */
	public int getAmp() {
		// The field is copied first, so a concurrent stop that sets it to null cannot break the
		// call between the check and getMaxAmplitude. An exception from the recorder just yields
		// 0.
		MediaRecorder r = mRecorder;
		if (!mRecording || r == null) {
			return 0;
		}
		try {
			return r.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 播放一段语音，先停掉正在放的 */
	public void playAudio(final VoicePlayCallBack callBack) {
		if (callBack == null) {
			return;
		}
		mWorker.post(new Runnable() {
			public void run() {
				// Stopping first sends onPlayStop to the previous clip, so only one clip plays at
				// a time.
				doStopAudio();
				doPlay(callBack);
			}
		});
	}

	/** 停止这段语音（若正在播放） */
	public void stopAudio(final VoicePlayCallBack callBack) {
		mWorker.post(new Runnable() {
			public void run() {
				// A null callback stops whatever is playing. A callback that is not the current
				// clip is ignored, so a stale stop cannot cut off a newer clip.
				if (callBack == null || callBack == mPlaying) {
					doStopAudio();
				}
			}
		});
	}

	/** 停止录音和播放，结束线程 */
	public void quit() {
		mWorker.post(new Runnable() {
			public void run() {
				if (mRecording) {
					doStopRecord();
				}
				doStopAudio();
				mThread.quit();
			}
		});
	}

	private boolean doStartRecord() {
		// A second start while recording reports success without opening another recorder.
		if (mRecording) {
			return true;
		}
		if (Utils.isSDCardUnavailable()) {
			return false;
		}
		String path = Utils.getUniqueFileName(Utils.getVoiceRoot(), UUID
				.randomUUID().toString() + ".amr");
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			CLog.e(e);
			// On any setup failure, the recorder is released and the partly created file is
			// deleted, so no recorder is held and no empty file is left.
			recorder.release();
			new File(path).delete();
			return false;
		}
		mRecorder = recorder;
		mRecordPath = path;
		mRecordStart = System.currentTimeMillis();
		mRecordTime = 0;
		mRecording = true;
		return true;
	}

	private String doStopRecord() {
		if (!mRecording || mRecorder == null) {
			return "";
		}
		// The length is taken before stop, and the flag is cleared before the recorder is touched,
		// so getAmp and getRecordTime switch to the stopped values at once.
		mRecordTime = System.currentTimeMillis() - mRecordStart;
		mRecording = false;
		String path = mRecordPath;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 录得太短时 stop 会抛异常，文件不可用
			CLog.e(e);
			new File(path).delete();
			path = "";
		} finally {
			// The recorder is released whether or not stop succeeded.
			mRecorder.release();
			mRecorder = null;
		}
		return path;
	}

	private void doPlay(final VoicePlayCallBack callBack) {
		String path = callBack.getAudioPath();
		// An empty path reports a stop at once, so the caller is not left waiting for a start that
		// will never come.
		if (path == null || path.length() == 0) {
			notifyStop(callBack);
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion is handed to the worker thread and takes effect only if this
					// callback is still current, because a newer clip may have replaced it.
					mWorker.post(new Runnable() {
						public void run() {
							if (mPlaying == callBack) {
								doStopAudio();
							}
						}
					});
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			CLog.e(e);
			player.release();
			notifyStop(callBack);
			return;
		}
		mPlayer = player;
		mPlaying = callBack;
		// onPlayStart is posted only after the player started. doStopAudio then clears mPlaying,
		// so each started clip gets at most one onPlayStop.
		mMain.post(new Runnable() {
			public void run() {
				callBack.onPlayStart();
			}
		});
	}

	private void doStopAudio() {
		if (mPlayer != null) {
			try {
				// stop may throw if the player is in an unexpected state; release still runs.
				mPlayer.stop();
			} catch (Exception ignored) {
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (mPlaying != null) {
			notifyStop(mPlaying);
			mPlaying = null;
		}
	}

	private void notifyStop(final VoicePlayCallBack callBack) {
		mMain.post(new Runnable() {
			public void run() {
				callBack.onPlayStop();
			}
		});
	}

	private void post(final ICallBack callBack, final Object obj) {
		// A null callback means the caller does not want the result.
		if (callBack == null) {
			return;
		}
		mMain.post(new Runnable() {
			public void run() {
				callBack.onPostExecute(obj);
			}
		});
	}
}
