/*
 * Checks a mixed set of server helpers: URL encoding, JSON comparison and free-port lookup in
 * Tool, filtered folder deletion, event dispatch to listeners, callables that absorb errors, a
 * call chain that keeps going after a failure, and an NIO dispatcher that hands ready selection
 * keys to their handlers. Each test stands alone. The socket and selector tests release their
 * channels through try-with-resources or finally blocks, so ports are freed even when an assertion
 * fails.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;

/** Job 19: general server utilities. */
public class ServerUtilsTest {

    @Test
    public void toolEncodesUrlsComparesJsonAndFindsPorts() throws Exception {
        // Only the non-ASCII path segment and the braces in the query are percent-encoded as UTF-8
        // bytes; the scheme, host, port, slashes, '.', '?' and '=' stay as they are.
        assertEquals("http://h:8090/iserver/maps/%E9%83%91%E5%B7%9E.json?a=%7B1%7D",
                Tool.encodeURLWithUTF8("http://h:8090/iserver/maps/郑州.json?a={1}"));
        JSONObject whole = new JSONObject("{\"a\":1,\"b\":{\"c\":[1,2]}}");
        // contains holds when the second object's content, here b.c = [1,2], is matched inside the
        // first; a differing array [3] fails it. equals ignores key order.
        assertTrue(Tool.contains(whole, new JSONObject("{\"b\":{\"c\":[1,2]}}")));
        assertFalse(Tool.contains(whole, new JSONObject("{\"b\":{\"c\":[3]}}")));
        assertTrue(Tool.equals(whole, new JSONObject("{\"b\":{\"c\":[1,2]},\"a\":1}")));
        // The port is checked by binding it at once; a port already in use would make bind throw.
        int port = Tool.getFreePort();
        assertTrue(port > 0);
        try (ServerSocketChannel ch = ServerSocketChannel.open()) {
            ch.bind(new InetSocketAddress("127.0.0.1", port));
        }
    }

    @Test
    public void deletesOnlyWhatTheFiltersSelect() throws Exception {
        File root = new File("target/sdk-test/delete");
        FileUtils.deleteDirectory(root);
        FileUtils.writeStringToFile(new File(root, "keep/a.txt"), "a", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(root, "old/b.png"), "b", StandardCharsets.UTF_8);
        // The suffix list selects the files to delete; folders stay when withRoot is false.
        assertEquals(1, DeleteDirectoryUtils.deleteDirectory(root.getPath(), 0, false, null, Arrays.asList(".png", " ")));
        assertTrue(new File(root, "keep/a.txt").exists());
        assertFalse(new File(root, "old/b.png").exists());
        assertTrue(new File(root, "old").isDirectory());
        // deleteDir then removes what is left, root included, and reports true.
        assertTrue(Tool.deleteDir(root));
        assertFalse(root.exists());
    }

    @Test
    public void eventsErrorsAndFinallyCalls() throws Exception {
        // Source 'map' and type 7 come from the constructor and the params 42 from active, so the
        // listener records 'map:42:7'.
        EventActuation<String, Integer> actuation = new EventActuation<String, Integer>("map", 7, true);
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        actuation.addListener(e -> seen.add(e.getSource() + ":" + e.getParams() + ":" + e.getType()));
        actuation.active(42);
        assertEquals(Arrays.asList("map:42:7"), seen);
        actuation.dispose();

        List<Throwable> errors = new ArrayList<Throwable>();
        // The wrapped callable throws, so call hands the exception to errors::add and returns the
        // fallback value instead of throwing.
        String result = new DelegatingErrorHandlingCallable<String>(() -> {
            throw new IllegalStateException("boom");
        }, errors::add, "fallback").call();
        assertEquals("fallback", result);
        assertEquals("boom", errors.get(0).getMessage());
        // invokeQuietly swallows even a checked exception and yields null.
        assertEquals(null, DelegatingErrorHandlingCallable.invokeQuietly(() -> {
            throw new Exception("quiet");
        }));

        List<Integer> ran = new ArrayList<Integer>();
        try {
            // The middle call throws, yet the third still runs; the second call's exception then
            // reaches the caller, so ran holds 1 and 3 and fail() is never reached.
            FinallyCallUtil.call(() -> ran.add(1), () -> {
                throw new IllegalArgumentException("second");
            }, () -> ran.add(3));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(Arrays.asList(1, 3), ran);
        }
    }

    @Test
    public void dispatcherHandsReadyKeysToTheirHandler() throws Exception {
        Selector selector = Selector.open();
        DefaultSelectedKeysHandler keys = new DefaultSelectedKeysHandler(selector);
        SelectionKeyDispatcher<DefaultSelectedKeysHandler> dispatcher =
                new SelectionKeyDispatcher<DefaultSelectedKeysHandler>(selector, keys, "test");
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            // A channel must be non-blocking before it can be registered with a selector.
            server.configureBlocking(false);
            CountDownLatch accepted = new CountDownLatch(1);
            dispatcher.start();
            // The handler accepts the waiting client, writes 'hi', closes the accepted socket and
            // counts the latch down; an I/O failure is rethrown unchecked.
            keys.register(server, SelectionKey.OP_ACCEPT, null, key -> {
                try {
                    SocketChannel client = ((ServerSocketChannel) key.channel()).accept();
                    client.write(ByteBuffer.wrap("hi".getBytes(StandardCharsets.UTF_8)));
                    client.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                accepted.countDown();
                return true;
            });
            // wakeup breaks any select already in progress so the new OP_ACCEPT registration is
            // taken into account.
            selector.wakeup();
            try (SocketChannel client = SocketChannel.open(server.getLocalAddress())) {
                assertTrue(accepted.await(5, TimeUnit.SECONDS));
                ByteBuffer buf = ByteBuffer.allocate(2);
                // Reads until both bytes arrive or the peer closes (read returns -1), since one
                // read may return fewer bytes than asked.
                while (buf.hasRemaining() && client.read(buf) >= 0) {
                    // read the greeting
                }
                assertEquals("hi", new String(buf.array(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs whether or not the assertions passed; the dispatcher is stopped before its
            // selector is closed.
            dispatcher.stop();
            selector.close();
        }
    }
}
