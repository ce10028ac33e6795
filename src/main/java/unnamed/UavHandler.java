package unnamed;

/**
 * UAV frame handling. lxRectView keeps one UavFrameInfo for the point it was touched at.
 */
public class UavHandler {
    public static class UavFrameInfo {
    }
}
