/*
 * Encodes frames drawn onto an input Surface to H.264, writes them into an MP4 file and can hand
 * the same frames to a DataListener. The constructor starts the encoder, opens the MediaMuxer when
 * an output path is given, and starts an Mp3ToPcmDecoder with this object as its listener when the
 * audio file opens; it then starts EncodeThread to drain encoded output. The encode thread
 * registers the video track and the decoder thread registers the audio track through addTrack().
 * The muxer starts once every expected track exists, and writeSample() drops samples until then,
 * under the lock both threads share. release() ends both threads and frees the codec and muxer.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoEncoderCore implements Mp3ToPcmDecoder.DecoderListener {
    public interface ErrorListener {
        public void onEncodeError(VideoEncoderCore enc);
    }

    public interface DataListener {
        public void onConfig(byte[] spsData, byte[] ppsData, int width, int height);
        public void onEncodedFrame(byte[] data, long pts, int flags);
        public void onEnd();
    }
    /**
     * Lowered by one, never below zero, each time the encode thread releases an output buffer.
     */
    public int pendingFrames = 0;

    /**
     * Runs on the audio decoder's thread with the audio file's own track format, so the muxer
     * receives the compressed audio as it is.
     */
    @Override
    public void onFormatChanged(MediaFormat fmt) { addTrack(fmt, false); }
    /**
     * Also runs on the decoder's thread; samples arriving before the muxer starts are dropped by
     * writeSample().
     */
    @Override
    public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) { writeSample(mAudioTrack, buffer, info); }
    public class EncodeThread extends Thread {
        /**
         * Holds 0 before run() starts, 1 while running and -1 after exit; release() sets it to 0
         * to stop the loop.
         */
        public volatile int running = 0;
        private int lastOutputIndex = 100;
        /**
         * Set on an exception and cleared by any later successful pass, so errorListener hears
         * once per unbroken series of failures.
         */
        public boolean errored = false;
        @Override
        public void run() {
            Log.i("VideoEncoderCore", "开起编码线程");
            running = 1;
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (running > 0){
                try{Thread.sleep(1);}catch (InterruptedException ieex){}
                try {
                    int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 5000);
                    if (lastOutputIndex != encoderStatus) {
                        lastOutputIndex = encoderStatus;
                    }

                    if(encoderStatus < 0){
                        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            continue;
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat newFormat = codec.getOutputFormat();
                            addTrack(newFormat, true);
                            // When listener is set, notifies format information here.
                            if (dataListener != null) {
                                // For AVC, the encoder's csd-0 and csd-1 buffers hold the SPS and
                                // PPS.
                                ByteBuffer sps = newFormat.getByteBuffer("csd-0");
                                ByteBuffer pps = newFormat.getByteBuffer("csd-1");
                                byte[] spsData = new byte[sps.remaining()];
                                byte[] ppsData = new byte[pps.remaining()];
                                sps.get(spsData);
                                pps.get(ppsData);
                                dataListener.onConfig(spsData, ppsData, newFormat.getInteger(MediaFormat.KEY_WIDTH), newFormat.getInteger(MediaFormat.KEY_HEIGHT));
                            }
                        }

                        errored = false;
                        continue;
                    }

                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        continue;
                    }

                    // Codec-config data already reached the muxer and listener through the output
                    // format, so its size is zeroed to skip both writes; the buffer is still
                    // released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size > 0) {
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        // 写入文件
                        writeSample(mVTrackIndex, encodedData, bufferInfo);
                        if (dataListener != null) {
                            // Only flags exactly equal to key frame (1) or 0 pass, so a key frame
                            // also flagged end of stream (1|4 = 5) is not forwarded.
                            if(bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME || bufferInfo.flags == 0) { // I||P frame
                                // Rewound because writeSample() shares this buffer; the pts here
                                // may already be rebased by it, as traced in writeSample().
                                encodedData.position(bufferInfo.offset);
                                byte[] data = new byte[encodedData.remaining()];
                                encodedData.get(data);
                                dataListener.onEncodedFrame(data, bufferInfo.presentationTimeUs, bufferInfo.flags);
                            }

                        }
                    }
                    codec.releaseOutputBuffer(encoderStatus, false);
                    if(pendingFrames > 0) pendingFrames--;
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    errored = false;
                } catch(Exception r) {
                    if(!errored && errorListener != null) {
                        errorListener.onEncodeError(VideoEncoderCore.this);
                    }
                    errored = true;
                }
            }
            // onEnd() fires once on either exit (end of stream or running set to 0), and running =
            // -1 then shows that the thread has finished.
            if (dataListener != null) {
                dataListener.onEnd();
            }
            dataListener = null;
            running = -1;
            Log.i("VideoEncoderCore", "退出编码线程");
        }
    }

    private Surface inputSurface = null;
    private MediaMuxer muxer = null;
    private MediaCodec codec = null;

    public ErrorListener errorListener = null;
    // 开启编码线程
    private EncodeThread encodeThread = null;
    private MediaCodec.BufferInfo bufferInfo;
    // 录制状态 0:未开始
    private int recState = 0;
    /**
     * 0 means unset: the first sample of each track sets its base, and addTrack() clears it.
     */
    private long videoBaseUs = 0;
    private long audioBaseUs = 0;
    public DataListener dataListener = null;
    private Mp3ToPcmDecoder audioDecoder = new Mp3ToPcmDecoder();
    private boolean hasAudio = false;
    /**
     * Holds -1 until addTrack() registers the track; writeSample() ignores a negative track.
     */
    private int mVTrackIndex  = -1;
    private int mAudioTrack = -1;
    /**
     * @param width  照片宽
     * @param height 照片高
     * @param audioPath 固定背景音乐地址
     * @param outFile 编码后保存文件路径
     * @throws IOException Unable to create an appropriate codec
     */

    public VideoEncoderCore(int width, int height, String audioPath, String outFile) throws IOException {
        final String mime = "video/avc";

        // 宽高无效
        if(width <= 0 || height <= 0){
            // ArithmeticException is unchecked, so it escapes callers that catch only the declared
            // IOException.
            throw new ArithmeticException("lxHwEncoder Error!");
        }
        codec = MediaCodec.createEncoderByType(mime);

        // 获取硬编码码率上限
        int maxBitrate = queryMaxBitrate(codec, mime);


        if(maxBitrate>0){
            // A usable limit is cut to 80%, e.g. 20,000,000 becomes 16,000,000; the -1 from a
            // failed query leaves the bitrate uncapped.
            maxBitrate *= 0.8f;
        }

        bufferInfo = new MediaCodec.BufferInfo();

        // 根据w*h分辨率，计算最优码率
        int bitrate = Math.max(8000000, width*height * 3);      // 求3倍

        // 取比较小的值
        if(maxBitrate>0 && bitrate>maxBitrate){
            // The bitrate is three bits per pixel with an 8,000,000 floor. For 1920x1080 that
            // gives 6,220,800, so 8,000,000 is used; 3840x2160 gives 24,883,200, which is cut to a
            // 16,000,000 limit.
            bitrate = maxBitrate;
        }

        Log.d("VideoEncoderCore", "lxHwEncoder 硬编码" + " maxBitrate: "+maxBitrate+"  bitrate:"+bitrate+"  w*h*3:"+width*height * 3+"  WxH:"+width+"x"+height);

        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure() and before start().
        inputSurface = codec.createInputSurface();
        codec.start();
        hasAudio = false;
        mAudioTrack = -1;
        mVTrackIndex  = -1;
        // Without an output path there is no muxer and no audio, and encoded frames reach only the
        // DataListener.
        if (outFile != null) {
            File fp = new File(outFile);
            try {
                muxer = new MediaMuxer(fp.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // The started codec and its surface go with the failed construction.
                inputSurface.release();
                codec.release();
                throw e;
            }
            if(!TextUtils.isEmpty(audioPath) &&
                    audioDecoder.open(audioPath) == 0){
                audioDecoder.startDecoding(this);
                hasAudio = true;
            }
        } else {
            muxer = null;
        }
        // The thread starts only after hasAudio is settled, so the video track cannot be
        // registered while addTrack() still assumes there is no audio.
        encodeThread = new EncodeThread();
        encodeThread.start();
        recState = 1;
    }

    /**
     * Registers a track. The muxer starts once the expected set exists: video alone, or video plus
     * audio when hasAudio is true. The encode and audio threads both call it, hence the lock.
     */
    private synchronized void addTrack(MediaFormat trackFormat, boolean isVideo) {
        if (muxer == null || trackFormat == null) return;
        if (isVideo) {
            videoBaseUs = 0;
            mVTrackIndex = muxer.addTrack(trackFormat);
        } else {
            audioBaseUs = 0;
            mAudioTrack = muxer.addTrack(trackFormat);
        }
        //判断是否可以开始混合
        boolean can;
        // With audio expected, the tracks may arrive in either order: audio first leaves can
        // false, and the video track then starts the muxer.
        if (hasAudio) {
            can = mVTrackIndex != -1 && mAudioTrack != -1;
        } else {
            can = mVTrackIndex != -1;
        }
        //开始混合
        if (can) {
            muxer.start();
            recState = 2;
        }
        Log.i("VideoEncoderCore", String.format(Locale.ENGLISH, "onFormatChanged[%d][%s][recState:%d]: %s", mVTrackIndex, isVideo ? "视频" : "音频", recState, trackFormat));
    }

    private void writeSample(int track, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        synchronized (this) {
            // recState 2 means the muxer has started; earlier samples, and any for an unregistered
            // track, are dropped.
            if (muxer == null || recState != 2 || track < 0) return;
            byteBuf.position(bufferInfo.offset);
            byteBuf.limit(bufferInfo.offset + bufferInfo.size);
            if (track == mVTrackIndex) {
                if (videoBaseUs == 0){
                    videoBaseUs = bufferInfo.presentationTimeUs;
                }
                // Rebases in place, changing the caller's BufferInfo. A first video pts of
                // 5,000,000 us becomes the base, so 5,033,333 us is written, and later seen by the
                // DataListener, as 33,333 us.
                bufferInfo.presentationTimeUs -= videoBaseUs;
            } else if (track == mAudioTrack) {
                if (audioBaseUs == 0){
                    audioBaseUs = bufferInfo.presentationTimeUs;
                }
                bufferInfo.presentationTimeUs -= audioBaseUs;
            }
            // Samples earlier than their track's first one come out negative and are skipped.
            if (bufferInfo.presentationTimeUs >= 0){

                muxer.writeSampleData(track, byteBuf, bufferInfo);
            }
        }
    }

    // 查询硬编码码率上限
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int queryMaxBitrate(MediaCodec codec, String mime){
        // Returns the upper end of the codec's bitrate range for the mime type, or -1 when any
        // step throws, for example on a codec without video capabilities.
        try{
            MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mime);
            Range<Integer> bitrateRange = codecCapabilities.getVideoCapabilities().getBitrateRange();
            // 限制最大码率
            return bitrateRange.getUpper();
        }catch (Exception e){
            Log.e("VideoEncoderCore", e.getMessage());
            return -1;
        }

    }

    public void release() {
        // Order matters. End of input is signalled so the encode thread can drain the encoder up
        // to end of stream, which it is given half a second to reach before it is stopped. Audio is
        // stopped so no more audio writes arrive. The thread is joined before the codec and muxer
        // are torn down.
        flushEncoder();
        // Works even when no audio was started, because stop() then only sets its flag and clears
        // its listener.
        audioDecoder.stop();
        if (encodeThread != null && encodeThread.running > 0) {
            Log.d("VideoEncoderCore", "destroy: lgEThread 开始退出");
            try { encodeThread.join(500); } catch (Exception e) { e.printStackTrace(); }
            // After the grace period the loop is told to stop and is interrupted out of its sleep,
            // and the second join waits without limit.
            encodeThread.running = 0;
            encodeThread.interrupt();
            try { encodeThread.join(); } catch (Exception e) { e.printStackTrace(); }
            Log.d("VideoEncoderCore", "destroy: lgEThread 等待退出结束");
        }
        if (inputSurface != null) { inputSurface.release(); inputSurface = null; }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            // Stopping is tried only once a video track exists. It can still fail when the muxer
            // never started, e.g. when audio was expected but never registered; the failure is
            // printed and release continues.
            if(mVTrackIndex != -1) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            muxer.release();
            muxer = null;
        }
        recState = 0;
        encodeThread = null;
        Log.d("VideoEncoderCore", String.format(Locale.ENGLISH, "释放编码器!  mVTrackIndex:0x%02x", mVTrackIndex));
    }
    /**
     * Signals end of input so the encoder emits what it holds and then end of stream.
     * Failures are only logged.
     */
    public void flushEncoder(){
        try {
            if (codec != null) {
                codec.signalEndOfInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRecState(){
        return recState;
    }

    /**
     * Returns null after release(). Frames encoded while the muxer still waits for the audio track
     * go to the listener but are not written to the file.
     */
    public Surface getInputSurface() { return  inputSurface; }
}
