/*
 * Robolectric tests that drive the images screens through MainActivity the way a user would:
 * typing a folder, pressing Aplicar, then reading the results from the static FragmentImage.images
 * list and from the files' modification times. The helpers look up views in whatever fragment
 * currently fills the container, so they keep working after a menu switch. The assertions pin the
 * status values: 1 for a file whose date already matches, 2 for one whose date differs, and 0 for
 * one that cannot be dated. MainActivity.isPremium is a static shared by all tests, so it is reset
 * after each one.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.helper.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The images screens: list by name masks or EXIF, the list's gestures, processing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImagesTest {

    /**
     * Assigned at the start of each test, before any helper that goes through screen() is used.
     */
    private MainActivity activity;

    @After
    public void unpaid() {
        // A test that turns premium on would otherwise leave every later test paid.
        MainActivity.isPremium = false;
    }

    private View screen() {
        // Looked up on every call, because a menu click replaces the fragment and views held from
        // before would belong to the detached one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private void click(int id) {
        // performClick calls the listener directly, with no touch events involved.
        screen().findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Types the folder and lists it with the screen's Aplicar button. */
    private RecyclerView list(File folder) {
        ((EditText) screen().findViewById(R.id.txtDirImagens)).setText(folder.getPath());
        click(R.id.buttonAplicar);
        RecyclerView rows = (RecyclerView) screen().findViewById(R.id.recycler_view);
        // Measured and laid out by hand, because the rows exist as children only after a layout
        // pass; before one, getChildAt returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1200);
        return rows;
    }

    private static TimestampEntry entry(String name) {
        // Searches by file name, because sorting and swipes change the entries' positions in the
        // shared list.
        for (TimestampEntry entry : FragmentImage.images) {
            if (entry.fileName.equals(name)) {
                return entry;
            }
        }
        // Fails the test and names the file, instead of returning null.
        throw new AssertionError(name + " not listed");
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (TimestampEntry entry : FragmentImage.images) {
            names.add(entry.fileName);
        }
        return names;
    }

    private static String date(File file) {
        // Formats the modification time in the default time zone, the same zone parseDate uses, so
        // expected and actual texts compare as local times.
        return AppUtils.formatDate(new java.util.Date(file.lastModified()), "yyyy-MM-dd HH:mm:ss");
    }

    private static void touch(RecyclerView view, int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time, while each event's own time is the
        // current clock.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void maskListShowsDatesAndStatusesAndTakesTapsSwipesAndSorting() throws Exception {
        activity = TestSupport.startApp();
        File folder = TestSupport.folder("IMG_20160102_115959.jpg", "IMG_20160202_115959.jpg", "foto.jpg",
                "fotó_20160302_115959.jpg");
        // Given the date in its own name, so this file is expected to match already.
        new File(folder, "IMG_20160102_115959.jpg").setLastModified(
                AppUtils.parseDate("20160102115959", "yyyyMMddHHmmss").getTime());
        RecyclerView rows = list(folder);
        // Recorded from the first listing so it can be compared after listing again.
        int secondRowTop = rows.getChildAt(1).getTop();

        assertEquals(4, rows.getAdapter().getItemCount());
        TimestampEntry same = entry("IMG_20160102_115959.jpg");
        // Matching date gives 1, a differing date gives 2, and a name without a usable date gives
        // 0 with the mascara_invalida message.
        assertEquals(1, same.status);
        TimestampEntry differs = entry("IMG_20160202_115959.jpg");
        assertEquals(2, differs.status);
        // The name's 20160202 and 115959 are shown day first as 02/02/2016 11:59:59.
        assertEquals("02/02/2016 11:59:59", differs.expectedDateText);
        TimestampEntry noDate = entry("foto.jpg");
        assertEquals(0, noDate.status);
        assertEquals(activity.getString(R.string.mascara_invalida), noDate.message);
        // a path with an accent is refused even though its name holds a valid date
        TimestampEntry accent = entry("fotó_20160302_115959.jpg");
        assertEquals(0, accent.status);
        assertEquals("", accent.expectedDateText);
        assertEquals(activity.getString(R.string.msg_arq_com_acento), accent.message);

        // sorting by name, then by status, reorders the shared list
        click(R.id.imageViewOrdenarAz);
        assertEquals(List.of("IMG_20160102_115959.jpg", "IMG_20160202_115959.jpg", "foto.jpg",
                "fotó_20160302_115959.jpg"), names());
        click(R.id.imageViewOrdenarStatus);
        // The statuses are 1, 2, 0 and 0, so ascending order gives 0, 0, 1, 2: a 0 first and the 2
        // last.
        assertEquals(0, FragmentImage.images.get(0).status);
        assertEquals(2, FragmentImage.images.get(3).status);
        click(R.id.imageViewOrdenarData);
        // By date, the file dated 2 January 2016 comes first.
        assertEquals("IMG_20160102_115959.jpg", FragmentImage.images.get(0).fileName);

        // a tap on the first row opens its details; sorting and listing again add no second divider
        rows = list(folder);
        // An equal offset means the gap between rows is the same as after the first listing.
        assertEquals(secondRowTop, rows.getChildAt(1).getTop());
        View first = rows.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move in between form a tap; x=100 and 10 px
        // below the row's top keep it on the first row.
        touch(rows, MotionEvent.ACTION_DOWN, 100, first.getTop() + 10, down);
        touch(rows, MotionEvent.ACTION_UP, 100, first.getTop() + 10, down);
        Dialog details = ShadowDialog.getLatestDialog();
        // The details show the entry's full path, not only its name.
        assertEquals(FragmentImage.images.get(0).path,
                ((TextView) details.findViewById(R.id.textViewNomeArquivo)).getText().toString());
        details.dismiss();

        // a swipe to the left removes the row
        String swiped = FragmentImage.images.get(0).fileName;
        down = SystemClock.uptimeMillis();
        float y = first.getTop() + first.getHeight() / 2f;
        // Starts at x=950 and moves 45 px per step over 20 steps, ending at 950 - 45*20 = 50: a
        // 900 px drag to the left.
        touch(rows, MotionEvent.ACTION_DOWN, 950, y, down);
        for (int i = 1; i <= 20; i++) {
            // Advancing the clock 10 ms before each move spreads the 20 moves over about 200 ms,
            // so the gesture has a real duration and speed.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            touch(rows, MotionEvent.ACTION_MOVE, 950 - 45 * i, y, down);
        }
        touch(rows, MotionEvent.ACTION_UP, 50, y, down);
        // Two seconds give the work posted by the swipe time to run before the list size is
        // checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, FragmentImage.images.size());
        assertFalse(names().contains(swiped));
    }

    @Test
    public void processingSetsTheDatesThroughSuAndWritesLogAndBackup() throws Exception {
        activity = TestSupport.startApp();
        // Two file names carry a date, one of them with a space and a quote; foto.jpg carries
        // none.
        File folder = TestSupport.folder("IMG_20160102_115959.jpg", "IMG_20160302_101010 it's.jpg", "foto.jpg");
        list(folder);
        click(R.id.btnProcessarImagens);

        assertEquals("2016-01-02 11:59:59", date(new File(folder, "IMG_20160102_115959.jpg")));
        // the quote and the space stay one word in the shell
        assertEquals("2016-03-02 10:10:10", date(new File(folder, "IMG_20160302_101010 it's.jpg")));
        assertEquals(1, entry("IMG_20160302_101010 it's.jpg").status);
        // Only the two dated files count as processed; foto.jpg is skipped and logged with the
        // error message.
        assertTrue(TestSupport.alertMessage().startsWith("2 " + activity.getString(R.string.msg_arq_processados)));

        String log = new String(Files.readAllBytes(new File(FragmentImage.logFilePath).toPath()));
        assertTrue(log.contains(activity.getString(R.string.log_arquivo_nao_sera_processado_por_erro)));
        assertTrue(log.contains(activity.getString(R.string.sucesso)));
        assertTrue(FragmentImage.backupFilePath.endsWith(".bkp.fts"));
        String backup = new String(Files.readAllBytes(new File(FragmentImage.backupFilePath).toPath()));
        // The skipped foto.jpg is in the backup as well.
        assertTrue(backup.contains("foto.jpg;"));

        // the log button opens the log dialog, whose first button copies the path
        assertEquals(View.VISIBLE, screen().findViewById(R.id.buttonLogFile).getVisibility());
        click(R.id.buttonLogFile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(FragmentImage.logFilePath,
                ((TextView) dialog.findViewById(R.id.textViewPath)).getText().toString());
        dialog.findViewById(R.id.buttonCopiarPath).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied path is the first item of the clipboard's primary clip.
        assertEquals(FragmentImage.logFilePath, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exifScreenListsAndProcessesByTheExifDate() throws Exception {
        activity = TestSupport.startApp();
        // clickMenuItem goes through onOptionsItemSelected, so menu_exif shows the images screen
        // with tipo 2.
        shadowOf(activity).clickMenuItem(R.id.menu_exif);
        TestSupport.idle();
        // The name-mask card is hidden in EXIF mode.
        assertEquals(View.GONE, screen().findViewById(R.id.cardImagensMascara).getVisibility());
        File folder = TestSupport.folder("sem_exif.jpg");
        // This file's name holds a 2016 date but its EXIF date is 2001, so the results show which
        // of the two dates was used.
        TestSupport.write(new File(folder, "IMG_20160102_115959.jpg"), jpegWithExifDate("2001:02:02 11:59:59"));
        list(folder);

        TimestampEntry exif = entry("IMG_20160102_115959.jpg");
        assertEquals(2, exif.status);
        // The EXIF text 2001:02:02 11:59:59 is shown day first as 02/02/2001 11:59:59.
        assertEquals("02/02/2001 11:59:59", exif.expectedDateText);
        assertEquals(activity.getString(R.string.log_erro_exif), entry("sem_exif.jpg").message);

        click(R.id.btnProcessarImagens);
        // Processing also applies the EXIF date, not the 2016 date in the name.
        assertEquals("2001-02-02 11:59:59", date(new File(folder, "IMG_20160102_115959.jpg")));
    }

    @Test
    public void freeLimitHoldsFilesBackUnlessPremiumAndOffersTheStore() throws Exception {
        activity = TestSupport.startApp();
        // The preference is set before listing and processing start.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("chkLimitFiles", true).commit();
        String[] names = new String[7];
        for (int i = 0; i < names.length; i++) {
            // i = 0 gives IMG_20160101_115959.jpg, so the seven names run from 1 to 7 January
            // 2016.
            names[i] = "IMG_2016010" + (i + 1) + "_115959.jpg";
        }
        File folder = TestSupport.folder(names);
        list(folder);
        click(R.id.btnProcessarImagens);

        // five files are processed; the two past the limit keep their dates and get the message
        List<TimestampEntry> heldBack = new ArrayList<>();
        for (TimestampEntry entry : FragmentImage.images) {
            if (entry.message.equals(activity.getString(R.string.qtde_free_mensagem))) {
                heldBack.add(entry);
                assertEquals(2, entry.status);
                // Assumes the freshly created files start with a modification time outside 2016,
                // so an untouched file is told apart from a processed one.
                assertFalse(date(new File(entry.path)).startsWith("2016"));
            } else {
                assertEquals(1, entry.status);
            }
        }
        assertEquals(2, heldBack.size());
        TimestampEntry held = heldBack.get(0);

        // the finished dialog's premium button calls the callback: the store page
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        // The premium button is the finished dialog's neutral button.
        finished.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package id in the URI shows that the click reached MainActivity.onFinished.
        assertEquals("market://details?id=br.com.calsalix.filetimestamp", store.getDataString());

        // a held-back row's details offer the premium button too
        new TouchManager(activity).showFileDetails(activity, FragmentImage.images.indexOf(held),
                FragmentImage.images, activity);
        View premium = ShadowDialog.getLatestDialog().findViewById(R.id.buttonPremium);
        assertEquals(View.VISIBLE, premium.getVisibility());

        // With premium on, a fresh folder with the same seven names is processed in full.
        MainActivity.isPremium = true;
        File paid = TestSupport.folder(names);
        list(paid);
        click(R.id.btnProcessarImagens);
        for (String name : names) {
            // Every file now carries its own January 2016 date, so no limit was applied.
            assertTrue(date(new File(paid, name)).startsWith("2016-01-0"));
        }
    }

    /** A JPEG that holds only an EXIF block with the DateTime tag (0x0132). */
    private static byte[] jpegWithExifDate(String dateTime) {
        java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(26 + 20);
        tiff.put(new byte[] {'M', 'M', 0, 42}).putInt(8).putShort((short) 1)
                .putShort((short) 0x0132).putShort((short) 2).putInt(20).putInt(26).putInt(0)
                .put((dateTime + "\0").getBytes());
        // The payload is the 6-byte header string followed by the whole TIFF buffer.
        byte[] app1 = new byte[6 + tiff.capacity()];
        System.arraycopy("Exif\0\0".getBytes(), 0, app1, 0, 6);
        System.arraycopy(tiff.array(), 0, app1, 6, tiff.capacity());
        // The buffer is 8 bytes larger than the payload, for the four 2-byte fields written around
        // it.
        java.nio.ByteBuffer jpeg = java.nio.ByteBuffer.allocate(8 + app1.length);
        jpeg.putShort((short) 0xFFD8).putShort((short) 0xFFE1).putShort((short) (app1.length + 2)).put(app1)
                .putShort((short) 0xFFD9);
        return jpeg.array();
    }
}
