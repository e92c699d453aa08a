/* Stand-in for the Star Micronics StarIO extension SDK: a plain stand-in that only lets the app's
 * code run. Builds the bytes of a print job (see StarIoExt for the stand-in's byte format). */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {

    enum CodePageType { UTF8 }

    enum InternationalType { Italy }

    enum AlignmentPosition { Left, Center, Right }

    enum CutPaperAction { FullCutWithFeed }

    enum SoundChannel { No1 }

    void beginDocument();

    void endDocument();

    void appendCodePage(CodePageType codePage);

    void appendInternational(InternationalType international);

    void appendCharacterSpace(int space);

    void appendLineFeed(int lines);

    void appendAlignment(AlignmentPosition position);

    void appendAlignment(byte[] data, AlignmentPosition position);

    void append(byte[] data);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendSound(SoundChannel channel);

    void appendCutPaper(CutPaperAction action);

    byte[] getCommands();
}
