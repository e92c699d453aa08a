/*
 * Bean holding one vehicle image as Base64 text. CarImageType tags it as either a license-plate
 * image or a whole-car image, and a separate flag travels with it. Plain getters and setters do no
 * validation.
 */
package com.bririno.janus.model;

public class ActualImage {

    public enum CarImageType {
        LICENSE_PLATE,
        WHOLE_CAR
    }

    /**
     * Kept as Base64 text; nothing in this class decodes it or checks the encoding.
     */
    private String base64String;
    private CarImageType carImageType;
    /**
     * A primitive boolean, so it reads false until setHasActualImageManagement is called.
     */
    private boolean hasActualImageManagement;

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public CarImageType getCarImageType() {
        return carImageType;
    }

    public void setCarImageType(CarImageType carImageType) {
        this.carImageType = carImageType;
    }

    public boolean isHasActualImageManagement() {
        return hasActualImageManagement;
    }

    public void setHasActualImageManagement(boolean hasActualImageManagement) {
        this.hasActualImageManagement = hasActualImageManagement;
    }
}
