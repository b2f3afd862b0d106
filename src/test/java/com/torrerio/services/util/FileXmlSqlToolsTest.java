/*
 * Exercises three groups of helpers against real files, a local HTTP server and a SQLite file
 * under target/sdk-test. A zip is built with a file filter and read back entry by entry. XML is
 * written as a stream, then parsed, edited, saved, parsed again and fetched over HTTP. SQLite
 * create, insert, inspect and query calls all run on one connection. Each test gets a fresh folder
 * from dir, so runs never see each other's output.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Jobs 15, 16 and 18: zip files, XML read/write/fetch, SQLite helpers. */
public class FileXmlSqlToolsTest {

    /**
     * Deletes and recreates target/sdk-test/<name> so every test starts from an empty folder; a
     * nested name such as zip/tiles gets its parents too, since forceMkdir creates missing
     * ancestors.
     */
    private static File dir(String name) throws Exception {
        File dir = new File("target/sdk-test/" + name);
        FileUtils.deleteDirectory(dir);
        FileUtils.forceMkdir(dir);
        return dir;
    }

    @Test
    public void zipsAFolderAndReadsOneEntryBack() throws Exception {
        File dir = dir("zip/tiles");
        FileUtils.writeStringToFile(new File(dir, "a/0_0.txt"), "tile zero", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "skip.tmp"), "x", StandardCharsets.UTF_8);
        // The filter admits directories and .txt files only, so skip.tmp is left out of the
        // archive; the zip is expected beside the folder, named after it with .zip added.
        File zip = new ZipFileUtils().compressFile(dir, f -> f.isDirectory() || f.getName().endsWith(".txt"));
        assertEquals(new File(dir.getPath() + ".zip").getAbsolutePath(), zip.getAbsolutePath());
        byte[] entry = ZipFileUtils.getEntryBytesFromZIPFile(zip.getPath(), "a/0_0.txt");
        assertEquals("tile zero", new String(entry, StandardCharsets.UTF_8));
        // An entry name that is not in the archive gives an empty array rather than null or an
        // exception.
        assertEquals(0, ZipFileUtils.getEntryBytesFromZIPFile(zip.getPath(), "skip.tmp").length);
    }

    @Test
    public void writesParsesSavesAndFetchesXml() throws Exception {
        StringWriter out = new StringWriter();
        XMLRecord record = new XMLRecord();
        record.setWriter(out);
        record.startDocument("UTF-8", "1.0");
        record.openStartElement("layers", null);
        // 'zz & co' and 'roads<1>' hold XML special characters, so the parse below checks that the
        // writer escapes them and the parser gives them back unchanged.
        record.attribute("map", "zz & co");
        record.openStartElement("layer", null);
        record.characters("roads<1>");
        record.endElement("layer");
        record.endElement("layers");
        String xml = out.toString();

        Document doc = XMLTool.parse(xml, false);
        // getChildNode is called on the Document itself to reach the root element layers.
        Node layers = XMLTool.getChildNode(doc, "layers");
        assertEquals("zz & co", XMLTool.getAttribute(layers, "map"));
        assertEquals("roads<1>", XMLTool.getNodeText(XMLTool.getChildNode(layers, "layer")));
        // createNodes builds the path style/color under layers and returns the deepest node,
        // color, whose text is then read back through getNode with the same path.
        Node created = XMLTool.createNodes(layers, "style", "color");
        created.setTextContent("red");
        assertEquals("red", XMLTool.getNodeText(XMLTool.getNode(layers, "style", "color")));
        File file = new File(dir("xml"), "layers.xml");
        // save reports success as true; the file is then parsed afresh to show that the added
        // style/color survived being written out.
        assertTrue(XMLTool.save(doc, file));
        assertEquals("red", XMLTool.getNodeText(XMLTool.getNode(XMLTool.getChildNode(XMLTool.parse(file), "layers"), "style", "color")));

        // Port 0 lets the system pick a free port, read back through getAddress for the URL; the
        // server is stopped in finally so a failed assertion does not leave it running.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/caps.xml", exchange -> {
            // The body has two name children and one other, so getChildNodeValues is expected to
            // keep only the name values, in document order.
            byte[] body = "<caps><name>a</name><name>b</name><other>c</other></caps>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/caps.xml";
            Document fetched = XMLReader.getDocumentByPraseUrl(url, null, null);
            Node caps = XMLTool.getChildNode(fetched, "caps");
            assertArrayEquals(new String[] { "a", "b" }, XMLReader.getChildNodeValues(caps, "name"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sqliteHelpersCreateQueryAndInspect() throws Exception {
        File db = new File(dir("sqlite"), "tiles.db");
        // The helpers commit themselves, so the connection is opened without auto-commit.
        Connection conn = SQLiteUtil.getConnection(db.getAbsolutePath());
        try {
            SQLiteUtil.executeUpdate(conn, "CREATE TABLE tiles (z INTEGER, name TEXT)");
            // The first insert binds 'zz' to the single ? from the String array and reports
            // success as a boolean; the second has no parameters and returns the changed row
            // count, 1.
            assertTrue(SQLiteUtil.executeUpdateString(conn, "INSERT INTO tiles VALUES (3, ?)", new String[] { "zz" }));
            assertEquals(1, SQLiteUtil.executeUpdate(conn, "INSERT INTO tiles VALUES (4, 'x')"));
            // The existence checks run on the same connection, so they see the table created
            // above.
            assertTrue(SQLiteUtil.isTableExisted(conn, "tiles"));
            assertFalse(SQLiteUtil.isTableExisted(conn, "nothing"));
            assertTrue(SQLiteUtil.isColumnExisted(conn, "tiles", "name"));
            // Only the first row is read; it is expected to be the one inserted with 'zz', and the
            // result set is closed before the connection.
            ResultSet rs = SQLiteUtil.executeQuery(conn, "SELECT z, name FROM tiles");
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertEquals("zz", rs.getString(2));
            SQLiteUtil.close(rs);
        } finally {
            SQLiteUtil.close(conn);
        }
        // The file must be non-empty once the connection is closed, so the work above reached
        // disk.
        assertTrue(db.length() > 0);
    }
}
