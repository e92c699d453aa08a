/* Stand-in for the built-in printer service (woyou.aidlservice.jiuiv5): a plain stand-in that only
 * lets the app's code run. Nothing is printed: the paper's text is kept in PRINTED (text as given,
 * a line wrap as "\n", a bitmap as "[bitmap WxH]\n"; font size, alignment, raw ESC bytes and the
 * cut add nothing) and the customer display's text in LCD (two lines joined by "\n"), where a run
 * or a test reads them. Each call with a callback reports success to it. */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInWoyouService extends IWoyouService.Stub {

    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> LCD = Collections.synchronizedList(new ArrayList<String>());

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void printerInit(ICallback callback) throws RemoteException {
        done(callback);
    }

    /** "T1mini-80" on T-series models (which cut the paper), "V1s-58" otherwise. */
    @Override
    public String getPrinterModal() {
        return Build.MODEL != null && Build.MODEL.startsWith("T") ? "T1mini-80" : "V1s-58";
    }

    @Override
    public void setFontSize(float fontSize, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void printText(String text, ICallback callback) throws RemoteException {
        PRINTED.add(text);
        done(callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        PRINTED.add("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
        done(callback);
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void lineWrap(int lines, ICallback callback) throws RemoteException {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            s.append('\n');
        }
        PRINTED.add(s.toString());
        done(callback);
    }

    @Override
    public void cutPaper(ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void commitPrinterBuffer() {
    }

    @Override
    public void sendLCDString(String text, ICallback callback) throws RemoteException {
        LCD.add(text);
        done(callback);
    }

    @Override
    public void sendLCDDoubleString(String topText, String bottomText, ICallback callback) throws RemoteException {
        LCD.add(topText + "\n" + bottomText);
        done(callback);
    }
}
