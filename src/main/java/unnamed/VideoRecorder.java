package unnamed;

/**
 * Recorder that lgXxhView draws frames into. State 0 means idle; frameCount counts the frames
 * sent to it.
 */
public class VideoRecorder {
    public int frameCount = 0;
    private int state = 0;

    public int getState() {
        return state;
    }
}
