/*
 * Drives the storage settings screen, LocalFilesActivity, against Robolectric's mounted external
 * storage. Each test builds the activity fresh over a dravenix folder emptied beforehand, then
 * checks its size labels and buttons, the preferences it keeps, its archive unpacking and its
 * download task. Archives are built in memory by tar and served by a local HTTP server through
 * download. That helper waits for the background task to finish while idling the main looper, and
 * the results are then checked on disk.
 */
package com.dravenix.app.dravenix;

import static com.dravenix.app.dravenix.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private File root;

    /**
     * Runs before each test. Storage must read as mounted for the screen to find its folders, and
     * removing the dravenix folder keeps files written by one test out of the sizes seen by the
     * next.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "dravenix");
        delete(root);
    }

    /**
     * Removes a folder tree depth first. listFiles gives null for a plain or missing file, which
     * the loop guard turns into no children, so the final delete handles both.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Creates the parent folders and fills the file with size zero bytes; only the length matters
     * to the size labels.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * setup runs the activity through creation and resume, so its labels already reflect the files
     * present at the moment of this call.
     */
    private static LocalFilesActivity start() {
        return Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
    }

    private static String text(LocalFilesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tar of the entries (name, content), gzipped when gzip is set. */
    private static byte[] tar(boolean gzip, Object... entries) throws Exception {
        // The gzip stream wraps the byte buffer, so closing the tar stream in try-with-resources
        // also finishes the gzip trailer before the bytes are read.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = gzip ? new GZIPOutputStream(bytes) : bytes;
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            // Entries come in (name, content) pairs, so i steps by two; the size is set on the
            // entry before putArchiveEntry writes its header.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] content = (byte[]) entries[i + 1];
                TarArchiveEntry entry = new TarArchiveEntry((String) entries[i], true);
                entry.setSize(content.length);
                tar.putArchiveEntry(entry);
                tar.write(content);
                tar.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void settingsShowImageFoldersAndDeleteThem() throws Exception {
        // 2048 bytes make 2.00 KB. With images present the remove button reads ELIMINA, while the
        // empty images_back folder shows 0.00 bytes and its button offers a download.
        write(new File(root, "images/a.png"), 2048);
        LocalFilesActivity activity = start();
        assertEquals("2.00 KB", text(activity, R.id.lblImagesSize));
        assertEquals("ELIMINA", text(activity, R.id.btn_remove_images));
        assertEquals("0.00 bytes", text(activity, R.id.lblBackImagesSize));
        assertTrue(text(activity, R.id.btn_download).startsWith("DOWNLOAD"));

        // After the folder is deleted, the same button switches to offering a download and the
        // size label drops to zero.
        activity.findViewById(R.id.btn_remove_images).performClick();
        assertFalse(new File(root, "images").exists());
        assertEquals("0.00 bytes", text(activity, R.id.lblImagesSize));
        assertTrue(text(activity, R.id.btn_remove_images).startsWith("DOWNLOAD"));
    }

    @Test
    public void settingsKeepHideSeasonOneAndLanguageOverRestart() {
        // hideseason1 defaults to true. One click clears it in the activity's own preferences, and
        // a second activity built afterwards reads it unchecked.
        LocalFilesActivity activity = start();
        CheckBox hide = (CheckBox) activity.findViewById(R.id.chkHideSeasoneOne);
        assertTrue(hide.isChecked());
        hide.performClick();
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("hideseason1", true));
        assertFalse(((CheckBox) start().findViewById(R.id.chkHideSeasoneOne)).isChecked());

        KFGlobalClass app = (KFGlobalClass) activity.getApplication();
        assertEquals("English", text(activity, R.id.lblCurrLangValue));
        activity.findViewById(R.id.btn_change_lang).performClick();
        // Item 1 of the language chooser is Italian: the app language, the label and the dblang
        // entry in the LocalFilesActivity preferences file must all change.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("it", app.getLanguage());
        assertEquals("Italiano", text(activity, R.id.lblCurrLangValue));
        assertEquals("it", app.getSharedPreferences("LocalFilesActivity", Context.MODE_PRIVATE).getString("dblang", null));

        // The dialog that is latest after the choice offers, on its negative button, a mail inside
        // a chooser whose subject is the btn_trad string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.btn_trad), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Running the application's onCreate again reloads the stored language, overriding the
        // in-memory en, and a newly built screen shows Italiano.
        app.setLanguage("en");
        app.onCreate();
        assertEquals("it", app.getLanguage());
        assertEquals("Italiano", text(start(), R.id.lblCurrLangValue));
    }

    @Test
    public void folderSizeCountsOnlyItsOwnFilesAndLabelScalesUnits() throws Exception {
        // computeDirectorySize adds only the folder's direct files: 1024 KB plus 512 KB gives 1536
        // KB, and the 700 bytes under sub are left out. A missing folder counts 0.
        File back = new File(root, "images_back");
        write(new File(back, "a.png"), 1024 * 1024);
        write(new File(back, "b.png"), 512 * 1024);
        write(new File(back, "sub/c.png"), 700);
        assertEquals(1536 * 1024, LocalFilesActivity.computeDirectorySize(back));
        assertEquals(0, LocalFilesActivity.computeDirectorySize(new File(root, "missing")));

        LocalFilesActivity activity = start();
        // 1536 KB divided by 1024 gives the 1.50 MB label, and with images_back filled the
        // download button turns to ELIMINA.
        assertEquals("1.50 MB", text(activity, R.id.lblBackImagesSize));
        assertEquals("ELIMINA", text(activity, R.id.btn_download));
    }

    @Test
    public void extractTarSkipsEntriesLeavingTheFolder() throws Exception {
        File tarFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.tar");
        // The second entry points outside the destination folder, so extractTar must return only
        // the names it wrote and leave nothing beside the tar.
        Files.write(tarFile.toPath(), tar(false, "images/a.png", new byte[] {1, 2, 3}, "../evil.txt", new byte[] {4}));
        File dest = new File(tarFile.getParentFile(), "dest");

        LocalFilesActivity activity = start();
        assertEquals(Collections.singletonList("images/a.png"), activity.new ArchiveDownloadTask().extractTar(tarFile, dest));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dest, "images/a.png").toPath()));
        assertFalse(new File(tarFile.getParentFile(), "evil.txt").exists());
    }

    /** Runs the screen's download of an archive that the server answers with status and body. */
    private LocalFilesActivity download(int status, byte[] body) throws Exception {
        // The server listens on a free port chosen by the system, so the URL is built from its
        // address. It is stopped in finally even when an assertion fails.
        HttpServer server = TestSupport.serve(status, body);
        try {
            LocalFilesActivity activity = start();
            LocalFilesActivity.ArchiveDownloadTask task = activity.new ArchiveDownloadTask();
            task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/x.tar.gz");
            // execute must show a ProgressDialog at once, before the background work ends.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ProgressDialog);
            assertTrue(dialog.isShowing());
            // The transfer runs on a background thread while the task's completion step is posted
            // to the main looper. The loop therefore alternates idling the looper and sleeping 20
            // ms, giving up after 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            // Whatever the outcome, the finished task must have closed the dialog and removed both
            // temporary files from the storage folder.
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
            assertFalse(dialog.isShowing());
            assertFalse(new File(root, "tmp.tar.gz").exists());
            assertFalse(new File(root, "tmp.tar").exists());
            return activity;
        } finally {
            server.stop(0);
        }
    }

    /**
     * A fixed seed gives the same bytes on each run. Random bytes hardly compress, so they keep an
     * archive large even after gzip.
     */
    private static byte[] noise(int size) {
        byte[] bytes = new byte[size];
        new Random(1).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void downloadShowsProgressAndUnpacksIntoStorage() throws Exception {
        byte[] image = noise(6000);
        LocalFilesActivity activity = download(200, tar(true, "images/a.png", image));
        // Progress reaches 100 once the whole body is read. The image must match byte for byte,
        // and no failure toast may appear.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertArrayEquals(image, Files.readAllBytes(new File(root, "images/a.png").toPath()));
        // The screen refreshes after unpacking, so the remove button now reads ELIMINA.
        assertEquals("ELIMINA", text(activity, R.id.btn_remove_images));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadOrBrokenArchiveUnpacksNothingAndSaysSo() throws Exception {
        // The 6000 noise bytes keep the gzipped archive long enough that cutting its last 1000
        // bytes lands inside the second entry's data.
        byte[] archive = tar(true, "images/a.png", new byte[] {1, 2, 3}, "images/b.png", noise(6000));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.download_failed);
        // A 404 answer must end in the download_failed toast. The toast record is then reset so
        // the next check sees only the second run.
        download(404, archive);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Cut short, as a dropped connection leaves it.
        download(200, Arrays.copyOf(archive, archive.length - 1000));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Even images/a.png, which lies wholly before the cut, must not be left behind.
        assertFalse(new File(root, "images").exists());
    }
}
