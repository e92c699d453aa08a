/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * Pdf: writes the report PDFs the stand-in hands out - a plain PDF 1.4 file with one A4 page of
 * Helvetica text - built from the request (template, parameters) and the data set; no canned
 * files; it commands no devices.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
    private Pdf() { }

    /** One page: a title in 18 pt, then each line in 11 pt (long lines are cut, extra lines dropped). */
    static byte[] page(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n56 780 Td\n(").append(esc(title)).append(") Tj\n/F1 11 Tf\n0 -30 Td\n");
        int n = 0;
        for (String l : lines) {
            if (++n > 60) break;
            text.append('(').append(esc(l.length() > 95 ? l.substring(0, 95) : l)).append(") Tj\n0 -15 Td\n");
        }
        text.append("ET\n");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);

        List<byte[]> objs = new ArrayList<>();
        objs.add(b("<< /Type /Catalog /Pages 2 0 R >>"));
        objs.add(b("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"));
        objs.add(b("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>"));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.writeBytes(b("<< /Length " + content.length + " >>\nstream\n"));
        stream.writeBytes(content);
        stream.writeBytes(b("endstream"));
        objs.add(stream.toByteArray());
        objs.add(b("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        objs.add(b("<< /Producer (Janus stand-in server) /Title (" + esc(title) + ") >>"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(b("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"));
        long[] offsets = new long[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.size();
            out.writeBytes(b((i + 1) + " 0 obj\n"));
            out.writeBytes(objs.get(i));
            out.writeBytes(b("\nendobj\n"));
        }
        long xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (long o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info ").append(objs.size()).append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(b(x.toString()));
        return out.toByteArray();
    }

    private static byte[] b(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

    /** Escapes a string for a PDF literal; characters outside Latin-1 become '?'. */
    private static String esc(String s) {
        StringBuilder r = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') r.append('\\').append(c);
            else if (c == '\n' || c == '\r' || c == '\t') r.append(' ');
            else if (c < 32 || c > 255) r.append('?');
            else if (c > 126) r.append(String.format("\\%03o", (int) c));
            else r.append(c);
        }
        return r.toString();
    }
}
