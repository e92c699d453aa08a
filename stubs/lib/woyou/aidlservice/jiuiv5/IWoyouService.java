/* Stand-in for the built-in printer service's AIDL (woyou.aidlservice.jiuiv5): a plain stand-in
 * that only lets the app's code run. Stub.asInterface gives the binder's own local service if it
 * has one, otherwise the stand-in printer StandInWoyouService, which keeps what is printed. */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void printerInit(ICallback callback) throws RemoteException;

    String getPrinterModal() throws RemoteException;

    void setFontSize(float fontSize, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void lineWrap(int lines, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    void commitPrinterBuffer() throws RemoteException;

    void sendLCDString(String text, ICallback callback) throws RemoteException;

    void sendLCDDoubleString(String topText, String bottomText, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return new StandInWoyouService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
