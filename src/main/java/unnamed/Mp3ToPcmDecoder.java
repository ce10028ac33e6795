/*
 * Reads the first track of a media file, decodes it on a background thread and plays the decoded
 * 16-bit PCM through an AudioTrack, while handing each compressed sample, before decoding, to an
 * optional listener. open() prepares the extractor and decoder, and startDecoding() then spawns
 * the thread that runs decodeLoop(). That loop reports the track format once and feeds samples
 * until the decoder signals end of stream or stop() is requested. decodeLoop() releases the
 * decoder and extractor on exit, so each open() supports a single decoding run. VideoEncoderCore
 * uses the listener side to put these samples into its MP4.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp3ToPcmDecoder {
    public interface DecoderListener {
        public void onFormatChanged(MediaFormat fmt);
        public void onBuffer(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);
    }
    public DecoderListener listener = null;
    private int sampleRate = 0;
    private int channelCount = 0;
    private long durationUs = 0;
    private int state = 0;
    private Thread decodeT = null;
    private volatile boolean stopRequested = false;
    private MediaFormat trackFmt;
    /**
     * open() calls this only after its own audio mime check, so mime is non-null here. It fills
     * sampleRate and channelCount, which decodeLoop() later uses to build the AudioTrack. The
     * logged duration is in whole seconds, e.g. 183,500,000 us gives 183 s.
     */
    private void readFormat(MediaFormat format) {
        if (format == null) return;
        Log.d("xxh lxMp3ToPcm", "format:" + format);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!mime.startsWith("audio/")) {
            return;
        }
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        Log.d("xxh lxMp3ToPcm", "MIME:" + mime + "  采样率:" + sampleRate + "  通道:" + channelCount + "  时间:" + durationUs / 1000000 + "s");
    }
    private MediaExtractor extractor;
    private MediaCodec decoder;
    /**
     * Returns 0 on success, -1 for a null url, -2 when track 0 is not audio and -3 when an
     * IOException is raised; only track 0 is considered.
     */
    public int open(String url) {
        if (url == null) {
            return -1;
        }
        Log.w("xxh lxMp3ToPcm", "url: " + url);
        try {
            extractor = new MediaExtractor();
            //设置文件路径
            extractor.setDataSource(url);
            trackFmt = extractor.getTrackFormat(0);
            String mime = trackFmt.getString(MediaFormat.KEY_MIME);
            if (mime == null || !mime.startsWith("audio/")) {
                extractor.release();
                extractor = null;
                return -2;
            }
            extractor.selectTrack(0);
            readFormat(trackFmt);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(trackFmt, null, null, 0);
            decoder.start();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            if(extractor != null) {
                extractor.release();
                extractor = null;
            }
            return -3;
        }
    }
    /**
     * Returns -1 when open() has not succeeded or a previous run already released the decoder;
     * otherwise it starts the thread and returns 0 at once.
     */
    public int startDecoding(DecoderListener ls) {
        if(decoder == null) return  -1;
        listener = ls;
        state = 1;
        // Cleared before the thread starts, so a stop() that comes before it runs is kept.
        stopRequested = false;
        decodeT = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeLoop();
            }
        });
        decodeT.start();
        return 0;
    }
    /**
     * The thread is joined before listener is cleared, so no callback arrives after stop()
     * returns. The interrupt only cuts the loop's short sleep; the flag is what ends the loop.
     * With no thread started, this only sets the flag and clears listener.
     */
    public void stop() {
        stopRequested = true;
        if(decodeT != null) {
            decodeT.interrupt();
            try {
                decodeT.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener = null;
    }

    private void decodeLoop() {
        state = 2;
        AudioTrack pcmTrack = null;
        // A channel count of 2 selects stereo; any other count, such as 1 or 6, is played as mono.
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if (channelCount == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
        pcmTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        pcmTrack.play();
        // One 1 MiB staging buffer is reused for every sample sent to the listener. After put()
        // its position sits at the end of the copy, so receivers must rely on info's offset 0 and
        // size, as VideoEncoderCore.writeSample() does.
        ByteBuffer buffer = ByteBuffer.allocate(1048576);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        if(listener != null) {
            listener.onFormatChanged(trackFmt);
        }
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long kTimeOutUs = 5000;
        long presentationTimeUs = 0;
        while (!stopRequested) {
            // Throttles the loop; an interrupt from stop() only ends this sleep early and is
            // swallowed.
            try{Thread.sleep(5);}catch (InterruptedException ieex){}
            int inputBufIndex = decoder.dequeueInputBuffer(kTimeOutUs);
            // Without a free input buffer the output is still drained below.
            if (inputBufIndex >= 0) {
                ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                int sampleSize = extractor.readSampleData(dstBuf, 0);
                if (sampleSize < 0) {
                    Log.d("xxh lxMp3ToPcm", "InputBuffer BUFFER_FLAG_END_OF_STREAM  " + dstBuf.capacity());
                    // An empty input carrying the end-of-stream flag tells the decoder to flush;
                    // the loop keeps draining until that flag comes back on an output buffer.
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long current_presentationTimeUs = extractor.getSampleTime();
                    if(listener != null) {
                        buffer.clear();
                        byte[] sampleBuf = new byte[sampleSize];
                        dstBuf.get(sampleBuf);
                        buffer.put(sampleBuf);
                        info.set(0, sampleSize, current_presentationTimeUs, 0);
                        listener.onBuffer(buffer, info);
                    }
                    decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, current_presentationTimeUs, 0);
                    presentationTimeUs = current_presentationTimeUs;

                    extractor.advance();
                }
            }

            // Obtain the output buffer
            int res = decoder.dequeueOutputBuffer(bufferInfo, kTimeOutUs);
            switch (res) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = decoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat format = decoder.getOutputFormat();
                    // The AudioTrack was built from the track's declared rate; the decoder's
                    // actual output rate is applied here, e.g. 48000 when the track declared
                    // 44100.
                    pcmTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer outputBuffer = outputBuffers[res];
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.get(outData);
                    // In stream mode this write blocks until the bytes are queued, so decoding
                    // proceeds at playback speed.
                    pcmTrack.write(outData, 0, bufferInfo.size);
                    outputBuffer.clear();
                    decoder.releaseOutputBuffer(res, false);
                    break;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i("xxh lxMp3ToPcm", "转码成功++++++++++++++");
                break;
            }
        }

        // Teardown runs on both exits, a stop request or end of stream. decoder and extractor
        // become null, so a later startDecoding() returns -1 until open() is called again.
        pcmTrack.stop();
        pcmTrack.release();
        Log.i("xxh lxMp3ToPcm", "转码结束");
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        state = 0;
    }
}
