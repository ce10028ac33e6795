/*
 * Robolectric test that Mp3ToPcmDecoder can be stopped right after decoding starts. A shadow
 * extractor supplies a long AAC track, and the test requires start plus stop to return within two
 * seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The music decoder that the MV panel and the recorder's sound track play through. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ToPcmDecoderTest {
    @Test
    public void aStopRightAfterTheStartEndsTheDecodingAtOnce() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.m4a");
        // Creates an empty file, so the path exists when the decoder opens it.
        new FileOutputStream(file).close();
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        aac.setLong(MediaFormat.KEY_DURATION, 60000000);
        // Some eight seconds of decoding on this host.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), aac, new byte[800 * 1024]);
        Mp3ToPcmDecoder decoder = new Mp3ToPcmDecoder();
        assertEquals(0, decoder.open(file.getAbsolutePath()));
        long start = System.currentTimeMillis();
        decoder.startDecoding(null);
        decoder.stop();
        // Two seconds is well short of the full decode, so this only passes if stop ends the
        // decoding.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
