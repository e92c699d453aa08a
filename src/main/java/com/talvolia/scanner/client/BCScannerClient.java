/*
 * Drives a barcode scanner over a serial port as one shared client. init wires in the shared
 * BCScannerCommands and BCScannerHandler, installs a ScannerExtendClient for framing and then
 * hands the port settings to the base class. Once the port is open, the handler is subscribed to
 * responses, and it is unsubscribed again on close. Each host request is built as a typed packet
 * and sent between a TrigerKey down and up call. Incoming packets are sorted by op code, parsed
 * into a typed response and passed to BCScannerCommands, which notifies the subscribed handlers.
 */
package com.talvolia.scanner.client;

import android.content.Context;

import jalleria.TrigerKey;

import com.talvolia.component.serialport.SerialPortV1Client;
import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.protocol.client.ServerDecoderAimSwitchRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderCapabilitesRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderDisableRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderIntoSleepModeRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderLedSwitchRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderRevisionRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderWorkingRequest;
import com.talvolia.scanner.protocol.client.ServerDisableAllBarcodeRequest;
import com.talvolia.scanner.protocol.client.ServerFactoryDefaultRequest;
import com.talvolia.scanner.protocol.client.ServerPresentationViewRequest;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesDoubleParamRequest;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesRequest;
import com.talvolia.scanner.protocol.server.ServeDecoderCapabilitesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderParamtesValuesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderRevisionResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralAbortResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralSuccessResponse;
import com.talvolia.scanner.util.LogUtil;

public final class BCScannerClient extends SerialPortV1Client {

	private static final String TAG = BCScannerClient.class.getSimpleName();
	protected static final int MSG_CLIENT_PARAM_REQUEST = 0;// param
	protected static final int MSG_CLIENT_SYS_INFO_REQUEST = 1;
	protected static final int MAG_CLIENT_EVENT_REPORT_REQUEST = 2;
	protected static final int MAG_CLIENT_REVIEW_RESULT_REQUEST = 3;
	protected static final int MAG_CLIENT_ORDER_SELECT_REQUEST = 4;
	protected static final int MAG_CLIENT_ORDER_COMPLETE_REQUEST = 5;
	
	private static BCScannerClient sClient = null;
	private Context mContext = null;
	private BCScannerCommands mCommands = null;
	private BCScannerHandler mHandler = null;
	
	public static BCScannerClient getInstance() {
		// Creates the client on first use; later calls return the same object, so init and every
		// request run against this one instance.
		if (sClient == null) {
			sClient = new BCScannerClient();
		}
		
		return sClient;
	}
	
	/**
	 * mCommands and mHandler must be set before the base client is set up, because onOpenDone and
	 * response handling use them. The extend client is handed to the base class before super.init
	 * receives the device path, baud rate and flags.
	 */
	public final void init(Context context, String devicePath, int baudrate, int flags) {
		this.mContext = context;
		mCommands = BCScannerCommands.getInstance();
		mHandler = BCScannerHandler.getInstance();
		
		super.initClient(new ScannerExtendClient(this.mContext));
		super.init(devicePath, baudrate, flags);
	}
	
	@Override
	public boolean canSend() {
		// Sending is allowed only while the port reports open; no other condition, such as a
		// pending request, is checked here.
		return isOpen();
	}
	
	@Override
	public void onOpenDone() {
		// The handler is subscribed to the five response ids only after the port has opened, not
		// during init.
		mHandler.registerNotify();
	}
	
	@Override
	public void onCloseDone() {
		// Unsubscribes through the Handler-keyed removal; a later open subscribes again through
		// onOpenDone.
		mHandler.unregisterNotify();
	}
	
	@Override
	public void onException(String action, Exception e) {
		// Exceptions are only logged; the action string is not part of the log line and nothing is
		// rethrown.
		LogUtil.e(TAG, "BCScannerClient", e.toString());
	}
	
	private void sendHostData(Object data) {
		// Each outgoing packet is bracketed by trigerDown before sendData and trigerUp after it,
		// in that order, on the shared TrigerKey instance.
		TrigerKey.getInstance().trigerDown();
		sendData(data);
		TrigerKey.getInstance().trigerUp();
	}
	
	@Override
	public void handlerReceiveData(Object data) {
		// The cast expects the Packet objects that ScannerExtendClient.resolveReceiveData returns;
		// an op code that matches none of the five ids falls to default and is dropped with no
		// notification.
		Packet pkt = (Packet) data;
		
		int cmd = pkt.getOpCode();
		switch(cmd) {
		case ServeDecoderCapabilitesResponse.PACKET_ID:
			handlerServerDecoderCapablilitesResponse(pkt);
			break;
		case ServerDecoderParamtesValuesResponse.PACKET_ID:
			handlerServerParamvaluesResponse(pkt);
			break;
		case ServerDecoderRevisionResponse.PACKET_ID:
			handlerServerRevisionResponse(pkt);
			break;
		case ServerGeneralSuccessResponse.PACKET_ID:
			handlerServerGeneralSuccessResponse(pkt);
			break;
		case ServerGeneralAbortResponse.PACKET_ID:
			handlerServerGeneralAbortResponse(pkt);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike the other four response handlers, this one does not call handlerResponseForRequest
	 * and only notifies subscribers.
	 */
	private void handlerServerParamvaluesResponse(Packet pkt) {
		ServerDecoderParamtesValuesResponse response = new ServerDecoderParamtesValuesResponse();
		// Every response type here follows the same two steps, initPacket with the received frame
		// and then initExpand, before it is passed on.
		response.initPacket(pkt);
		response.initExpand();
		
		// The id passed on is the response's op code, the same value BCScannerHandler subscribed
		// with and switches on as msg.what.
		mCommands.notifyServerGeneralResponseRequest(response.getOpCode(), response);
	}

	private void handlerServerGeneralSuccessResponse(Packet pkt) {
		ServerGeneralSuccessResponse response = new ServerGeneralSuccessResponse();
		response.initPacket(pkt);
		response.initExpand();
		
		handlerResponseForRequest(response);
		
		mCommands.notifyServerGeneralResponseRequest(response.getOpCode(), response);
	}
	
	private void handlerServerGeneralAbortResponse(Packet pkt) {
		ServerGeneralAbortResponse response = new ServerGeneralAbortResponse();
		response.initPacket(pkt);
		response.initExpand();
		
		handlerResponseForRequest(response);
		
		mCommands.notifyServerGeneralResponseRequest(response.getOpCode(), response);
	}
	
	private void handlerServerRevisionResponse(Packet pkt) {
		ServerDecoderRevisionResponse response = new ServerDecoderRevisionResponse();
		response.initPacket(pkt);
		response.initExpand();
		
		handlerResponseForRequest(response);
		
		mCommands.notifyServerGeneralResponseRequest(response.getOpCode(), response);
	}

	private void handlerServerDecoderCapablilitesResponse(Packet pkt) {
		ServeDecoderCapabilitesResponse response = new ServeDecoderCapabilitesResponse();
		response.initPacket(pkt);
		response.initExpand();
		
		handlerResponseForRequest(response);
		
		mCommands.notifyServerGeneralResponseRequest(response.getOpCode(), response);
	}
	/*
	 * host request
	 */
	public void handlerFactoryDefaultRequest() {
		// None of the request methods return a result; any reply comes back later through
		// handlerReceiveData.
		sendHostData(new ServerFactoryDefaultRequest());
	}
	
	public void handlerServerDecoderCapabilitesRequest() {
		sendHostData(new ServerDecoderCapabilitesRequest());
	}
	
	public void handlerServerLEDSwitchRequest(boolean switchValue) {
		// switchValue goes straight to the packet constructor, so that class decides how the flag
		// is encoded.
		sendHostData(new ServerDecoderLedSwitchRequest(switchValue));
	}
	
	public void handlerServerAimSwitchRequest(boolean switchValue) {
		sendHostData(new ServerDecoderAimSwitchRequest(switchValue));
	}
	
	public void handlerServerDecoderDisableRequest(boolean switchValue) {
		sendHostData(new ServerDecoderDisableRequest(switchValue));
	}
	
	public void handlerServerDecoderStartRequest(boolean switchValue) {
		sendHostData(new ServerDecoderWorkingRequest(switchValue));
	}
	
	public void handlerServerDecoderIntoSleepRequest() {
		sendHostData(new ServerDecoderIntoSleepModeRequest());
	}
	
	public void handlerServerPresentationViewRequest(int value) {
		ServerPresentationViewRequest request = new ServerPresentationViewRequest();		
		// The parameter here is a two-byte UINT16, while the value stays a single UINT8.
		request.setParameter(new UINT16("F161", 16));// change F161 to byte->0xf1h, 0x61h
		request.setValue(new UINT8(value));
		
		sendHostData(request);
	}
	
	/**
	 * to change trigger mode
	 * 
	 * @param value
	 */
	public void handlerServerTriggerModeRequest(int value) {
		ServerUsersPreferencesRequest request = new ServerUsersPreferencesRequest();
		// This is the same packet as handlerUsersPreferenceSettingRequest, with the parameter
		// fixed at 0x8a; value is wrapped as one UINT8.
		request.setParameter(new UINT8(0x8a));
		request.setValue(new UINT8(value));
		
		sendHostData(request);
	}

	/**
	 * 
	 * @param param parameter id
	 * @param valueId value under parameter
	 */
	public void handlerUsersPreferenceSettingRequest(int param, int valueId) {
		ServerUsersPreferencesRequest request = new ServerUsersPreferencesRequest();
		// Both param and valueId are wrapped as one-byte UINT8 fields; a parameter id wider than
		// one byte needs the double-param variant.
		request.setParameter(new UINT8(param));
		request.setValue(new UINT8(valueId));
		
		sendHostData(request);
	}
	
	public void handlerUsersPreferenceDoubleParamSettingRequest(int parameter, int valueId) {
		ServerUsersPreferencesDoubleParamRequest request = new ServerUsersPreferencesDoubleParamRequest();
		// Here the UINT16 is built from the int directly, not from a hex string parsed base 16 as
		// in the presentation request.
		request.setParameter(new UINT16(parameter));
		request.setValue(new UINT8(valueId));
		
		sendHostData(request);
	}

	public void handlerServerRevisionRequest() {
		sendHostData(new ServerDecoderRevisionRequest());
	}
	
	public void handlerServerDisableAllCodeRequest() {
		sendHostData(new ServerDisableAllBarcodeRequest());
	}
}
