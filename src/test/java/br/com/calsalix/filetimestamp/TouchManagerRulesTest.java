/*
 * Builds a TouchManager on a started app and calls its command builders and its name parser
 * directly, comparing the text and Date results; maskInfo, left by the latest dateFromName call,
 * is checked right after the call it describes.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.calsalix.helper.AppUtils;
import java.io.File;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of TouchManager: the touch command text, the reprocessing command, and the date read
 * from a file name under each mask of the names screen. Dates are in the JVM's default time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchManagerRulesTest {

    private static final String FILE = "/sdcard/DCIM/a.jpg";
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    private TouchManager touch;

    @Before
    public void setUp() {
        // TouchManager is built on the started activity; util, which keeps the saved values, is
        // static and so is shared by all tests.
        touch = new TouchManager(TestSupport.startApp());
        // The start's device analysis saves its own measured difference; begin from none.
        TouchManager.util.saveLong("dif", 0);
    }

    private static Date date(String text) {
        // Both helpers use the same yyyy-MM-dd HH:mm:ss pattern through AppUtils, so a Date can be
        // round-tripped to text.
        return AppUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    private static String text(Date date) {
        // null passes through, so an assertion on a missing date still compares as text.
        return date == null ? null : AppUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    private Date fromName(String name, FileOptions options) {
        // Names are parsed as files in the hidden screen's test folder.
        return touch.dateFromName(new File("/sdcard/DCIM/teste", name), options);
    }

    /**
     * Sets only the four mask flags; every other option keeps its FileOptions default.
     */
    private static FileOptions mask(boolean whats, boolean byDefault, boolean twoYears, boolean longMask) {
        FileOptions options = new FileOptions();
        options.whatsAppMask = whats;
        options.defaultMask = byDefault;
        options.shortMask = twoYears;
        options.longMask = longMask;
        return options;
    }

    @Test
    public void eachFormatGivesItsCommandText() {
        Date d = date("2001-02-02 11:59:59");
        String f = " '" + FILE + "'";
        // Type 1 passes epoch seconds to -t; each other type writes 2001-02-02 11:59:59 in its own
        // layout, for example 200102021159.59 for type 6, while type 7 drops the seconds.
        assertEquals("touch -t " + d.getTime() / 1000 + f, touch.buildCommand(d, 1, FILE));
        assertEquals("touch -t 20010202.115959" + f, touch.buildCommand(d, 2, FILE));
        assertEquals("touch -d 2001-02-02T11:59:59.00" + f, touch.buildCommand(d, 3, FILE));
        assertEquals("touch -d 20010202.115959" + f, touch.buildCommand(d, 4, FILE));
        assertEquals("touch -d '2001-02-02 11:59:59'" + f, touch.buildCommand(d, 5, FILE));
        assertEquals("touch -t 200102021159.59" + f, touch.buildCommand(d, 6, FILE));
        assertEquals("touch -t 200102021159" + f, touch.buildCommand(d, 7, FILE));
    }

    @Test
    public void typeNumberPicksTheToolOrAMessage() {
        Date d = date("2001-02-02 11:59:59");
        // 11 and 61 are the first numbers of each tool
        assertEquals("busybox touch -t " + d.getTime() / 1000 + " '" + FILE + "'", touch.buildCommand(d, 11, FILE));
        assertEquals("/data/data/br.com.calsalix.filetimestamp/touch -t " + d.getTime() / 1000 + " '" + FILE + "'",
                touch.buildCommand(d, 61, FILE));
        // Types 0 and 8 give messages instead of commands.
        assertEquals("Touch not found - Acme", touch.buildCommand(d, 0, FILE));
        assertEquals("Touch not run perfectly - Acme", touch.buildCommand(d, 8, FILE));
    }

    @Test
    public void savedDifferenceIsSubtractedAndTheNameIsQuotedForTheShell() {
        TouchManager.util.saveLong("dif", HOUR);
        // With dif at one hour, 11:59:59 becomes 10:59:59; the name is wrapped in single quotes
        // and its own quote is written as '\'' so the shell reads it literally.
        assertEquals("touch -d 2001-02-02T10:59:59.00 '/sdcard/DCIM/it'\\''s me.jpg'",
                touch.buildCommand(date("2001-02-02 11:59:59"), 3, "/sdcard/DCIM/it's me.jpg"));
    }

    @Test
    public void rebuildCompensatesOnlyADifferenceUnderADay() {
        Date expected = date("2001-02-02 12:00:00");
        // The file landed an hour before the wanted date: ask for an hour later than that date.
        assertEquals("touch -d 2001-02-02T13:00:00.00 '" + FILE + "'",
                touch.rebuildCommand(expected, new Date(expected.getTime() - HOUR), 3, FILE));
        // A difference of a full day either way, or no difference at all, gives an empty command.
        assertEquals("", touch.rebuildCommand(expected, new Date(expected.getTime() + DAY), 3, FILE));
        assertEquals("", touch.rebuildCommand(expected, new Date(expected.getTime() - DAY), 3, FILE));
        assertEquals("", touch.rebuildCommand(expected, expected, 3, FILE));
    }

    @Test
    public void defaultMaskReadsTheFirstFourteenDigits() {
        FileOptions byDefault = mask(false, true, false, false);
        // IMG_20160102_115959 gives the digits 20160102115959, read as yyyyMMddHHmmss.
        assertEquals("2016-01-02 11:59:59", text(fromName("IMG_20160102_115959.txt", byDefault)));
        assertEquals("Generic Mask: 20160102115959", touch.maskInfo);
        // Digits past the fourteenth, here the trailing 15, are ignored.
        assertEquals("2013-10-26 11:14:39", text(fromName("20131026_111439_15.txt", byDefault)));
    }

    @Test
    public void whatsAppMaskReadsTheCounterAsSeconds() {
        // WA0082: 82 s is 00:01:22
        assertEquals("2016-08-25 00:01:22", text(fromName("IMG-20160825-WA0082.txt", mask(true, true, false, false))));
        assertTrue(touch.maskInfo, touch.maskInfo.startsWith("WhatsApp Mask"));
    }

    @Test
    public void twoYearMaskReadsTwelveDigitsOfARealDate() {
        FileOptions twoYears = mask(false, false, true, false);
        // In 160102115959 the year has two digits and is read as 2016.
        assertEquals("2016-01-02 11:59:59", text(fromName("IMG_160102_115959.txt", twoYears)));
        assertEquals("Generic Mask 2y: 160102115959", touch.maskInfo);
        // Digits past the twelfth are ignored.
        assertEquals("2016-01-02 11:59:59", text(fromName("IMG_160102_115959123.txt", twoYears)));
        // Month 13 is not a real date, so no date is returned.
        assertNull(fromName("IMG_161302_115959.txt", twoYears));
    }

    @Test
    public void longMaskReadsEpochMillisecondsWithinTheWindow() {
        FileOptions longMask = mask(false, false, false, true);
        long recent = System.currentTimeMillis() - 30 * DAY;
        // A 13-digit millisecond stamp from 30 days ago falls inside the accepted window and comes
        // back exactly.
        assertEquals(new Date(recent), fromName("FB_IMG_" + recent + ".txt", longMask));
        long tooOld = System.currentTimeMillis() - 3660 * DAY;
        // 3660 days back, about ten years, falls outside the window; maskInfo then shows the
        // number followed by <|>.
        assertNull(fromName("FB_IMG_" + tooOld + ".txt", longMask));
        assertEquals("Generic Long Mask: " + tooOld + " <|> ", touch.maskInfo);
        // An extra 0 makes 14 digits, and maskInfo reports that the length is not 13.
        assertNull(fromName("FB_IMG_" + recent + "0.txt", longMask));
        assertEquals("Generic Long Mask: " + recent + "0 != 13", touch.maskInfo);
    }

    @Test
    public void hiddenScreenFalsePositivesGiveNoDate() {
        FileOptions byDefault = mask(false, true, false, false);
        // Month 14, only eight digits, a 15-digit number, and an é in place of the last digit each
        // give no date.
        assertNull(fromName("IMG_20161402_115959.txt", byDefault));
        assertNull(fromName("IMG_20161202.txt", byDefault));
        assertNull(fromName("received_946867775418416.txt", byDefault));
        assertNull(fromName("20160313_21121\u00e9.txt", byDefault));
    }

    @Test
    public void validDateTimeNeedsFourteenDigitsOfARealDate() {
        // Only fourteen digits of a real date and time pass: month 14, hour 24, thirteen digits or
        // a trailing letter all fail.
        assertTrue(AppUtils.isValidDateTime("20160102115959"));
        assertFalse(AppUtils.isValidDateTime("20161402115959"));
        assertFalse(AppUtils.isValidDateTime("20160102245959"));
        assertFalse(AppUtils.isValidDateTime("2016010211595"));
        assertFalse(AppUtils.isValidDateTime("2016010211595a"));
    }
}
