/*
 * Unit tests for the control frames that FlightControlData builds. Fld frames are eight bytes: a
 * 0x66 header, four channel bytes, a flag byte, an XOR checksum and a 0x99 trailer. UAV frames
 * insert one mode byte after the header, which makes them nine bytes. The tests check the channel
 * values, the button flags, the speed scaling and the trims, and that the roll helpers reseal a
 * frame after changing a channel.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The control frames the sticks, trims and buttons make for each device family. */
public class FlightControlDataTest {
    /**
     * Turns a signed byte into 0 to 255 so it can be compared with unsigned values.
     */
    private static int u(byte b) {
        return b & 0xFF;
    }

    /**
     * `count` is the number of extra bytes before the channels: 0 for Fld, 1 for UAV. The checksum
     * XORs bytes 1 to 5 + count and sits just before the trailer.
     */
    private static void assertSealed(byte[] frame, int count) {
        byte sum = 0;
        for (int i = 1; i < 6 + count; i++) sum ^= frame[i];
        assertEquals(sum, frame[6 + count]);
        assertEquals(0x66, u(frame[0]));
        assertEquals(0x99, u(frame[frame.length - 1]));
    }

    @Test
    public void centredSticksWithAltitudeHoldAreTheIdleFrame() {
        FlightControlData data = new FlightControlData();
        data.hl = true;
        // The four 0x80 bytes cancel out in the XOR, so the checksum equals the flag byte, 0x40.
        assertArrayEquals(new byte[]{0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99},
                data.buildFldPacket());
    }

    @Test
    public void uavFramesCarryTheModeByteBeforeTheChannels() {
        FlightControlData data = new FlightControlData();
        data.following = true;
        data.throttle = 1f;
        byte[] frame = data.buildUavPacket();
        assertEquals(9, frame.length);
        // With following set, the mode byte is 2, and throttle is the third channel, at index 4.
        assertEquals(2, frame[1]);
        assertEquals(255, u(frame[4]));
        assertSealed(frame, 1);
    }

    @Test
    public void eachButtonHasItsFlag() {
        FlightControlData data = new FlightControlData();
        data.up = data.stop = data.headless = data.back = true;
        assertEquals(0x01 | 0x04 | 0x10 | 0x80, u(data.buildFldPacket()[5]));
        data = new FlightControlData();
        data.down = data.roll = data.gyroCheck = data.hl = true;
        assertEquals(0x02 | 0x08 | 0x20 | 0x40, u(data.buildFldPacket()[5]));
    }

    @Test
    public void speedLimitsAileronAndElevatorButNotThrottle() {
        FlightControlData data = new FlightControlData();
        data.aileron = data.elevator = data.throttle = 1f;
        int[] travel = new int[3];
        for (int speed = 0; speed < 3; speed++) {
            data.speed = speed;
            byte[] frame = data.buildFldPacket();
            // Travel is counted from the centre value 128. The expected 38, 76 and 127 are about
            // 30, 60 and 100 percent of full deflection.
            travel[speed] = u(frame[1]) - 128;
            assertEquals(u(frame[1]), u(frame[2]));
            assertEquals(255, u(frame[3]));
        }
        assertArrayEquals(new int[]{38, 76, 127}, travel);
    }

    @Test
    public void trimsMoveTheirChannelOneStepEachAndClamp() {
        FlightControlData data = new FlightControlData();
        data.rudderTrim = 34 / 64f;
        data.elevatorTrim = 0f;
        data.aileron = 1.4f;
        data.speed = 2;
        data.aileronTrim = 1f;
        byte[] frame = data.buildFldPacket();
        assertEquals(130, u(frame[4]));
        assertEquals(96, u(frame[2]));
        // Aileron input above 1, plus full trim, should clamp at 255 rather than wrap.
        assertEquals(255, u(frame[1]));
        assertSealed(frame, 0);
    }

    @Test
    public void flipsPutTheStickFullyOverAndReseal() {
        FlightControlData data = new FlightControlData();
        byte[] fld = data.buildFldPacket();
        // The roll helper overwrites one channel and recomputes the checksum, so the frame must
        // still pass assertSealed.
        data.applyXRoll(fld, (byte) -1, 0);
        assertEquals(255, u(fld[1]));
        assertSealed(fld, 0);
        byte[] uav = data.buildUavPacket();
        data.applyYRoll(uav, (byte) 0, 1);
        // With offset 1 for the UAV mode byte, the Y roll writes channel index 3.
        assertEquals(0, uav[3]);
        assertSealed(uav, 1);
    }
}
