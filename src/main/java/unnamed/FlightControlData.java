package unnamed;

/**
 * One flight-control frame, built afresh each tick from the sticks, trims and buttons.
 * <p>
 * Fld frame, 8 bytes: 0x66, aileron, elevator, throttle, rudder, flags, XOR of bytes 1 to 5, 0x99.
 * The UAV frame has a mode byte after the header (bit 0 hand flow, bit 1 following), so its
 * fields sit one byte later and it is 9 bytes long; that shift is the count the roll helpers take.
 * <p>
 * Sticks and trims are 0..1 around 0.5; sticks are sent as 0..255 around 0x80, and each of a trim's
 * 64 steps moves its channel by one. The speed step 0, 1, 2 limits aileron and elevator travel to
 * 30, 60 or 100 %. Flags: bit 0 take-off, 1 land, 2 stop, 3 flip, 4 headless, 5 gyro calibration,
 * 6 altitude hold, 7 return. Centred sticks with altitude hold give the idle frame
 * 66 80 80 80 80 40 40 99.
 */
public class FlightControlData {
    private static final float[] SPEED_RATES = {0.3f, 0.6f, 1.0f};

    public float throttle = 0.5f, rudder = 0.5f, aileron = 0.5f, elevator = 0.5f;
    public float throttleTrim = 0.5f, rudderTrim = 0.5f, aileronTrim = 0.5f, elevatorTrim = 0.5f;
    public boolean up, down, stop, roll, back, headless, gyroCheck, hl, handFlow, following;
    public int speed = 0;

    public byte[] buildFldPacket() {
        return build(0);
    }

    public byte[] buildUavPacket() {
        byte[] data = build(1);
        data[1] = (byte) ((handFlow ? 1 : 0) | (following ? 2 : 0));
        seal(data, 1);
        return data;
    }

    /** Puts a flip's full stick (value 0 or -1, i.e. 0x00 or 0xFF) on the aileron channel. */
    public void applyXRoll(byte[] data, byte value, int count) {
        data[1 + count] = value;
        seal(data, count);
    }

    /** Puts a flip's full stick on the elevator channel. */
    public void applyYRoll(byte[] data, byte value, int count) {
        data[2 + count] = value;
        seal(data, count);
    }

    private byte[] build(int count) {
        float rate = SPEED_RATES[speed];
        byte[] data = new byte[8 + count];
        data[0] = 0x66;
        data[1 + count] = channel(0.5f + (aileron - 0.5f) * rate, aileronTrim);
        data[2 + count] = channel(0.5f + (elevator - 0.5f) * rate, elevatorTrim);
        data[3 + count] = channel(throttle, throttleTrim);
        data[4 + count] = channel(rudder, rudderTrim);
        data[5 + count] = (byte) ((up ? 1 : 0) | (down ? 2 : 0) | (stop ? 4 : 0) | (roll ? 8 : 0)
                | (headless ? 0x10 : 0) | (gyroCheck ? 0x20 : 0) | (hl ? 0x40 : 0) | (back ? 0x80 : 0));
        data[7 + count] = (byte) 0x99;
        seal(data, count);
        return data;
    }

    private static byte channel(float value, float trim) {
        int v = Math.round(value * 255) + Math.round((trim - 0.5f) * 64);
        return (byte) Math.max(0, Math.min(255, v));
    }

    /** The checksum byte: XOR of everything between the header and itself. */
    private static void seal(byte[] data, int count) {
        byte sum = 0;
        for (int i = 1; i < 6 + count; i++) sum ^= data[i];
        data[6 + count] = sum;
    }
}
