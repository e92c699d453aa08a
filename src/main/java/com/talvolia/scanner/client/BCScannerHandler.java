/*
 * Receives scanner response notifications as Android messages and turns them into dispatcher
 * calls. It is one shared Handler: registerNotify subscribes it to BCScannerCommands under five
 * response ids, and handleMessage switches on msg.what, with an AsyncResult attached. Success and
 * abort map to a true or false user-setting result, and a revision response is re-parsed so that
 * its version can be dispatched.
 */
package com.talvolia.scanner.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.protocol.server.ServeDecoderCapabilitesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderParamtesValuesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderRevisionResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralAbortResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralSuccessResponse;

public class BCScannerHandler extends Handler {
	@SuppressWarnings("unused")
	private static final String TAG = BCScannerHandler.class.getSimpleName();
	
	private Context mContext = null;
	
	private static BCScannerHandler sHandler = null;
	
	public static BCScannerHandler getInstance() {
		if (sHandler == null) {
			// The default Handler constructor binds to the Looper of whichever thread first calls
			// getInstance, BCScannerClient.init being one such caller; on a thread without a
			// Looper, construction fails.
			sHandler = new BCScannerHandler();
		}
		return sHandler;
	}
	
	public void init(Context context) {
		mContext = context;
	}
	
	public void registerNotify() {
		// Each registration reuses this Handler and sets what to the packet id, so handleMessage
		// can tell the five responses apart by msg.what.
		BCScannerCommands.getInstance().registerForServerGeneralResponse(this, 
				ServerDecoderParamtesValuesResponse.PACKET_ID, null);
		
		BCScannerCommands.getInstance().registerForServerGeneralResponse(this, 
				ServerGeneralSuccessResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(this, 
				ServerGeneralAbortResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(this, 
				ServerDecoderRevisionResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(this, 
				ServeDecoderCapabilitesResponse.PACKET_ID, null);
	}
	
	public void unregisterNotify() {
		// Removal is keyed by this Handler, the one value shared by all five registrations.
		BCScannerCommands.getInstance().unregisterForServerGeneralResponse(this);
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		// The cast runs before the switch, but ar is read only in the capabilities,
		// parameter-values and revision cases.
		AsyncResult ar = (AsyncResult) msg.obj;
		
		switch (msg.what) {
		case ServerGeneralSuccessResponse.PACKET_ID:
			BCScannerDispatcher.getInstance().dispatchServerUserSettingResultHandler(true);
			break;
		case ServerGeneralAbortResponse.PACKET_ID:
			BCScannerDispatcher.getInstance().dispatchServerUserSettingResultHandler(false);
			break;
		case ServeDecoderCapabilitesResponse.PACKET_ID:
			handlerServerDecoderCapablitesReport(ar.result);
			break;
		case ServerDecoderParamtesValuesResponse.PACKET_ID:
			handlerServerParametesValues(ar.result);
			break;
		case ServerDecoderRevisionResponse.PACKET_ID:
			handlerServerRevisionReport(ar.result);
			break;
		default:
			// Any what outside the five registered ids throws, so no other codes may be posted to
			// this Handler.
			throw new RuntimeException("unexpected event not handled");
		}
	}
	
	private void handlerServerParametesValues(Object obj) {
		ServerDecoderParamtesValuesResponse response = new ServerDecoderParamtesValuesResponse();
		response.initPacket((Packet) obj);
		response.initExpand();
	}

	private void handlerServerRevisionReport(Object obj) {
		ServerDecoderRevisionResponse response = new ServerDecoderRevisionResponse();
		response.initPacket((Packet) obj);
		response.initExpand();
		
		// The revision is rebuilt from ar.result, which must be a Packet, and only its version is
		// passed on.
		BCScannerDispatcher.getInstance().dispatchServerReportVersionHandler(response.getVersion());
	}

	private void handlerServerDecoderCapablitesReport(Object obj) {
		ServeDecoderCapabilitesResponse response = new ServeDecoderCapabilitesResponse();
		response.initPacket((Packet) obj);
		response.initExpand();
	}
}
