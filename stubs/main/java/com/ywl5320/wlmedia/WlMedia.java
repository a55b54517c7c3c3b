// Stand-in for the native wlmedia player library (an FFmpeg player with its own renderer and audio
// device). Here nothing is decoded, drawn or heard: prepared() opens the source (file path or http(s)
// URL) on a worker thread, reads its RIFF/WAVE header (through decryptBuffer for ENCRYPT_FILE) to get
// the duration, and start() runs a clock on the main looper that reports onTimeInfo and onComplete.
package com.ywl5320.wlmedia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ywl5320.wlmedia.bean.WlMediaInfoBean;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlSourceType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.log.WlLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WlMedia {

    private static final int MSG_LOAD = 1;
    private static final int MSG_PREPARED = 2;
    private static final int MSG_ERROR = 3;
    private static final int ERROR_SOURCE = 1001;
    private static final int BUFFER_SIZE = 4096;
    private static final long TICK_MS = 250;

    private WlPlayModel playModel;
    private WlSourceType sourceType;
    private boolean useSoundTouch;
    private String source;
    private WlOnMediaInfoListener onMediaInfoListener;

    private int prepareId = 0;      //只有最后一次 prepared 的结果会回调
    private double duration = 0;
    private int trackCount = 0;
    private double position = 0;
    private double speed = 1;
    private long lastTime = 0;
    private boolean playing = false, paused = false, seeking = false;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != prepareId) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD:
                    onMediaInfoListener.onLoad(true);
                    break;
                case MSG_PREPARED:
                    duration = (Double) msg.obj;
                    trackCount = 1;
                    position = 0;
                    onMediaInfoListener.onLoad(false);
                    onMediaInfoListener.onPrepared();
                    break;
                case MSG_ERROR:
                    onMediaInfoListener.onError(ERROR_SOURCE, (String) msg.obj);
                    break;
            }
        }
    };

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (position >= duration) {
                position = duration;
                playing = false;
                onMediaInfoListener.onTimeInfo(position, duration);
                onMediaInfoListener.onComplete(WlComplete.WL_COMPLETE_EOF, source);
                return;
            }
            onMediaInfoListener.onTimeInfo(position, duration);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void setPlayModel(WlPlayModel playModel) {
        this.playModel = playModel;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(WlSourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Only logs. Unlike the library, which applies the volume to playback, nothing is played here.
     */
    public void setVolume(int volume) {
        WlLog.d("setVolume: " + volume);
    }

    public void setUseSoundTouch(boolean useSoundTouch) {
        this.useSoundTouch = useSoundTouch;
    }

    public void setOnMediaInfoListener(WlOnMediaInfoListener onMediaInfoListener) {
        this.onMediaInfoListener = onMediaInfoListener;
    }

    public void prepared() {
        final int id = ++prepareId;
        final String path = source;
        final WlSourceType type = sourceType;
        final WlOnMediaInfoListener listener = onMediaInfoListener;
        new Thread() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(MSG_LOAD, id, 0));
                try {
                    double secds = readDuration(path, type, listener);
                    handler.sendMessage(handler.obtainMessage(MSG_PREPARED, id, 0, secds));
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, id, 0, "cannot open " + path + ": " + e));
                }
            }
        }.start();
    }

    public void start() {
        handler.removeCallbacks(tick);
        playing = true;
        paused = false;
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        advance();
        handler.removeCallbacks(tick);
        playing = false;
        paused = true;
        onMediaInfoListener.onPause(true);
    }

    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        playing = true;
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
        onMediaInfoListener.onPause(false);
    }

    public void stop() {
        prepareId++;
        handler.removeCallbacks(tick);
        playing = false;
        paused = false;
        seeking = false;
        position = 0;
    }

    //停止当前播放，重新准备已设置的数据源（之后再 setSource + prepared 则只回调新的数据源）
    public void next() {
        stop();
        prepared();
    }

    public void release() {
        stop();
        duration = 0;
        trackCount = 0;
    }

    public void seekStart() {
        if (playing) {
            advance();
        }
        seeking = true;
    }

    public void seek(double secds) {
        position = secds;
        seeking = false;
        lastTime = SystemClock.uptimeMillis();
        onMediaInfoListener.onSeekFinish();
    }

    public double getDuration() {
        return duration;
    }

    public void setSpeed(double speed) {
        WlLog.d("setSpeed: " + speed);
        if (playing) {
            advance();
        }
        this.speed = speed;
    }

    /**
     * Only logs. The library shifts the pitch of the audio it plays; the clock here is unaffected.
     */
    public void setPitch(double pitch) {
        WlLog.d("setPitch: " + pitch);
    }

    /**
     * Only logs; no track is switched.
     */
    public void setAudioTrack(int index) {
        WlLog.d("setAudioTrack: " + index);
    }

    /**
     * Gives one empty bean per track (one after a prepare, none after release), with no track
     * details filled in.
     */
    public WlMediaInfoBean[] getAudioTracks() {
        WlMediaInfoBean[] beans = new WlMediaInfoBean[trackCount];
        for (int i = 0; i < trackCount; i++) {
            beans[i] = new WlMediaInfoBean();
        }
        return beans;
    }

    //无画面输出，不做缩放
    public void scaleVideo(int width, int height) {
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (!seeking) {
            position += (now - lastTime) / 1000.0 * speed;
        }
        lastTime = now;
    }

    //读到 data 块头为止：时长 = data 块大小 / 每秒字节数
    private static double readDuration(String path, WlSourceType type, WlOnMediaInfoListener listener) throws IOException {
        InputStream in = path.startsWith("http://") || path.startsWith("https://")
                ? new URL(path).openStream() : new FileInputStream(path);
        try {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                byte[] data = Arrays.copyOf(buffer, n);
                if (type == WlSourceType.ENCRYPT_FILE) {
                    data = listener.decryptBuffer(data);
                }
                head.write(data, 0, data.length);
                double secds = wavDuration(head.toByteArray());
                if (secds >= 0) {
                    return secds;
                }
            }
        } finally {
            in.close();
        }
        throw new IOException("no RIFF/WAVE data chunk");
    }

    //头部还不够时返回 -1
    private static double wavDuration(byte[] b) throws IOException {
        if (b.length < 12) {
            return -1;
        }
        if (!"RIFF".equals(new String(b, 0, 4, StandardCharsets.US_ASCII))
                || !"WAVE".equals(new String(b, 8, 4, StandardCharsets.US_ASCII))) {
            throw new IOException("not a RIFF/WAVE media");
        }
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= b.length) {
            String id = new String(b, (int) pos, 4, StandardCharsets.US_ASCII);
            long size = le32(b, (int) pos + 4);
            if (id.equals("fmt ")) {
                if (pos + 20 > b.length) {
                    return -1;
                }
                byteRate = le32(b, (int) pos + 16);
            } else if (id.equals("data")) {
                if (byteRate == 0) {
                    throw new IOException("no byte rate before data chunk");
                }
                return size / (double) byteRate;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
    }
}
