/*
 * Builds a Star printer job on one shared ESC/POS Mobile command builder and sends it in a
 * SendTask. Callers run initPrinter, add content with commit and nextLine, then call endPrinting.
 * When the send reports back, onCommandSent swaps in a fresh builder so the next job starts empty.
 */
package com.jalvovan.star.handler

import android.content.Context
import android.graphics.Bitmap
import com.jalvovan.CheckPrinterInterface
import com.jalvovan.SendPrinterInterface
import com.jalvovan.star.tasks.SendStarPrinterInterface
import com.jalvovan.star.tasks.SendTask
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt

class StarHandler(private val context: Context,
                  private val listener: SendPrinterInterface)
    : SendStarPrinterInterface {
    /**
     * Holds every command appended since the last reset in onCommandSent.
     */
    private var builder =
            StarIoExt.createCommandBuilder(StarIoExt.Emulation.EscPosMobile)

    fun initPrinter() {
        // Opens the document and sets UTF-8, the Italy character set and zero spacing before any
        // content, then tells the listener it is ready.
        builder.beginDocument()
        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8)
        builder.appendInternational(ICommandBuilder.InternationalType.Italy)
        builder.appendCharacterSpace(0)

        listener.onServiceConnected()
    }

    private fun getBuilderCommands(): ByteArray {
        // Calling this twice before a reset would append a second cut.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.FullCutWithFeed)
        builder.endDocument()
        return builder.commands
    }

    fun endPrinting() {
        SendTask(context, this).execute(getBuilderCommands())
    }

    // Probes the printer by sending a beep command and reports the result
    fun checkPrinterStatus(listener: CheckPrinterInterface) {
        // The sound goes onto a separate builder, so pending lines stay on the shared builder,
        // and this callback does not reset it.
        SendTask(context, object : SendStarPrinterInterface {
            override fun onCommandSent(message: String) {
                listener.onPrinterStatus(message)
            }
        }).execute(
                StarIoExt.createCommandBuilder(StarIoExt.Emulation.EscPosMobile).apply {
                    beginDocument()
                    appendSound(ICommandBuilder.SoundChannel.No1)
                    endDocument()
                }.commands
        )

    }

    override fun onCommandSent(message: String) {
        // A fresh builder keeps the sent job from being resent with the next one.
        builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.EscPosMobile)
        listener.onCommandSent(message)
    }

    fun nextLine() {
        builder?.appendLineFeed(1)
    }

    fun commit(text: String, alignment: Int = 0) {
        builder.appendAlignment(
                text.toByteArray(),
                getAlignment(alignment))
    }

    private fun getAlignment(alignment: Int): ICommandBuilder.AlignmentPosition {
        // Maps 0, 1 and 2 to left, center and right. Any other value, such as 5, prints left.
        return when (alignment) {
            0 -> ICommandBuilder.AlignmentPosition.Left
            1 -> ICommandBuilder.AlignmentPosition.Center
            2 -> ICommandBuilder.AlignmentPosition.Right
            else -> ICommandBuilder.AlignmentPosition.Left
        }
    }

    fun commit(bitmap: Bitmap) {
        builder.appendBitmap(bitmap, false)
    }

}
