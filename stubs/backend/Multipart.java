/*
 * Splits a multipart/form-data body on the boundary named in its Content-Type: a part's headers
 * end at its first blank line, its data at the CRLF before the next delimiter, and a part missing
 * either is skipped. Every named part goes into Call.parts, and nameless parts are dropped.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a multipart/form-data body (uploads of the backend stand-in): file parts go to
 * Call.parts, parts without a file name also become plain parameters.
 */
final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"((?:[^\"\\\\]|\\\\.)*)\"");

    private Multipart() {
    }

    static void parse(BackendServer.Call call, String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            BackendServer.Part part = new BackendServer.Part();
            part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher fn = FILENAME.matcher(line);
                    // as PHP's $_FILES: a client's directories are dropped from the name
                    if (fn.find()) part.filename = unescape(fn.group(1)).replaceAll("^.*[/\\\\]", "");
                    Matcher nm = NAME.matcher(line);
                    if (nm.find()) part.name = unescape(nm.group(1));
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (part.name != null) {
                call.parts.put(part.name, part);
                if (part.filename == null) call.add(part.name, part.text());
            }
            pos = next;
        }
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"");
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') return i + 2;
        }
        return b.length;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
