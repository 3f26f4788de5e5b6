// Stand-in for the logger web server, used by the start and the tests: reads the upload's multipart/form-data body.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The text parts of a form by name, and its one file part: enough for what the app sends. */
final class Multipart {
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    final Map<String, String> fields = new LinkedHashMap<>();
    String fileName;
    byte[] fileData;

    static Multipart parse(String contentType, byte[] body) throws IOException {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        String delimiter;
        if (b.find()) {
            delimiter = "--" + b.group(1);
        } else if (text.startsWith("--") && text.indexOf("\r\n") > 2) {
            delimiter = text.substring(0, text.indexOf("\r\n"));
        } else {
            throw new IOException("not a multipart body");
        }
        Multipart form = new Multipart();
        int pos = text.indexOf(delimiter);
        if (pos < 0) throw new IOException("no boundary in the body");
        while (true) {
            pos += delimiter.length();
            if (text.startsWith("--", pos)) return form;
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int split = text.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || split < 0 || split > end) throw new IOException("malformed part");
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher file = FILENAME.matcher(headers);
            if (file.find()) {
                form.fileName = file.group(1);
                form.fileData = content;
            } else if (name.find()) {
                form.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }
}
