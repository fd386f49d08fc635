/*
 * Holds Robolectric tests that drive the app's Api, NetUtils, UploadTask and DownloadManager
 * against a local SchoolServer process, which is started once for the whole class. The test class
 * is itself every callback: success and failure handlers write their outcome into reply, and
 * await() pumps the main looper until reply is set, then returns it and clears it. Each request
 * must therefore be followed by exactly one await. Before each test, system properties point the
 * app's settings at the server, and progress keeps the last download progress report.
 */
package com.talmerix.jiaxingweb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.duowan.mobile.netroid.NetroidError;
import com.talmerix.jiaxingweb.APPAplication;
import com.talmerix.jiaxingweb.entity.ServiceResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest implements NetUtils.NetCallBack<ServiceResult>, UploadTask.NetCallBack<ServiceResult>,
        DownloadManager.NetCallBack {

    /**
     * The server serves files from this folder and stores uploads in it; it is passed as the
     * server's second argument.
     */
    static final File FOLDER = new File("target/school-files");
    /**
     * Holds the server's combined output. startServer waits for its first line, and a download
     * test searches it for request headers.
     */
    static final File LOG = new File("target/school-server.log");
    static String server;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Outcome of the latest callback; null means none has arrived yet.
     */
    String reply;
    String progress;

    /** Starts the servers' stand-in as the README does. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the OS pick a free port, and the socket is closed at once so the server can
        // bind that port.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        server = "http://127.0.0.1:" + socket.getLocalPort();
        // Runs the server's source file directly with the current JDK's java launcher, sending
        // stdout and stderr into LOG.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/SchoolServer.java", "" + socket.getLocalPort(), FOLDER.getPath())
                .redirectErrorStream(true).redirectOutput(LOG).start();
        // Kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits up to 300 × 100 ms = 30 s for the server's first output, its listening line.
        for (int i = 0; i < 300 && LOG.length() == 0; i++) {
            Thread.sleep(100);
        }
    }

    @Before
    public void pointSettingsAt() {
        pointSettingsAt(server);
    }

    /**
     * Both settings keys take the same URL, so the one server answers for the web API and the
     * question library alike.
     */
    void pointSettingsAt(String url) {
        System.setProperty("webapi.url", url);
        System.setProperty("qlib.url", url);
    }

    public void success(ServiceResult response) {
        reply = "code " + response.getCode();
    }

    public void failed(String msg) {
        // Keeps the first outcome, so a failure that arrives after a reply is already set does not
        // overwrite it.
        reply = reply == null ? msg : reply;
    }

    public void success(String filePath) {
        reply = filePath;
    }

    /**
     * Reports the NetroidError's message, such as the stub Request's "HTTP 404 from ..." text.
     */
    public void error(NetroidError error) {
        reply = error.getMessage();
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
        progress = downloadedSize + " of " + fileSize;
    }

    /** Its msg can't hold the servers' text. */
    static class NumberMsg extends ServiceResult {
        /**
         * The server sends msg as a string, so parsing a reply into this class takes the app's
         * parse-error path, which the tests expect to report 数据解析出错！.
         */
        int msg;
    }

    /**
     * Polls up to 500 × 20 ms = 10 s. Each pass idles the main looper so that callbacks posted
     * from worker threads run on this thread. The method returns null if nothing arrived, and it
     * resets reply so the next request starts fresh.
     */
    String await() throws InterruptedException {
        for (int i = 0; i < 500 && reply == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String first = reply;
        reply = null;
        return first;
    }

    /**
     * Logs in as student. With the server's settings, secret gives code 1 and wrong gives code 2.
     */
    String login(String password, Class<?> rspCls) throws Exception {
        Api.login(context, "student", password, null, this, rspCls);
        return await();
    }

    /**
     * Uploads the project's pom.xml. With cancel set, the task is cancelled right after it starts.
     */
    String upload(boolean cancel) throws Exception {
        UploadTask task = new UploadTask(context, "上传中", this, ServiceResult.class);
        task.execute("pom.xml");
        if (cancel) {
            task.cancel(true);
        }
        return await();
    }

    String download(String url, String filename) throws Exception {
        // Sets Robolectric's storage state to mounted, so Utils.sdcardExist returns true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared so that a stale report from an earlier download can't satisfy the progress
        // check.
        progress = null;
        DownloadManager.getInstance().download(context, url, filename, this);
        return await();
    }

    @Test
    public void hostStartsTheAppFromItsManifest() {
        // Robolectric builds the Application named in the manifest and runs its onCreate, so
        // getContext must return that same instance.
        assertSame(context, APPAplication.getContext());
    }

    @Test
    public void loginShowsItsDialogUntilTheServerAccepts() throws Exception {
        // A non-null message should make Api show a dialog at once, before the reply arrives.
        Api.login(context, "student", "secret", "登录中", this, ServiceResult.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("code 1", await());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionCheckTellsOfANewerVersion() throws Exception {
        Api.checkAndroidVersion(context, 1, this, ServiceResult.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Version 1 is older than the server's apkVersion setting, so the server answers with code
        // 1.
        assertEquals("code 1", await());
    }

    @Test
    public void getCodeReadsTheReplysCode() throws Exception {
        assertEquals(2, NetUtils.getCode(new JSONObject("{\"code\":2}")));
        // A reply without a code counts as 0.
        assertEquals(0, NetUtils.getCode(new JSONObject("{}")));
    }

    @Test
    public void uploadStoresTheFileOnTheServer() throws Exception {
        assertEquals("code 1", upload(false));
        // The server stores the multipart file part under FOLDER by its filename, so the copy must
        // match the original line for line.
        assertEquals(Files.readAllLines(Paths.get("pom.xml")), Files.readAllLines(new File(FOLDER, "pom.xml").toPath()));
    }

    @Test
    public void failuresReachTheCallerAsMessages() throws Exception {
        // The server sends a wrong password's code 2 with HTTP 200, so it still reaches success.
        assertEquals("code 2", login("wrong", ServiceResult.class));
        assertEquals("数据解析出错！", login("secret", NumberMsg.class));
        assertEquals("上传取消！", upload(true));
        // From here every URL carries the /nowhere prefix, and the server answers such paths with
        // 404 because no such file exists.
        pointSettingsAt(server + "/nowhere");
        assertEquals("网络异常！", login("secret", ServiceResult.class));
        assertEquals("上传失败！", upload(false));
        // With no active network, Utils.isNetworkConnected returns false. Note that the upload's
        // offline message ends in an ASCII '!', unlike the login's.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("网络异常！", login("secret", ServiceResult.class));
        assertEquals("网络异常!", upload(false));
        // Waits and drains the looper once more to catch any second callback from the offline
        // upload; reply stays null only if the upload called back once.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("offline upload calls back once", reply);
    }

    @Test
    public void downloadSavesTheFileUnderEitherName() throws Exception {
        // Writes nine bytes: three Chinese characters at three UTF-8 bytes each, which the "9 of
        // 9" progress check relies on.
        Files.write(new File(FOLDER, "lesson.txt").toPath(), "第一课".getBytes("UTF-8"));
        // An empty filename should make the saved file keep the URL's last segment, lesson.txt.
        for (String filename : new String[] {"", "mine.txt"}) {
            String saved = download(server + "/lesson.txt", filename);
            assertEquals(DownloadManager.downloadPath + (filename.isEmpty() ? "lesson.txt" : filename), saved);
            assertEquals("第一课", new String(Files.readAllBytes(Paths.get(saved)), "UTF-8"));
            // The stub reports progress after every read, so the last report covers the whole
            // file, and the server's Content-Length supplies the 9.
            assertEquals("9 of 9", progress);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // HttpServer prints header names with only their first letter capitalized, hence
        // Accept-encoding.
        assertTrue(Files.readAllLines(LOG.toPath()).stream().anyMatch(
                line -> line.startsWith("GET /lesson.txt ") && line.contains("Accept-encoding=[identity]")));
    }

    @Test
    public void downloadOfAMissingFileReachesErrorAndOfNoUrlShowsNoDialog() throws Exception {
        // The stub Request turns the server's 404 into a NetroidError whose message starts with
        // HTTP 404.
        assertTrue(download(server + "/missing.txt", "").startsWith("HTTP 404"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reset so that a dialog left from the first download can't be mistaken for one from the
        // empty-URL call.
        ShadowDialog.reset();
        // An empty URL must return without showing a dialog, so no callback is awaited here.
        DownloadManager.getInstance().download(context, "", "x.txt", this);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
