/* Stand-in for the Star Micronics StarIO extension SDK: a plain stand-in that only lets the app's
 * code run. Its command builder makes plain text instead of printer commands, so that what was
 * printed can be read back (StarIOPort.PRINTED_JOBS): text as given, a line feed as "\n", a bitmap
 * as "[bitmap WxH]\n"; code page, alignment, sound, cut and the document marks add nothing. */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public final class StarIoExt {

    public enum Emulation { EscPosMobile }

    private StarIoExt() {
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new TextBuilder();
    }

    private static final class TextBuilder implements ICommandBuilder {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override public void beginDocument() { }

        @Override public void endDocument() { }

        @Override public void appendCodePage(CodePageType codePage) { }

        @Override public void appendInternational(InternationalType international) { }

        @Override public void appendCharacterSpace(int space) { }

        @Override
        public void appendLineFeed(int lines) {
            for (int i = 0; i < lines; i++) {
                out.write('\n');
            }
        }

        @Override public void appendAlignment(AlignmentPosition position) { }

        @Override
        public void appendAlignment(byte[] data, AlignmentPosition position) {
            append(data);
        }

        @Override
        public void append(byte[] data) {
            out.write(data, 0, data.length);
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            append(("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n").getBytes(Charset.forName("UTF-8")));
        }

        @Override public void appendSound(SoundChannel channel) { }

        @Override public void appendCutPaper(CutPaperAction action) { }

        @Override
        public byte[] getCommands() {
            return out.toByteArray();
        }
    }
}
