/*
 * Runs HttpApi and HttpRequest against a local SchoolServer that each test starts in a temporary
 * folder; its address reaches the client through the "school.server" system property. Every answer
 * reaches the shared listener, which records its kind, its response and whether it ran on the main
 * looper. awaitAnswer polls for that record while idling the main looper, so that callbacks posted
 * from the network side can run. The tests cover a successful image upload, an error reported by
 * the server, an address that cannot be sent to, and a stopped server.
 */
package com.jalredex.education.weex.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.weex.http.api.HttpBaseConfig;
import com.jalredex.education.weex.http.api.HttpConnectListener;
import com.jalredex.education.weex.http.api.HttpRequest;
import com.jalredex.education.weex.http.api.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    /**
     * Holds the server's storage as well; the upload test reads the stored copy back from
     * server/uploads under this root.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolServer server;
    private String url;

    /** Keeps each answer as "succeed" or "failure" with its response, on the thread it came. */
    private final List<Object[]> answers = new ArrayList<>();
    private final HttpConnectListener<Object> listener = new HttpConnectListener<Object>() {
        @Override public void onRequestSucceed(HttpResponse<Object> r) { answer("succeed", r); }
        @Override public void onRequestFailure(HttpResponse<Object> r) { answer("failure", r); }
        private void answer(String kind, HttpResponse<Object> r) {
            // The third element is true only when the callback runs on the main thread, which
            // awaitAnswer requires.
            answers.add(new Object[] {kind, r, Looper.myLooper() == Looper.getMainLooper()});
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer(tmp.newFolder("server"));
        url = server.start();
        // Set before any request is made, and cleared after each test so no later code reaches a
        // stopped server.
        System.setProperty("school.server", url);
    }

    @After
    public void clear() {
        System.clearProperty("school.server");
        // The failure test stops the server itself and nulls the field, so it is not stopped
        // twice.
        if (server != null) {
            server.stop();
        }
    }

    private HttpResponse<Object> awaitAnswer(String kind) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. If nothing arrives, remove(0) throws and the test
        // fails.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Answers are taken first in, first out, so several requests in one test each consume
        // their own answer in order.
        Object[] answer = answers.remove(0);
        assertEquals(kind, answer[0]);
        assertEquals(true, answer[2]);
        return (HttpResponse<Object>) answer[1];
    }

    @Test
    public void imageUploadIsParsedIntoSuccess() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        // A small file whose exact bytes are later compared with the server's stored copy.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        HttpApi.uploadFile(photo, listener);

        HttpResponse<Object> response = awaitAnswer("succeed");
        assertEquals(0, response.getRequestCode());
        Map<?, ?> data = (Map<?, ?>) response.getData();
        assertEquals("1", data.get("file_id"));
        assertEquals(url + "/uploads/1/photo.jpg", data.get("file_url"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(tmp.getRoot(), "server/uploads/1/photo.jpg").toPath()));
    }

    @Test
    public void serverErrorsAndNoServerAreFailures() throws Exception {
        // a form without the "files" part: the server answers status 1 with HTTP 400
        new HttpRequest(url + SchoolServer.UPLOAD_IMAGE, Collections.singletonMap("name", "x"), null)
                .executeHttpRequest(listener);
        HttpResponse<Object> response = awaitAnswer("failure");
        // The server's own status 1 and message come through unchanged as the response's code and
        // message.
        assertEquals(1, response.getRequestCode());
        assertEquals("no multipart part named files", response.getRequestMsg());

        // an address the client cannot send to (no host): a request failure, like no server
        new HttpRequest("http:///upload", Collections.singletonMap("name", "x"), null).executeHttpRequest(listener);
        response = awaitAnswer("failure");
        // A client-side send error is reported with HttpBaseConfig's request code and message, not
        // with a server status.
        assertEquals(HttpBaseConfig.ERROR_CODE_REQUEST, response.getRequestCode());
        assertEquals(HttpBaseConfig.ERROR_MES_REQUEST, response.getRequestMsg());

        server.stop();
        // Nulling the field stops clear() from stopping the server again; the upload below then
        // goes to an address with nothing listening.
        server = null;
        HttpApi.uploadFile(tmp.newFile("a.jpg"), listener);
        response = awaitAnswer("failure");
        assertEquals(HttpBaseConfig.ERROR_CODE_REQUEST, response.getRequestCode());
        assertEquals(HttpBaseConfig.ERROR_MES_REQUEST, response.getRequestMsg());
    }
}
