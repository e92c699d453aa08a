/*
 * Builds and parses scanner frames laid out as a one-byte length, opcode, device id and status, an
 * optional beep byte and command id, a data area and a two-byte checksum. initPacket(int, String,
 * int, String) fills the fields of an outgoing frame and then computes its checksum;
 * getPacketHexString and getPacketBuffer serialise the fields in that same order.
 * initPacket(byte[], int) refills the fields from a received buffer and compares the received
 * checksum with one recomputed by calcCheckSum. Both directions rely on getCheckHexString, which
 * leaves out beep, commandId and data while their length is zero.
 */
package com.talvolia.scanner.protocol;

import com.talvolia.protocol.base.BasePacket;
import com.talvolia.protocol.datatype.Bytes;

public class Packet extends BasePacket implements PacketId {

    /**
     * Added to the data length in the length byte; a beep byte adds one more.
     */
    private static final byte DEFAULT_PACKET_LENGTH = (byte)4;
    private static final byte DEVICE_HOST_CONST = (byte)4;
    private static final byte DEVICE_DECODER_CONST = (byte)0;
    private static final byte DEFAULT_BEEP = (byte)0xFF;
    private static final byte DEFAULT_STATUS = (byte)0;

    private static final int SINGLE_LENGTH = 1;
    private static final int DOUBLE_LENGTH = 2;

    private static final int CHECK_LENGTH = DOUBLE_LENGTH;

    /**
     * 包长度字节表示uint_8,值为包数据区与校验字节之和，命令类型字段1字节，设备地址0x4表示上位机，0x0表示模组其他情况预留
     */
    private Bytes lenght;

    /**
     * 1bye的命令类型字段，用于标识不同的命令。
     */
    private Bytes opCode;

    /**
     * 设备id
     */
    private Bytes deviceId;

    /**
     * 状态字节，值为0时，表示命令解析正确
     */
    private Bytes status;

    /**
     * 蜂鸣设置
     * */
    private Bytes beep;

    private Bytes commandId;

    /**
     * 数据区
     */
    private Bytes data;

    /**
     * 校验和，表示从长度字段到数据区以字节累计，校验和的补数。
     * (2字节无符号数，高位字节在前，低位字节在后)
     */
    private Bytes checkSum;

    public Packet() {
        lenght = new Bytes(0);
        opCode = new Bytes(0);
        deviceId = new Bytes(0);
        status = new Bytes(0);
        beep = new Bytes(0);
        commandId = new Bytes(0);
        data = new Bytes(0);
        checkSum = new Bytes(0);
    }

    public Packet(int opCode, String serial, int clientId, String dataHexString) {
        this();
        initPacket(opCode, serial, clientId, dataHexString);
    }

    @Override
    public final void initPacket(BasePacket packet) {
        // Fields are assigned by reference, so both packets share the same Bytes objects; a
        // non-Packet argument throws ClassCastException.
        Packet source = (Packet) packet;
        lenght = source.lenght;
        opCode = source.opCode;
        deviceId = source.deviceId;
        status = source.status;
        beep = source.beep;
        commandId = source.commandId;
        data = source.data;
        checkSum = source.checkSum;
    }

    public void initPacket(int id, int start, String haxString) {
        Bytes data = new Bytes(haxString, 16);
        lenght = new Bytes(data.getLength() + DEFAULT_PACKET_LENGTH, SINGLE_LENGTH);
    }

    /**
     * The length is the data length plus 4, plus 1 for the beep byte that only SERVER_HOST_REQUEST
     * (0xC6) frames carry. For example, opcode 0xC6 with data "01" gives 1 + 4 + 1 = 6. A null or
     * empty hex string leaves the current data in place. The checksum is computed last, so it
     * covers every field set above.
     */
    @Override
    public void initPacket(int opCode, String serial, int clientId, String dataHexString) {
        Bytes code = new Bytes(opCode, SINGLE_LENGTH);
        Bytes _data = data;
        if(dataHexString != null && !dataHexString.equals("")) {
            _data = new Bytes(dataHexString, 16);
        }

        if(code.getIntData() == SERVER_HOST_REQUEST) {
            lenght = new Bytes(_data.getLength() + DEFAULT_PACKET_LENGTH + SINGLE_LENGTH, SINGLE_LENGTH);
        } else {
            lenght = new Bytes(_data.getLength() + DEFAULT_PACKET_LENGTH, SINGLE_LENGTH);
        }
        this.opCode = new Bytes(code);
        this.deviceId = new Bytes(DEVICE_HOST_CONST, SINGLE_LENGTH);
        this.status = new Bytes(DEFAULT_STATUS, SINGLE_LENGTH);
        if(code.getIntData() == SERVER_HOST_REQUEST) {
            this.beep = new Bytes(DEFAULT_BEEP, SINGLE_LENGTH);
        }
        data = _data;
        checkSum = calcCheckSum();
    }

    @Override
    public String obtainDataHexString() {
        return "";
    }

    @Override
    public int obtainPacketId() {
        return 0;
    }

    @Override
    public int obtainResponseId() {
        return 0;
    }

    @Override
    public int obtainInvalidPacketId() {
        return 0;
    }

    @Override
    public int initExpand() {
        return 2;
    }

    /**
     * Result codes: PACKET_OK means the frame is valid, PACKET_ERROR means a bad device id or a
     * checksum mismatch, and PACKET_WAIT means the length byte is unusable. position is where
     * parsing stopped.
     */
    @Override
    public final InitResult initPacket(byte[] buf, int start) {
        InitResult result = new InitResult();

        lenght = new Bytes(buf, start, SINGLE_LENGTH);
        // The length plus the two checksum bytes is compared with the whole buffer size, not with
        // the bytes left after start. A frame that does not fit gives PACKET_WAIT, with position
        // one byte before start.
        if(lenght.getIntData() + CHECK_LENGTH > buf.length) {
            result.result = PACKET_WAIT;
            result.position = start - SINGLE_LENGTH;
            return result;
        }

        // A zero length is not accepted as a frame: the next byte is read into lenght, but the
        // result is still PACKET_WAIT at start - 1.
        if(lenght.getIntData() == 0) {
            lenght = new Bytes(buf, start + SINGLE_LENGTH, SINGLE_LENGTH);
            result.result = PACKET_WAIT;
            result.position = start - SINGLE_LENGTH;
            return result;
        }

        start += lenght.getLength();
        opCode = new Bytes(buf, start, SINGLE_LENGTH);
        start += opCode.getLength();
        deviceId = new Bytes(buf, start, SINGLE_LENGTH);
        // Only 4 (host) and 0 (decoder) pass; any other id gives PACKET_ERROR, with position on
        // the opcode byte.
        if(deviceId.getIntData() != DEVICE_HOST_CONST && deviceId.getIntData() != DEVICE_DECODER_CONST) {
            result.result = PACKET_ERROR;
            result.position = start - SINGLE_LENGTH;
            return result;
        }
        start += deviceId.getLength();
        status = new Bytes(buf, start, SINGLE_LENGTH);
        start += status.getLength();
        // A success reply reads its checksum from the last two bytes of buf. beep, commandId and
        // data are not read here, so calcCheckSum includes whatever they held before this call.
        // For example, with those fields empty and start 0, buf 04 D0 00 00 FF 2C sums to 0x04 +
        // 0xD0 = 0xD4, and 0x10000 - 0xD4 = 0xFF2C, which gives PACKET_OK at position 6.
        if(opCode.getIntData() == SERVER_SUCESS_RESPONSE) {
            checkSum = new Bytes(buf, buf.length - CHECK_LENGTH, CHECK_LENGTH);
            start += checkSum.getLength();
            if(checkSum.getIntData() != calcCheckSum().getIntData()) {
                result.result = PACKET_ERROR;
            } else {
                result.result = PACKET_OK;
            }
            result.position = start;
            return result;
        }

        beep = new Bytes(buf, start, SINGLE_LENGTH);
        // Any byte other than 0xFF here is not a beep. beep is replaced before start advances, so
        // start moves only by the replacement's length, and data then runs up to the two checksum
        // bytes at the end of buf.
        if(beep.getByteData() != DEFAULT_BEEP) {
            beep = new Bytes(0);
            start += beep.getLength();
            data = new Bytes(buf, start, buf.length - start - CHECK_LENGTH);
            start += data.getLength();
            checkSum = new Bytes(buf, buf.length - CHECK_LENGTH, CHECK_LENGTH);
            start += checkSum.getLength();
            if(checkSum.getIntData() != calcCheckSum().getIntData()) {
                result.result = PACKET_ERROR;
            } else {
                result.result = PACKET_OK;
            }
            result.position = start;
            return result;
        }

        // With a beep byte the frame holds exactly one command id byte and one data byte, and the
        // checksum is read right after them, not from the end of buf.
        start += beep.getLength();
        commandId = new Bytes(buf, start, SINGLE_LENGTH);
        start += commandId.getLength();
        data = new Bytes(buf, start, SINGLE_LENGTH);
        start += data.getLength();
        checkSum = new Bytes(buf, start, CHECK_LENGTH);
        start += checkSum.getLength();
        if(checkSum.getIntData() != calcCheckSum().getIntData()) {
            result.result = PACKET_ERROR;
        } else {
            result.result = PACKET_OK;
        }
        result.position = start;
        return result;
    }

    @Override
    public String getPacketHexString() {
        // Appends the stored checksum instead of recomputing it, so the result reflects the last
        // initPacket call.
        String data = "";
        data += getCheckHexString();
        data += checkSum.getHexStringData();
        return data;
    }

    @Override
    public byte[] getPacketBuffer() {
        return new Bytes(getPacketHexString(), 16).getByteArrayData();
    }

    @Override
    public byte[] encode(byte[] encodeData) {
        return encodeData;
    }

    @Override
    public byte[] decode(byte[] encodeData) {
        return encodeData;
    }

    @Override
    public String getClientId() {
        return null;
    }

    /**
     * Only the beep branch of the parser reads commandId from a frame; otherwise it keeps its
     * earlier value.
     */
    @Override
    public int getCommandId() {
        return commandId.getIntData();
    }

    @Override
    public int getCommandSerial() {
        return 0;
    }

    @Override
    public String getDataHexString() {
        return data.getHexStringData();
    }

    @Override
    public byte[] getDataBuffer() {
        return data.getByteArrayData();
    }

    public int getOpCode() {
        return opCode.getIntData();
    }

    /**
     * 补码校验
     *
     * @param data 以空格分隔的16进制字符串
     */
    public final String getComplementSumCheck1(String data) {
        // The same sum as getComplementSumCheck, but over space-separated tokens, so a token need
        // not have two digits.
        String[] hexs = data.split(" ");
        int sum = 0;
        for (int i = 0; i < hexs.length; i++) {
            sum += Integer.parseInt(hexs[i], 16);
        }

        sum &= 0xFFFF;
        String check = Integer.toHexString(0x10000 - sum);
        return check;
    }

    /**
     * 补码校验
     *
     * @param hexString 16进制字符串表示
     */
    public final String getComplementSumCheck(String hexString) {
        // Adds each two-digit hex byte, keeps the low 16 bits and subtracts the result from
        // 0x10000. For example, 04 C6 04 00 FF sums to 461 (0x1CD) and gives fe33. toHexString
        // drops leading zeros, so a masked sum of 0 gives 10000. An odd-length string makes the
        // last substring run past the end and throw StringIndexOutOfBoundsException.
        int sum = 0;
        for (int i = 0; i < hexString.length(); i += 2) {
            sum += Integer.parseInt(hexString.substring(i, i + 2), 16);
        }

        sum &= 0xFFFF;
        String check = Integer.toHexString(0x10000 - sum);
        return check;
    }

    private Bytes calcCheckSum() {
        String data = getCheckHexString();
        return new Bytes(getComplementSumCheck(data), 16);
    }

    /**
     * The field order here is the wire order, which the parser's reading order and
     * getPacketHexString follow as well.
     */
    private String getCheckHexString() {
        String data = "";
        data += lenght.getHexStringData();
        data += opCode.getHexStringData();
        data += deviceId.getHexStringData();
        data += status.getHexStringData();
        if(beep.getLength() > 0) {
            data += beep.getHexStringData();
        }
        if(commandId.getLength() > 0) {
            data += commandId.getHexStringData();
        }
        if(this.data.getLength() > 0) {
            data += this.data.getHexStringData();
        }
        return data;
    }
}
