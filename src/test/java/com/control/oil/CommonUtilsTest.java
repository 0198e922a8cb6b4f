/*
 * Checks CommonUtils' helpers with exact inputs and outputs: text and byte conversions through
 * hex, month stepping capped at the current month, the two-hour recency rule across date formats,
 * two-decimal formatting, and decoding a terminal's hex position line against a car's stored
 * position. It also checks the time-based double-click guard and the package's version name and
 * code.
 */
package com.control.oil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void hexAndTextConversions() {
        assertEquals("41E4B8AD", CommonUtils.stringToHex("A中"));
        assertEquals("A中", CommonUtils.hexToString("41E4B8AD"));
        assertEquals("A中", CommonUtils.hexToUtf8("41e4b8ad"));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, CommonUtils.hexToBytes("0AFF"));
        assertEquals("0AFF", CommonUtils.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("0AFF", CommonUtils.bytesToUpperHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("0aff", CommonUtils.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
        // hexToBinary writes eight binary digits per byte, so 0A becomes 00001010; an odd-length
        // input such as A gives null.
        assertEquals("00001010", CommonUtils.hexToBinary("0A"));
        assertNull(CommonUtils.hexToBinary("A"));
    }

    @Test
    public void monthShiftStopsAtThisMonthAndRollsTheYear() throws Exception {
        assertEquals("2025-12", CommonUtils.monthFormat.format(CommonUtils.shiftMonth("2026-01", "-")));
        assertEquals("2026-02", CommonUtils.monthFormat.format(CommonUtils.shiftMonth("2026-01", "+")));
        String thisMonth = CommonUtils.monthFormat.format(new Date());
        // Stepping forward from the current month returns the current month unchanged, so the
        // shift never moves past today.
        assertEquals(thisMonth, CommonUtils.monthFormat.format(CommonUtils.shiftMonth(thisMonth, "+")));
    }

    @Test
    public void recentMeansUnderTwoHoursInEveryFormat() {
        long now = new Date().getTime();
        // 119 minutes ago is recent and 121 minutes is not, bracketing the two-hour limit; a
        // millisecond timestamp one minute ahead also counts as recent.
        assertTrue(CommonUtils.isRecent(CommonUtils.fullDateFormat.format(new Date(now - 119 * 60000L))));
        assertFalse(CommonUtils.isRecent(CommonUtils.fullDateFormat.format(new Date(now - 121 * 60000L))));
        assertTrue(CommonUtils.isRecent(CommonUtils.slashDateFormat.format(new Date(now - 60000L))));
        assertTrue(CommonUtils.isRecent("" + (now + 60000L)));
        // Null and unparsable text both give false rather than throwing.
        assertFalse(CommonUtils.isRecent(null));
        assertFalse(CommonUtils.isRecent("not a time"));
    }

    @Test
    public void decimalsKeepTwoPlaces() {
        assertEquals("0.00", CommonUtils.formatDecimal("0"));
        assertEquals("12.50", CommonUtils.formatDecimal("12.5"));
    }

    @Test
    public void gpsLineGivesPositionSpeedAngleAndOilOrTheStoredPosition() {
        CarPojo car = new CarPojo("100001", "A-111", "", "80", "1", "F01", "300", "0.5", "10");
        car.setGpsLatiTude("30.0");
        car.setGpsLongiTude("120.0");
        // 31°18' north is 3118.0 (0x4542E000), 121°36' east 12136.0 (0x463DA000); speed 0x3C, angle 0x005A, oil 0x012C.
        String line = "60ea100001261215083000" + "4542E000" + "463DA000" + "3C005A" + "0000000000" + "012C";
        CarGPSPojo gps = CommonUtils.parseGpsData(line, car);
        assertEquals("100001", gps.getTerminalId());
        assertEquals("261215083000", gps.getUTime());
        assertEquals(31.3, Double.parseDouble(gps.getLatiTude()), 1e-4);
        assertEquals(121.6, Double.parseDouble(gps.getLongiTude()), 1e-4);
        assertEquals("60", gps.getSpeed());
        assertEquals("90", gps.getAngle());
        assertEquals("160", gps.getOil());
        // Out of range (0.0 and a negative float's bits) keeps the car's last position.
        gps = CommonUtils.parseGpsData(line.substring(0, 22) + "00000000" + "C63DA000" + line.substring(38), car);
        assertEquals("30.0", gps.getLatiTude());
        assertEquals("120.0", gps.getLongiTude());
        assertEquals(0, CommonUtils.calculateOil(1, 44, "x", "10"));
    }

    @Test
    public void fastClickGuardAndVersion() throws Exception {
        // The sleeps use real time: the first call after more than 600 ms is not fast, a second
        // call 50 ms later is, and after another 600 ms the next call is not fast again.
        Thread.sleep(600);
        assertFalse(CommonUtils.isFastClick());
        Thread.sleep(50);
        assertTrue(CommonUtils.isFastClick());
        Thread.sleep(600);
        assertFalse(CommonUtils.isFastClick());
        assertEquals("2.0", CommonUtils.getVersionName());
        assertEquals(20, CommonUtils.getVersionCode());
    }
}
