/*
 * Callback that hands the ParkingTreeNode of a tapped device to its listener.
 */
package com.bririno.janus.monitoring;

import com.bririno.janus.model.ParkingTreeNode;

interface DeviceTapListener {
    void onTapListener(ParkingTreeNode deviceInfo);
}
