/*
 * Holds one plate reading: the plate text, extra info, whether the read succeeded, and an event
 * type. PlateReadEvent sorts events by this event type.
 */
package com.bririno.janus.model;

public class StatusPlateRead {

    String plate;
    String additionaInfo;
    boolean isReadSuccess;
    MsEventType msEventType;

    public StatusPlateRead() {
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getAdditionaInfo() {
        return additionaInfo;
    }

    public void setAdditionaInfo(String additionaInfo) {
        this.additionaInfo = additionaInfo;
    }

    public boolean isReadSuccess() {
        return isReadSuccess;
    }

    public void setReadSuccess(boolean readSuccess) {
        isReadSuccess = readSuccess;
    }

    public MsEventType getMsEventType() {
        return msEventType;
    }

    /**
     * Converts through MsEventType.valueOf. If it rejects the text, it throws and the old type
     * stays.
     */
    public void setMsEventType(String msEventType) {
        this.msEventType = MsEventType.valueOf(msEventType);
    }
}
