/*
 * Models one node of a parking hierarchy held as a father/children tree. A node either stands for
 * a virtual parking area, or wraps a Device or SubDevice, and it carries that node's alarm
 * messages, counters, video streams, images and management-system properties. Nodes are built from
 * a Device, SubDevice or VirtualParkingNode by copying identity and status flags, and updateNode
 * later pushes fresh values onto an existing node and its Device. Most lookups either recurse
 * through getChildren() from a given root into a caller-supplied list, or scan a flat node list
 * with findNodeById. findNodeById identifies a node by the (nodeId, deviceId, subdeviceId) ids of
 * itself, its father and its grandfather. Alarm counts grow as addMessage meets new message ids
 * and are summed over subtrees by count, while the static currency helpers parse a JSON
 * "currencies" property into a java.util.Currency.
 */
package com.bririno.janus.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.content.MenuActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * A node's kind follows from which of device and subDevice is set: with neither set it is a
 * virtual parking node (isNode() is true), and most walks below branch on that test or on
 * getDevice() alone.
 */
public class ParkingTreeNode extends VirtualParkingNode implements Serializable, Parcelable {
    public int currentCounter = 0;
    /**
     * Constructors start this empty and never link a node into its father's list, so whoever
     * builds the tree must both add the child here and set its father for upward walks to see it.
     */
    private List<ParkingTreeNode> children;
    private List<Message> messages;
    /**
     * Back link used by every upward walk; null marks a root. findNodeById, isNodeMessage and
     * isEquals also read it to check which parking node owns a device, and which device and
     * grandparent own a subdevice.
     */
    private ParkingTreeNode father;
    /**
     * Raised by addMessage once for each new message id and lowered by decrementAlarms. It is not
     * tied to messages.size(), so replacing the list through setMessages leaves it unchanged.
     */
    private int alarms = 0;
    protected Device device;
    protected SubDevice subDevice;
    /**
     * Upserted by addCounter and searched by searchCounter, which picks the newest entry of a
     * given type.
     */
    private List<Counter> counters;
    private List<VideoStream> videos;
    private List<ActualImage> images;
    /**
     * Final, so the same list object lives as long as the node: setUpdatableCounters refills it
     * rather than swapping it, and addCounter only overwrites entries already present here.
     */
    private final List<Counter> updatableCounters;
    /**
     * Read by hasProperty, getProperty and getCurrency(MenuActivity); setMsProperty and
     * setMsProperties store a caller's list here by reference.
     */
    private List<ManagementSystemProperty> msProperties;

    /**
     * Every list starts empty, so the add methods and tree walks never meet a null list on a node
     * built this way.
     */
    public ParkingTreeNode() {
        super();
        this.children = new ArrayList<ParkingTreeNode>();
        this.messages = new ArrayList<Message>();
        this.counters = new ArrayList<Counter>();
        this.videos = new ArrayList<VideoStream>();
        this.images = new ArrayList<ActualImage>();
        this.updatableCounters = new ArrayList<>();
        this.msProperties = new ArrayList<>();
    }

    /**
     * Copies id, name, identifier and all status flags from the device and keeps the device
     * itself. father stays null and subDevice unset, so isNode() is false and getDevice()
     * identifies the node as a device node.
     */
    public ParkingTreeNode(Device device) {
        super();
        this.children = new ArrayList<ParkingTreeNode>();
        this.messages = new ArrayList<Message>();
        this.counters = new ArrayList<Counter>();
        this.videos = new ArrayList<VideoStream>();
        this.images = new ArrayList<ActualImage>();
        this.id = device.id;
        this.name = device.name;
        this.identifier = device.identifier;
        this.setHasCounters(device.getHasCounters());
        this.setHasRealTimeStatus(device.getHasRealTimeStatus());
        this.setExtendedLostTicketEnabled(device.getExtendedLostTicketEnabled());
        this.setHasAnpr(device.getHasAnpr());
        this.managementSystemId = device.managementSystemId;
        this.description = device.description;
        this.qualifier = device.qualifier;
        this.shortName = device.shortName;
        this.setAntiPassbackChanged(device.getAntiPassbackChanged());
        this.setBarrierPermanentlyUp(device.getBarrierPermanentlyUp());
        this.setClosedBecauseOfFire(device.getClosedBecauseOfFire());
        this.setGraceTimeChanged(device.getGraceTimeChanged());
        this.setGraceTimeEnabled(device.getGraceTimeEnabled());
        this.setOpened(device.getOpened());
        this.setOverCapacity(device.getOverCapacity());
        this.setParkingForcedFull(device.getParkingForcedFull());
        this.setParkingFull(device.getParkingFull());
        this.setSeasonalCardsBlocked(device.getSeasonalCardsBlocked());
        this.setStationDisabled(device.getStationDisabled());
        this.setTicketsBlocked(device.getTicketsBlocked());
        this.setStationOffline(device.getStationOffline());
        this.setDoorOpened(device.getDoorOpened());
        this.setInMantenance(device.getInMantenance());
        this.updatableCounters = new ArrayList<>();
        this.msProperties = new ArrayList<>();
        this.device = device;
    }

    /**
     * Copies only id, name and identifier; the status flags keep whatever the VirtualParkingNode
     * constructor gives them. No Device is set, so checks based on getDevice() treat this node as
     * non-device, even though isNode() is false.
     */
    public ParkingTreeNode(SubDevice subDevice) {
        super();
        this.children = new ArrayList<ParkingTreeNode>();
        this.messages = new ArrayList<Message>();
        this.counters = new ArrayList<Counter>();
        this.videos = new ArrayList<VideoStream>();
        this.images = new ArrayList<ActualImage>();
        this.id = subDevice.id;
        this.name = subDevice.name;
        this.identifier = subDevice.identifier;
        this.updatableCounters = new ArrayList<>();
        this.msProperties = new ArrayList<>();
        this.subDevice = subDevice;
    }

    /**
     * Same as the Device constructor plus the father link; the father's children list is not
     * touched.
     */
    public ParkingTreeNode(Device device, ParkingTreeNode father) {
        this(device);
        this.father = father;
    }

    /**
     * Builds a virtual parking node from a plain VirtualParkingNode. devices and actionIdentifiers
     * are assigned rather than rebuilt, so both objects point at the same instances, and with
     * device and subDevice left null isNode() is true.
     */
    public ParkingTreeNode(VirtualParkingNode cloneableNode) {
        super();
        this.children = new ArrayList<ParkingTreeNode>();
        this.messages = new ArrayList<Message>();
        this.counters = new ArrayList<Counter>();
        this.videos = new ArrayList<VideoStream>();
        this.images = new ArrayList<ActualImage>();
        this.id = cloneableNode.id;
        this.actionIdentifiers = cloneableNode.actionIdentifiers;
        this.devices = cloneableNode.devices;
        this.identifier = cloneableNode.identifier;
        this.setHasCounters(cloneableNode.getHasCounters());
        this.setHasRealTimeStatus(cloneableNode.getHasRealTimeStatus());
        this.managementSystemId = cloneableNode.managementSystemId;
        this.name = cloneableNode.name;
        this.path = cloneableNode.path;
        this.qualifier = cloneableNode.qualifier;
        this.latitude = cloneableNode.latitude;
        this.longitude = cloneableNode.longitude;
        this.address = cloneableNode.address;
        this.isHasAnpr = cloneableNode.isHasAnpr;
        this.type = cloneableNode.type;
        this.setDeviceGroup(cloneableNode.getDeviceGroup());
        this.shortName = cloneableNode.shortName;
        this.description = cloneableNode.description;
        this.status = cloneableNode.status;
        this.setExtendedLostTicketEnabled(cloneableNode.getExtendedLostTicketEnabled());
        this.setAntiPassbackChanged(cloneableNode.getAntiPassbackChanged());
        this.setBarrierPermanentlyUp(cloneableNode.getBarrierPermanentlyUp());
        this.setClosedBecauseOfFire(cloneableNode.getClosedBecauseOfFire());
        this.setGraceTimeChanged(cloneableNode.getGraceTimeChanged());
        this.setGraceTimeEnabled(cloneableNode.getGraceTimeEnabled());
        this.setOpened(cloneableNode.getOpened());
        this.setOverCapacity(cloneableNode.getOverCapacity());
        this.setParkingForcedFull(cloneableNode.getParkingForcedFull());
        this.setParkingFull(cloneableNode.getParkingFull());
        this.setSeasonalCardsBlocked(cloneableNode.getSeasonalCardsBlocked());
        this.setStationDisabled(cloneableNode.getStationDisabled());
        this.setTicketsBlocked(cloneableNode.getTicketsBlocked());
        this.setStationOffline(cloneableNode.getStationOffline());
        this.setDoorOpened(cloneableNode.getDoorOpened());
        this.setInMantenance(cloneableNode.getInMantenance());
        this.updatableCounters = new ArrayList<>();
        this.msProperties = new ArrayList<>();
    }

    /**
     * For a virtual parking node, returns a plain VirtualParkingNode with the fields copied. For a
     * device or subdevice node, returns a new ParkingTreeNode around the same Device or SubDevice,
     * which starts with no father, children, messages or counters.
     */
    @Override
    public VirtualParkingNode clone() {
        VirtualParkingNode virtualParkingNode = null;
        if (this.isNode()) {
            virtualParkingNode = new VirtualParkingNode();
            virtualParkingNode.id = this.id;
            virtualParkingNode.actionIdentifiers = this.actionIdentifiers;
            // A new list, so adding or removing devices on the copy leaves this node's list alone
            // while the Device objects stay shared; this.devices must be non-null, as addAll
            // throws NullPointerException on a null collection.
            virtualParkingNode.devices = new LinkedList<Device>();
            virtualParkingNode.devices.addAll(this.devices);
            virtualParkingNode.identifier = this.identifier;
            virtualParkingNode.setHasCounters(this.getHasCounters());
            virtualParkingNode.setHasRealTimeStatus(this.getHasRealTimeStatus());
            virtualParkingNode.managementSystemId = this.managementSystemId;
            virtualParkingNode.name = this.name;
            virtualParkingNode.path = this.path;
            virtualParkingNode.qualifier = this.qualifier;
            virtualParkingNode.latitude = this.latitude;
            virtualParkingNode.longitude = this.longitude;
            virtualParkingNode.address = this.address;
            virtualParkingNode.type = this.type;
            virtualParkingNode.setDeviceGroup(this.getDeviceGroup());
            virtualParkingNode.shortName = this.shortName;
            virtualParkingNode.description = this.description;
            virtualParkingNode.status = this.status;
            virtualParkingNode.isHasAnpr = this.isHasAnpr;
            virtualParkingNode.setExtendedLostTicketEnabled(this.getExtendedLostTicketEnabled());
            virtualParkingNode.setAntiPassbackChanged(this.getAntiPassbackChanged());
            virtualParkingNode.setBarrierPermanentlyUp(this.getBarrierPermanentlyUp());
            virtualParkingNode.setClosedBecauseOfFire(this.getClosedBecauseOfFire());
            virtualParkingNode.setGraceTimeChanged(this.getGraceTimeChanged());
            virtualParkingNode.setGraceTimeEnabled(this.getGraceTimeEnabled());
            virtualParkingNode.setOpened(this.getOpened());
            virtualParkingNode.setOverCapacity(this.getOverCapacity());
            virtualParkingNode.setParkingForcedFull(this.getParkingForcedFull());
            virtualParkingNode.setParkingFull(this.getParkingFull());
            virtualParkingNode.setSeasonalCardsBlocked(this.getSeasonalCardsBlocked());
            virtualParkingNode.setStationDisabled(this.getStationDisabled());
            virtualParkingNode.setTicketsBlocked(this.getTicketsBlocked());
            virtualParkingNode.setStationOffline(this.getStationOffline());
            virtualParkingNode.setDoorOpened(this.getDoorOpened());
            virtualParkingNode.setInMantenance(this.getInMantenance());
        } else {
            // The Device branch wins when both are set. The returned node takes its id, name and
            // flags from the wrapped object through its constructor, not from this node's own
            // fields.
            if (this.device != null) {
                return new ParkingTreeNode(this.device);
            } else {
               return new ParkingTreeNode(this.subDevice);
            }
        }
        return virtualParkingNode;
    }

    /**
     * Overwrites this node's identity, location, type and flags with those of the given node,
     * taking its devices list by reference. father, children, messages, alarms, counters, videos,
     * images and the wrapped device/subDevice references are left as they are, so the node keeps
     * its place in the tree.
     */
    public void updateNode(ParkingTreeNode virtualParkingNode) {
        this.id = virtualParkingNode.id;
        this.actionIdentifiers = virtualParkingNode.actionIdentifiers;
        this.devices = virtualParkingNode.devices;
        this.identifier = virtualParkingNode.identifier;
        this.setHasCounters(virtualParkingNode.getHasCounters());
        this.setHasRealTimeStatus(virtualParkingNode.getHasRealTimeStatus());
        this.managementSystemId = virtualParkingNode.managementSystemId;
        this.name = virtualParkingNode.name;
        this.path = virtualParkingNode.path;
        this.qualifier = virtualParkingNode.qualifier;
        this.latitude = virtualParkingNode.latitude;
        this.longitude = virtualParkingNode.longitude;
        this.address = virtualParkingNode.address;
        this.type = virtualParkingNode.type;
        this.setDeviceGroup(virtualParkingNode.getDeviceGroup());
        this.shortName = virtualParkingNode.shortName;
        this.description = virtualParkingNode.description;
        this.status = virtualParkingNode.status;
        this.isHasAnpr = virtualParkingNode.isHasAnpr;
        this.setExtendedLostTicketEnabled(virtualParkingNode.getExtendedLostTicketEnabled());
        this.setAntiPassbackChanged(virtualParkingNode.getAntiPassbackChanged());
        this.setBarrierPermanentlyUp(virtualParkingNode.getBarrierPermanentlyUp());
        this.setClosedBecauseOfFire(virtualParkingNode.getClosedBecauseOfFire());
        this.setGraceTimeChanged(virtualParkingNode.getGraceTimeChanged());
        this.setGraceTimeEnabled(virtualParkingNode.getGraceTimeEnabled());
        this.setOpened(virtualParkingNode.getOpened());
        this.setOverCapacity(virtualParkingNode.getOverCapacity());
        this.setParkingForcedFull(virtualParkingNode.getParkingForcedFull());
        this.setParkingFull(virtualParkingNode.getParkingFull());
        this.setSeasonalCardsBlocked(virtualParkingNode.getSeasonalCardsBlocked());
        this.setStationDisabled(virtualParkingNode.getStationDisabled());
        this.setTicketsBlocked(virtualParkingNode.getTicketsBlocked());
        this.setStationOffline(virtualParkingNode.getStationOffline());
        this.setDoorOpened(virtualParkingNode.getDoorOpened());
        this.setInMantenance(virtualParkingNode.getInMantenance());
        // Mirrors the identity, description and status flags onto the wrapped Device (hasAnpr
        // excepted), so a later clone() or new ParkingTreeNode(device) sees the updated values.
        if (this.getDevice() != null) {
            this.getDevice().id = virtualParkingNode.id;
            this.getDevice().name = virtualParkingNode.name;
            this.getDevice().identifier = virtualParkingNode.identifier;
            this.getDevice().setHasCounters(virtualParkingNode.getHasCounters());
            this.getDevice().setHasRealTimeStatus(virtualParkingNode.getHasRealTimeStatus());
            this.getDevice().setExtendedLostTicketEnabled(virtualParkingNode.getExtendedLostTicketEnabled());
            this.getDevice().managementSystemId = virtualParkingNode.managementSystemId;
            this.getDevice().description = virtualParkingNode.description;
            this.getDevice().qualifier = virtualParkingNode.qualifier;
            this.getDevice().shortName = virtualParkingNode.shortName;
            this.getDevice().setAntiPassbackChanged(virtualParkingNode.getAntiPassbackChanged());
            this.getDevice().setBarrierPermanentlyUp(virtualParkingNode.getBarrierPermanentlyUp());
            this.getDevice().setClosedBecauseOfFire(virtualParkingNode.getClosedBecauseOfFire());
            this.getDevice().setGraceTimeChanged(virtualParkingNode.getGraceTimeChanged());
            this.getDevice().setGraceTimeEnabled(virtualParkingNode.getGraceTimeEnabled());
            this.getDevice().setOpened(virtualParkingNode.getOpened());
            this.getDevice().setOverCapacity(virtualParkingNode.getOverCapacity());
            this.getDevice().setParkingForcedFull(virtualParkingNode.getParkingForcedFull());
            this.getDevice().setParkingFull(virtualParkingNode.getParkingFull());
            this.getDevice().setSeasonalCardsBlocked(virtualParkingNode.getSeasonalCardsBlocked());
            this.getDevice().setStationDisabled(virtualParkingNode.getStationDisabled());
            this.getDevice().setTicketsBlocked(virtualParkingNode.getTicketsBlocked());
            this.getDevice().setStationOffline(virtualParkingNode.getStationOffline());
            this.getDevice().setDoorOpened(virtualParkingNode.getDoorOpened());
            this.getDevice().setInMantenance(virtualParkingNode.getInMantenance());
        }
    }

    /**
     * Sorts the list in place, largest timestamp first, and returns the same list object. For each
     * i the inner pass swaps whenever element i is larger than element p, which leaves the list
     * descending. Example: timestamps [1, 3, 2] become [3, 1, 2] during i = 1 and [3, 2, 1] during
     * i = 2. Cost is quadratic in the list size.
     */
    public static List<Message> orderList(List<Message> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int p = 0; p < list.size(); p++) {
                if (list.get(i).timestamp > list.get(p).timestamp) {
                    Collections.swap(list, i, p);
                }
            }
        }
        return list;
    }

    /**
     * Linear search of a flat list, returning the first node that matches or null. Which case
     * applies depends on the most specific non-null id: subdeviceId, else deviceId, else nodeId
     * alone. A null nodeId therefore never matches anything.
     */
    public static ParkingTreeNode findNodeById(List<ParkingTreeNode> list, Long nodeId, Long deviceId, Long subdeviceId) {
        ParkingTreeNode toReturn = null;
        boolean found = false;
        for (int i = 0; i < list.size() && !found; i++) {
            ParkingTreeNode parkingTreeNode = list.get(i);
            if(subdeviceId != null)
            {
                // Subdevice case: the candidate must wrap a SubDevice with that id, its father
                // must wrap the Device with deviceId, and its grandfather must carry nodeId; a
                // null id or missing ancestor at any level rejects it.
                if ((parkingTreeNode.subDevice == null) || (!subdeviceId.equals(parkingTreeNode.subDevice.id)) ||
                        (deviceId == null) || (parkingTreeNode.getFather() == null) || (parkingTreeNode.getFather().device == null) || (!deviceId.equals(parkingTreeNode.getFather().device.id)) ||
                        (nodeId == null) || (parkingTreeNode.getFather().getFather() == null) || (!nodeId.equals(parkingTreeNode.getFather().getFather().id))) continue;
            }
            else if(deviceId != null)
            {
                // Device case: the candidate wraps the Device with deviceId and its father has
                // nodeId, so the same device listed under two parking nodes is told apart by its
                // father.
                if ((parkingTreeNode.device == null) || (!deviceId.equals(parkingTreeNode.device.id)) ||
                        (nodeId == null) || (parkingTreeNode.getFather() == null) || (!nodeId.equals(parkingTreeNode.getFather().id))) continue;
            } else {
                // Node case: only virtual parking nodes qualify, so a device node whose own id
                // happens to equal nodeId is skipped.
                if ((nodeId == null) || (parkingTreeNode.subDevice != null) || (parkingTreeNode.device != null) || (!nodeId.equals(parkingTreeNode.id)))
                    continue;
            }
            // The first match ends the loop through found, so later duplicates in the list are
            // never returned.
            toReturn = parkingTreeNode;
            found = true;
        }
        return toReturn;
    }

    /**
     * Uses the same three matching cases as findNodeById and stores the given list, by reference,
     * on the first match only; when nothing matches, no node is changed.
     */
    public static void setMsProperty(List<ParkingTreeNode> list, Long nodeId, Long deviceId, Long subdeviceId, List<ManagementSystemProperty> msProperties) {
        boolean found = false;
        for (int i = 0; i < list.size() && !found; i++) {
            ParkingTreeNode parkingTreeNode = list.get(i);
            if(subdeviceId != null)
            {
                if ((parkingTreeNode.subDevice == null) || (!subdeviceId.equals(parkingTreeNode.subDevice.id)) ||
                        (deviceId == null) || (parkingTreeNode.getFather() == null) || (parkingTreeNode.getFather().device == null) || (!deviceId.equals(parkingTreeNode.getFather().device.id)) ||
                        (nodeId == null) || (parkingTreeNode.getFather().getFather() == null) || (!nodeId.equals(parkingTreeNode.getFather().getFather().id))) continue;
                else {
                    list.get(i).setMsProperties(msProperties);
                    found = true;
                }
            }
            else if(deviceId != null)
            {
                if ((parkingTreeNode.device == null) || (!deviceId.equals(parkingTreeNode.device.id)) ||
                        (nodeId == null) || (parkingTreeNode.getFather() == null) || (!nodeId.equals(parkingTreeNode.getFather().id))) continue;
                else {
                    list.get(i).setMsProperties(msProperties);
                    found = true;
                }
            } else {
                if ((nodeId == null) || (parkingTreeNode.subDevice != null) || (parkingTreeNode.device != null) || (!nodeId.equals(parkingTreeNode.id)))
                    continue;
                else {
                    list.get(i).setMsProperties(msProperties);
                    found = true;
                }
            }
        }
    }

    /**
     * When the full id triple is not found, repeats the lookup with fewer ids to name the missing
     * level. Example: node 5 present but device 7 absent gives "7 N.A."; a missing node 5 gives "5
     * N.A." whatever the other ids are. A null id prints as "null".
     */
    public static String getNodeName(List<ParkingTreeNode> list, Long nodeId, Long deviceId, Long subdeviceId) {
        String name;
        ParkingTreeNode found = findNodeById(list, nodeId, deviceId, subdeviceId);
        if(found != null)
            name = found.name;
        else if(findNodeById(list, nodeId, null, null) == null)
            name = nodeId + " N.A.";
        else if(findNodeById(list, nodeId, deviceId, null) == null)
            name = deviceId + " N.A.";
        else name = subdeviceId + " N.A.";
        return name;
    }

    /**
     * Maps the type from DeviceTypeEnum.fromOrdinal(deviceTypeId) to a drawable resource name.
     * Several types share a name; for example, the three payment_station variants all give
     * "station_payment". Any type without a case gives the empty string.
     */
    public static String getDrawableResource(Device device) {
        String drawableName;
        DeviceTypeEnum deviceTypeCode = DeviceTypeEnum.fromOrdinal(device.deviceTypeId);

        switch (deviceTypeCode) {
            case barrier:
                drawableName = "sbarra";
                break;
            case payment_station:
            case payment_station_rcu:
            case payment_station_rcu6:
                drawableName = "station_payment";
                break;
            case exit_cachier_terminal:
            case exit_payment_station:
            case entry_payment_station:
                drawableName = "station_payment_exit";
                break;
            case exit_station:
            case exit_station_lpr:
            case zlc_pass_by_station:
                drawableName = "station_exit";
                break;
            case access_station:
            case entry_station:
            case entry_station_lpr:
            case zlc_access_station:
                drawableName = "station_access";
                break;
            case counting_station:
                drawableName = "station_counter";
                break;
            case zlc_exit_station:
                drawableName = "station_enter";
                break;
            case pass_by_station:
            case zlc_entry_station:
                drawableName = "station_pass_by";
                break;
            case manual_payment_station:
                drawableName = "station_manual_payment";
                break;
            case ticket_dispenser:
                drawableName = "ticket_dispenser";
                break;
            case generic_device:
            case valet_pull_printer:
                drawableName = "device_generic";
                break;
            case management_station:
                drawableName = "station_generic";
                break;
            case vehicular_access_station:
                drawableName = "station_vehicle";
                break;
            case pedestrian_access_station:
                drawableName = "station_pedestrian";
                break;
            case offline_discount_station:
            case online_discount_station:
                drawableName = "station_sale_offline";
                break;
            case redv:
                drawableName = "red_v";
                break;
            case entry_valet_station:
                drawableName = "entry_valet_station";
                break;
            case exit_valet_station:
                drawableName = "exit_valet_station";
                break;
            case jms_card_reader:
                drawableName = "jms_card_reader";
                break;
            case rfid_entry_station:
                drawableName = "rfid_entry_station";
                break;
            case rfid_exit_station:
                drawableName = "rfid_exit_station";
                break;
            case entry_lpr_payment_station:
                drawableName = "entry_lpr_payment_station";
                break;
            case exit_lpr_payment_station:
                drawableName = "exit_lpr_payment_station";
                break;
            case aps_entry_payment_station:
                drawableName = "aps_entry_payment_station";
                break;
            case aps_exit_payment_station:
                drawableName = "aps_exit_payment_station";
                break;
            case manual_entry_payment_station:
                drawableName = "manual_entry_payment_station";
                break;
            case manual_exit_payment_station:
                drawableName = "manual_exit_payment_station";
                break;
            default:
                drawableName = "";
        }
        return drawableName;
    }


    /**
     * @param nodes lista di nodi da cui ottenere il capostipite
     * @return capostipite/padre
     */
    public static ParkingTreeNode getFatherNode(List<ParkingTreeNode> nodes) {
        // A single node is returned as is, even when it has a father.
        if (nodes.size() == 1) {
            return nodes.get(0);
        } else {
            // With several nodes, those closest to the root decide: a lone lowest-level node is
            // returned, otherwise the father of the first. That father is their common ancestor
            // only when they are siblings. Example: levels 1, 1, 2 return the level-0 father of
            // the first level-1 node. The list must not be empty, since externalNodes.get(0) would
            // then have nothing to return.
            List<ParkingTreeNode> externalNodes = getExternalNodes(nodes);
            if (externalNodes.size() == 1) {
                return externalNodes.get(0);
            } else {
                // mi ottengo uno dei nodi e risalgo al capostipite
                ParkingTreeNode node = externalNodes.get(0);
                return node.getFather();
            }
        }
    }

    /**
     * mi ottengo i nodi esterni, ovvero quelli con "level" piu' basso
     *
     * @param nodes lista di nodi da cui ottenere i nodi esterni
     * @return nodi esterni
     */
    private static List<ParkingTreeNode> getExternalNodes(List<ParkingTreeNode> nodes) {
        // Two passes over the same list: the first finds the smallest level, the second keeps
        // every node at that level in input order. Ties all survive, so a non-empty input gives at
        // least one node and an empty input gives an empty list.
        List<ParkingTreeNode> externalNodes = new ArrayList<>();
        // mi ottengo il "level" piu' basso tra i nodi
        int min = Integer.MAX_VALUE;
        for (ParkingTreeNode node : nodes) {
            int current = node.getNodeLevel();
            if (current <= min) {
                min = current;
            }
        }
        // mi ottengo i nodi con "level" piu' basso
        for (ParkingTreeNode node : nodes) {
            if (node.getNodeLevel() == min) {
                externalNodes.add(node);
            }
        }
        return externalNodes;
    }


    /**
     * scorre l'albero fino al nodo cercato; nessun campo viene aggiornato
     * @param node il nodo cercato
     * @param root root di partenza
     * */
    public static void setUpdatedNode(ParkingTreeNode node, ParkingTreeNode root) {
        // The whole condition reduces to node.id differing from root.id: the right-hand operand
        // already requires that, and the bracketed part then holds through its last term. Descent
        // therefore stops at any root whose id matches, and Objects.equals lets two null ids count
        // as a match.
        if ((root.getDevice() == null || node.getDevice() == null || !Objects.equals(node.id, root.id))
                && !Objects.equals(node.id, root.id)) {
            int nChildren = root.getChildren().size();
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = root.getChildren().get(i);
                if (child != null) {
                    setUpdatedNode(node, child);
                }
            }
        }
    }

    /**
     * Removes every device node from the caller's list in place and returns that same list;
     * subdevice and virtual parking nodes stay. i-- re-checks the slot the next element shifted
     * into: [devA, devB, node] removes devA at 0, then devB also at 0, and keeps node.
     */
    public static List<ParkingTreeNode> getNodesWithoutDevice(List<ParkingTreeNode> roots) {
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).getDevice() != null) {
                roots.remove(i--);
            }
        }
        return roots;
    }

    /**
     * Pre-order walk adding each node without a Device whose hasCounters flag is set. The walk
     * goes on below every node whether or not it was added, and since only getDevice() is tested,
     * a subdevice node with the flag set also qualifies.
     */
    public static List<ParkingTreeNode> getNodesHasCounters(List<ParkingTreeNode> hasCounters, ParkingTreeNode root) {
        if (root.getDevice() == null && root.getHasCounters()) {
            hasCounters.add(root);
        }
        int nChildren = root.getChildren().size();
        for (int i = 0; i < nChildren; i++) {
            ParkingTreeNode child = root.getChildren().get(i);
            if (child != null) {
                getNodesHasCounters(hasCounters, child);
            }
        }
        return hasCounters;
    }


    /**
     * mi ottengo il numero di allarmi relativi al nodo e ai nodi sottostanti
     *
     * @param node nodo da testare
     * @return numero di allarmi relativi ai sotto nodi
     */
    public int count(ParkingTreeNode node) {
        // Adds the node's own alarms to each child's recursive total, so the result covers the
        // whole subtree. Example: a node with 2 alarms and children holding 1 and 3 returns 6.
        int count = node.alarms;
        int nChildren = node.getChildren().size();
        if (nChildren >= 0) {
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = node.getChildren().get(i);
                count += count(child);
            }
        }
        return count;
    }


    public List<Message> getAllMessages(ParkingTreeNode node) {
        // Returns a new list with the node's own messages first, then each child's subtree in
        // child order. Each level builds and copies its own list upward; for a tree without null
        // children the order matches getAllMessages(), which fills a single buffer.
        List<Message> result = new ArrayList<>(node.getMessages());
        int nChildren = node.getChildren().size();
        if (nChildren >= 0) {
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = node.getChildren().get(i);
                result.addAll(getAllMessages(child));
            }
        }
        return result;
    }

    public ParkingTreeNode getFather() {
        return father;
    }

    public void setFather(ParkingTreeNode father) {
        this.father = father;
    }

    public List<ParkingTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<ParkingTreeNode> children) {
        this.children = children;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getAlarms() {
        return this.alarms;
    }

    /**
     * Called only from addMessage, once per message id this node has not stored yet.
     */
    private void incrementAlarms() {
        Long id = this.id;
        String name = this.name;
        Device device = this.device;
        SubDevice subDevice = this.subDevice;
        this.alarms++;
    }

    /**
     * No floor is applied, so a call at 0 leaves -1, and count() then sums that -1 into every
     * enclosing subtree total.
     */
    public void decrementAlarms() {
        Long id = this.id;
        String name = this.name;
        Device device = this.device;
        SubDevice subDevice = this.subDevice;
        this.alarms--;
    }

    public SubDevice getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(SubDevice subDevice) {
        this.subDevice = subDevice;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * Collects this node's messages and those of all descendants into one new list, in pre-order,
     * skipping null children.
     */
    public List<Message> getAllMessages() {
        List<Message> currentMessages = new ArrayList<>();
        currentMessages = getAllMessages(currentMessages, this);
        return currentMessages;
    }

    /**
     * @param messages lista di messaggi da utilizzare come :"buffer"
     * @param node     nodo da cui recuperare i messaggi
     * @return lista dei messaggi
     */
    private List<Message> getAllMessages(List<Message> messages, ParkingTreeNode node) {
        // Every recursive call appends to the same buffer and returns it, so no per-level lists
        // are created or copied.
        messages.addAll(node.messages);
        int nChildren = node.getChildren().size();
        if (nChildren >= 0) {
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = node.getChildren().get(i);
                if (child != null) {
                    getAllMessages(messages, child);
                }
            }
        }
        return messages;
    }

    /**
     * Appends to vpList each SITE node under vpNode that is not nested below another SITE node,
     * and returns vpList itself.
     */
    public List<ParkingTreeNode> getSites(List<ParkingTreeNode> vpList, ParkingTreeNode vpNode) {
        return getNodesByType(vpList, vpNode, VirtualParkingType.SITE);
    }

    public List<ParkingTreeNode> getOccupancyNodes(List<ParkingTreeNode> vpList, ParkingTreeNode vpNode) {
        // PARKING nodes are tried only when vpList is still empty after the SITE search. Because
        // the caller's list is the one returned, a vpList that already holds entries on entry
        // suppresses that fallback.
        List<ParkingTreeNode> sites = getSites(vpList, vpNode);
        if (sites.isEmpty())
            sites = getNodesByType(vpList, vpNode, VirtualParkingType.PARKING);
        return sites;
    }

    /**
     * mi setto la lista di nodi impianto della compagnia root
     * @param vpList arraylist di nodi a cui aggiungere i siti
     * @param root root di partenza
     * */
    private List<ParkingTreeNode> getNodesByType(List<ParkingTreeNode> vpList, ParkingTreeNode root, VirtualParkingType type) {
        // A matching node without a Device is added and its subtree is not searched, so a node of
        // the same type nested under it is never returned; non-matching nodes, device nodes
        // included, are descended into.
        if (root.getDevice() == null && root.type != null && root.type.equals(type)) {
            vpList.add(root);
        } else {
            int nChildren = root.getChildren().size();
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = root.getChildren().get(i);
                if (child != null) {
                    getNodesByType(vpList, child, type);
                }
            }
        }
        return vpList;
    }

    /**
     * mi setto la lista di nodi impianto della compagnia root
     * @param vpList arraylist di nodi a cui aggiungere i siti parking
     * @param root root di partenza
     * */
    private List<ParkingTreeNode> getSitesParking(List<ParkingTreeNode> vpList, ParkingTreeNode root) {
        // getDevices() here is this class's no-argument overload, listing direct children that
        // wrap a Device. A SITE therefore qualifies only when at least one such child exists;
        // otherwise the search continues beneath it.
        if (root.getDevice() == null && root.type != null && root.type.equals(VirtualParkingType.SITE) && root.getDevices() != null && !root.getDevices().isEmpty()) {
          vpList.add(root);
        } else {
            int nChildren = root.getChildren().size();
            for (int i = 0; i < nChildren; i++) {
                ParkingTreeNode child = root.getChildren().get(i);
                if (child != null) {
                    getSitesParking(vpList, child);
                }
            }
        }
        return vpList;
    }

    public List<ParkingTreeNode> getParkingNodes(List<ParkingTreeNode> vpList, ParkingTreeNode vpNode) {
        // Same fallback rule as getOccupancyNodes, but the first pass keeps only SITEs with a
        // direct device child; when that finds nothing and vpList is still empty, PARKING nodes
        // are collected instead.
        List<ParkingTreeNode> sites = getSitesParking(vpList, vpNode);
        if (sites.isEmpty())
            sites = getNodesByType(vpList, vpNode, VirtualParkingType.PARKING);
        return sites;
    }

    public ParkingTreeNode getCompanyByFather() {
        // Climbs until it has stepped onto a father of type COMPANY and returns that node. With no
        // COMPANY ancestor it returns the root, and a node without a father returns itself. Each
        // father visited must have a non-null type, since equals is called on it. Example:
        // Parking, Site, Company, Group (child to ancestor) returns Company, not Group.
        ParkingTreeNode currentNode = this;
        boolean found=false;
        while(currentNode.getFather() != null && !found){
            if(currentNode.getFather().type.equals(VirtualParkingType.COMPANY))
            {
                found = true;
            }
            currentNode = currentNode.getFather();
        }
        return currentNode;
    }

    /**
     * An existing counter is replaced when it has the same type and either the same non-null name
     * or an updateTimestamp no older than the incoming one. Only the first such entry is replaced;
     * with no match, the counter is appended. Example: stored {type T, name "A", ts 100} and
     * incoming {T, "B", ts 90} match on the timestamp test, so "A" is overwritten by "B".
     */
    public void addCounter(Counter counter)
    {
        boolean found = false;
        int indexToUpdate = 0;
        for(int i = 0; i < counters.size() && !found; i++)
        {
            if(counters.get(i).type == counter.type && ((counters.get(i).name != null && counter.name != null && counters.get(i).name.compareTo(counter.name) == 0) || counters.get(i).updateTimestamp >= counter.updateTimestamp))
            {
                found = true;
                indexToUpdate = i;
            }
        }
        if(!found)
        {
            counters.add(counter);
        } else {
            counters.set(indexToUpdate, counter);
        }

        // The updatable list is only refreshed, never extended: a same-type, same-name entry is
        // overwritten, otherwise nothing changes there. addUpdatableCounter is the method that
        // adds entries.
        found = false;
        for (int i = 0; i < updatableCounters.size() && !found; i++) {
            if (updatableCounters.get(i).type == counter.type && updatableCounters.get(i).name != null && counter.name != null && updatableCounters.get(i).name.compareTo(counter.name) == 0 ) {
                found = true;
                indexToUpdate = i;
            }
        }

        if (found) {
            updatableCounters.set(indexToUpdate, counter);
        }
    }

    /**
     * Same steps as addCounter, in the same order, for both counters and updatableCounters.
     */
    public void addCounteFromAsyncGetCounters(Counter counter)
    {
        boolean found = false;
        int indexToUpdate = 0;
        for(int i = 0; i < counters.size() && !found; i++)
        {
            if(counters.get(i).type == counter.type && ((counters.get(i).name != null && counter.name != null && counters.get(i).name.compareTo(counter.name) == 0) || counters.get(i).updateTimestamp >= counter.updateTimestamp))
            {
                found = true;
                indexToUpdate = i;
            }
        }
        if(!found)
        {
            counters.add(counter);
        } else {
            counters.set(indexToUpdate, counter);
        }

        found = false;
        for (int i = 0; i < updatableCounters.size() && !found; i++) {
            if (updatableCounters.get(i).type == counter.type && updatableCounters.get(i).name != null && counter.name != null && updatableCounters.get(i).name.compareTo(counter.name) == 0 ) {
                found = true;
                indexToUpdate = i;
            }
        }

        if (found) {
            updatableCounters.set(indexToUpdate, counter);
        }
    }

    /**
     * Upsert keyed only on id, compared with ==: the first entry with a matching id is replaced,
     * otherwise the counter is appended.
     */
    public void addUpdatableCounter(Counter counter)
    {
        boolean found = false;
        int indexToUpdate = 0;
        for(int i = 0; i < updatableCounters.size() && !found; i++)
        {
            if(updatableCounters.get(i).id == counter.id)
            {
                found = true;
                indexToUpdate = i;
            }
        }
        if(!found)
        {
            updatableCounters.add(counter);
        } else {
            updatableCounters.set(indexToUpdate, counter);
        }
    }

    public List<Counter> getCounters()
    {
        return this.counters;
    }

    /**
     * Stores the caller's list by reference, so later addCounter and setCounter calls change that
     * list.
     */
    public void setCounters(List<Counter> counters) {this.counters = counters;}

    /**
     * Recurses to the root before appending, so the text reads root first, e.g. "Company > Site >
     * Gate" for a gate two levels down; a node without a father yields just its name.
     */
    private String getPath(ParkingTreeNode node, String delimeter) {
        return node.getFather() == null ? node.name : getPath(node.getFather(),delimeter) + " > " + node.name;
    }

    /**
     * Deduplicates by message id. A new id is appended and raises alarms by one, while a known id
     * never changes alarms. For a known id, the flag only chooses where the new version goes: true
     * removes the old one and appends at the end, false replaces in place. Example: with [m1, m2],
     * a newer m1 gives [m2, m1'] with true and [m1', m2] with false.
     */
    public void addMessage(Message message, boolean incrementAlarms
    ) {
        boolean exists = false;
        int index = 0;
        for (int i = 0; i < messages.size() && !exists; i++) {
            if (message.id == messages.get(i).id) {
                exists = true;
                index = i;
            }
        }
        Timber.i("add message: " + (!exists) + " to: " + this.name);
        if (exists) {
            if (incrementAlarms) {
                messages.remove(index);
                messages.add(message);
            } else {
                messages.set(index, message);
            }
        } else {
            messages.add(message);
            incrementAlarms();
        }
    }

    /**
     * Applies findNodeById's three cases to the ids the message carries. With subDeviceId set,
     * this must be that subdevice under that device under that parking node. With only deviceId
     * set, this must be that device under that parking node. Otherwise only virtualParkingId is
     * compared with this node's id, without checking what the node wraps.
     */
    public boolean isNodeMessage(Message message){
        boolean result = false;
        if (message.subDeviceId != null) {
            if ((subDevice != null) && (message.subDeviceId.equals(subDevice.id)) &&
                    (message.deviceId != null) && (getFather() != null) && (getFather().device != null) && (message.deviceId.equals(getFather().device.id)) &&
                    (message.virtualParkingId != null) && (getFather().getFather() != null) && (message.virtualParkingId.equals(getFather().getFather().id)))
                result = true;
        } else if (message.deviceId != null) {
            if ((device != null) && (message.deviceId.equals(device.id)) &&
                    (message.virtualParkingId != null) && (getFather() != null) && (message.virtualParkingId.equals(getFather().id))) result = true;
        } else if ((message.virtualParkingId != null)&&(message.virtualParkingId.equals(id))) {
            Timber.i("id: %s", this.id);
            result = true;
        }
        return result;
    }

    /**
     * Searches the inherited devices list of Device objects, not the device child nodes that
     * getDevices() returns; a null id or a null list gives false.
     */
    public boolean isInDevice(Long id) {
        boolean found = false;
        if(id != null && devices != null) {
            for (int k = 0; k < devices.size() && !found; k++) {
                if (id.equals(devices.get(k).id)) found = true;
            }
        }
        Timber.i("is in device: %s", found);
        return found;
    }

    public boolean isNode(){
        return (getSubDevice()==null)&&(getDevice()==null);
    }

    /**
     * Takes the newest counter of the type on node and, if there is one, adds it to states and
     * stops there. Otherwise each non-null child is searched the same way, but only when
     * node.getHasCounters() is true. The return value is node's own result (at most one counter);
     * deeper finds reach the caller only through states. Example: root empty with the flag set,
     * children A (type T) and B (none, flag off) puts A's counter in states, never enters B's
     * children, and returns an empty list.
     */
    public List<Counter> getCounters(ParkingTreeNode node, List<Counter> states, CounterType type) {
        List<Counter> counters = searchCounter(node, type);
        if (counters == null || counters.isEmpty()) {
            int cCount = node.getChildren().size();
            if (cCount >= 0) {
                for (int i = 0; i < cCount; i++) {
                    ParkingTreeNode child = node.getChildren().get(i);
                    if (child != null && node.getHasCounters()) {
                        getCounters(child, states, type);
                    }
                }
            }
        } else {
            states.addAll(counters);
        }
        return counters;
    }

    /**
     * Same search as getCounters, but findings land in this node's own counters list: a hit on
     * node is added directly, otherwise children are searched through getCounters with
     * this.counters as the target. addAll does not deduplicate, so repeated calls append the same
     * Counter objects again.
     */
    public List<Counter> setCounter(ParkingTreeNode node, Counter state, CounterType type) {
        List<Counter> counters = searchCounter(node, type);
        if (counters == null || counters.isEmpty()) {
            int cCount = node.getChildren().size();
            if (cCount >= 0) {
                for (int i = 0; i < cCount; i++) {
                    ParkingTreeNode child = node.getChildren().get(i);
                    if (child != null && node.getHasCounters()) {
                        getCounters(child, this.counters, type);
                    }
                }
            }
        } else {
            this.counters.addAll(counters);
        }
        return counters;
    }

    /**
     * Returns a list with at most one counter: the one of the given type with the largest
     * updateTimestamp. Ties go to the earlier entry because the test is strictly greater. type
     * must be non-null, as equals is called on it.
     */
    private List<Counter> searchCounter(ParkingTreeNode node, CounterType type) {
        List<Counter> result = new ArrayList<>();
        Counter value;
        Long recent = Long.MIN_VALUE;
        value = null;
        for (int i = 0; i < node.counters.size(); i++) {
            Counter item = node.counters.get(i);
            if (type.equals(item.type)) {
                if (item.updateTimestamp > recent) {
                    recent = item.updateTimestamp;
                    value = item;
                }
            }
        }
        if (value != null) result.add(value);
        return result;
    }

    /**
     * Only direct children that are virtual parking nodes; device and subdevice children are
     * skipped, so the size equals getNodeChildrenSize().
     */
    public List<ParkingTreeNode> getDirectChildren(){
        List<ParkingTreeNode> directChildren = new ArrayList<>();
        for (ParkingTreeNode child : children)
        {
            if(child.isNode()) directChildren.add(child);
        }
        return directChildren;
    }

    /**
     * Every descendant, device and subdevice nodes included, in pre-order (each child followed by
     * its own subtree), and excluding this node.
     */
    public List<ParkingTreeNode> getAllChildren(){
        List<ParkingTreeNode> directChildren = new LinkedList<>();
        directChildren = getAllChildren(directChildren);
        return directChildren;
    }

    /**
     * Each recursive call runs on the child itself, so the loop reads that child's children while
     * appending to the one shared list.
     */
    private List<ParkingTreeNode> getAllChildren(List<ParkingTreeNode> directChildren){
        for (ParkingTreeNode child : children)
        {
            directChildren.add(child);
            child.getAllChildren(directChildren);
        }
        return directChildren;
    }

    /**
     * Unlike the inherited devices field, returns tree nodes: the direct children wrapping a
     * Device. Subdevice children and deeper device nodes are not included.
     */
    public List<ParkingTreeNode> getDevices()
    {
        List<ParkingTreeNode> nodes = new ArrayList<>();
        for(ParkingTreeNode node : children)
        {
            if(node.getDevice() != null) nodes.add(node);
        }
        return nodes;
    }

    /**
     * Without a Device it returns the name of the generic_device constant directly, rather than
     * the "device_generic" string the static mapping gives that type.
     */
    public String getDrawableResource() {
        Device device;
        String drawableName;

        if ((device = getDevice()) == null) {
            Timber.e("Device is null!!!");
            drawableName = DeviceTypeEnum.generic_device.name();
        } else {
            drawableName = getDrawableResource(device);
        }
        return drawableName;
    }

    public List<VideoStream> getVideos(){return videos;}
    public List<ActualImage> getImages(){return images;}
    public void setVideos(List<VideoStream> videoStreams){this.videos = videoStreams;}
    public void setActualImages(List<ActualImage> images){this.images = images;}

    /**
     * Upsert by stream id, calling equals on each stored entry's id, so stored videos need
     * non-null ids. A match is replaced in place and keeps its position.
     */
    public void addVideo(VideoStream video){
        boolean found = false;
        int indexUpdate= 0;
        for(int i = 0; i < videos.size() && !found; i++)
        {
            if(videos.get(i).id.equals(video.id)){
                found = true;
                indexUpdate = i;
            }
        }
        if(found)
        {
            videos.set(indexUpdate, video);
        } else {
            videos.add(video);
        }
    }

    /**
     * As long as images arrive only through this method, the list holds at most one image per car
     * image type: an equal type (compareTo == 0) replaces the stored image in place, otherwise the
     * image is appended.
     */
    public void addActualImage(ActualImage image){
        boolean found = false;
        int indexUpdate= 0;
        for(int i = 0; i < images.size() && !found; i++)
        {
            if(images.get(i).getCarImageType().compareTo( image.getCarImageType()) == 0){
                found = true;
                indexUpdate = i;
            }
        }
        if(found)
        {
            images.set(indexUpdate, image);
        } else {
            images.add(image);
        }
    }

    /**
     * Keeps the direct children whose subtree, per hasDevice, contains a virtual parking node with
     * a non-empty devices list.
     */
    public List<ParkingTreeNode> getChildrenWithDevice()
    {
        List<ParkingTreeNode> children = new ArrayList<>();
        for (ParkingTreeNode node : this.getChildren()) {
            if (hasDevice(node, 0) > 0) {
                children.add(node);
            }
        }
        return children;
    }

    /**
     * Positive exactly when some virtual parking node in the subtree has a non-empty devices list.
     * A matching node ends the descent along that branch, and device and subdevice nodes are
     * looked through to their children. Callers only test the result against zero.
     */
    private int hasDevice(ParkingTreeNode node, int nDevices)
    {
        Timber.i("node.isDeviceGroup: %s", node.getDeviceGroup());
        if (node.isNode() && node.devices != null && !node.devices.isEmpty()) {
            nDevices++;
        } else if (node.getChildren() != null) {
            int cCount = node.getChildren().size();
            for (int i = 0; i < cCount; i++) {
                // The running total is passed into each call and added again, so the result is not
                // a node count: two matching children give 0 + 1 = 1, then 1 + 2 = 3.
                nDevices = nDevices + hasDevice(node.getChildren().get(i), nDevices);
            }
        }
        return nDevices;
    }

    /**
     * Depth-limited pre-order walk: maxlevel 1 checks only parentNode, 2 also its direct children,
     * and so on. maxlevel is lowered once before the first child, and children are visited only
     * while it stays above zero. A node is added when it wraps no Device and
     * getCurrentNodeSinotticoVideos finds at least one stream for it.
     */
    public List<ParkingTreeNode> nodesWithVideos(ParkingTreeNode parentNode, int maxlevel, List<ParkingTreeNode> nodesWithVideos, List<ParkingTreeNode> qrcodeList){
        if (maxlevel > 0) {
            List<VideoStreamSinottico> videoStreams = parentNode.getCurrentNodeSinotticoVideos(qrcodeList);
            if (parentNode.getDevice() == null) {
                if (videoStreams.size() > 0) {
                    nodesWithVideos.add(parentNode);
                }
            }
            int cCount = parentNode.getChildren().size();
            for (int i = 0; i < cCount; i++) {
                if (i == 0){
                    maxlevel--;
                }
                if (maxlevel > 0) nodesWithVideos = nodesWithVideos(parentNode.getChildren().get(i), maxlevel, nodesWithVideos,qrcodeList);
            }
        }
        return nodesWithVideos;
    }

    /**
     * One level only: direct children wrapping no Device that have a stream of their own, or a
     * stream from one of their devices looked up in qrcodeList.
     */
    public List<ParkingTreeNode> getChildrenWithVideos(List<ParkingTreeNode> qrcodeList)
    {
        List<ParkingTreeNode> children = new ArrayList<>();
        for (ParkingTreeNode node : this.getChildren()) {
            if (node.getDevice() == null) {
                if (node.getCurrentNodeSinotticoVideos(qrcodeList).size() > 0) {
                    children.add(node);
                }
            }
        }
        return children;
    }

    /**
     * Same depth rule as nodesWithVideos, so maxlevel 1 checks parentNode only. Any node whose
     * subtree satisfies hasDevice is added, so the ancestors of a qualifying node within the depth
     * limit are added too, each ahead of it in pre-order.
     */
    public List<ParkingTreeNode> nodesWithDevices(ParkingTreeNode parentNode, int maxlevel, List<ParkingTreeNode> nodesWithDevices){
        if (maxlevel > 0) {
            if(parentNode.hasDevice(parentNode, 0) > 0){
                    nodesWithDevices.add(parentNode);
            }
            if(parentNode.getChildren() != null) {
                int cCount = parentNode.getChildren().size();
                for (int i = 0; i < cCount; i++) {
                    if (i == 0){
                        maxlevel--;
                    }
                    if (maxlevel > 0 )nodesWithDevices = nodesWithDevices(parentNode.getChildren().get(i), maxlevel, nodesWithDevices);
                }
            }
        }
        return nodesWithDevices;
    }

    /**
     * Gathers Device objects from the devices lists of node and all its descendants in pre-order.
     * Each is appended only if the accumulator does not already contain an equal one, and the
     * accumulator is returned.
     */
    public List<Device> getDevices(ParkingTreeNode node, List<Device> devices){
        if(node.devices != null) addDevice(devices,node);
        int devicesQty = node.getChildren() != null ? node.getChildren().size() : 0;
        for(int i = 0; i < devicesQty; i++){
            devices = getDevices(node.getChildren().get(i), devices);
        }
        return devices;
    }

    /**
     * Starts with this node's own videos, then adds the videos of each device node that qrcodeList
     * places under this node, found by this id and the device id. Every entry is labelled with
     * this node's name and kept only when addVideoStreamSinottico returns true for the list built
     * so far. Devices without a match in qrcodeList are skipped.
     */
    public List<VideoStreamSinottico> getCurrentNodeSinotticoVideos(List<ParkingTreeNode> qrcodeList){
        List<VideoStreamSinottico> videoStreamSinottico = new LinkedList<>();
        Timber.i("videos size: " + getVideos().size() + " node: " + this.id);
        for(int k = 0; k < getVideos().size(); k++)
        {
            VideoStream videoStream = getVideos().get(k);
            VideoStreamSinottico currentVideo = new VideoStreamSinottico(videoStream,name);
            if(currentVideo.addVideoStreamSinottico(videoStreamSinottico))
            {
                videoStreamSinottico.add(currentVideo);
            }
        }
        if(this.devices != null) {
            int devicesQty = this.devices.size();
            for (int i = 0; i < devicesQty; i++) {
                ParkingTreeNode vpFiglio = findNodeById(qrcodeList, this.id, this.devices.get(i).id,null);
                if (vpFiglio == null) {
                    continue;
                }
                Timber.i("device videos size: " + vpFiglio.getVideos().size() + " vp id: " + this.id + " device id: " + this.devices.get(i).id);
                for (int k = 0; k < vpFiglio.getVideos().size(); k++) {
                    VideoStream videoStream = vpFiglio.getVideos().get(k);
                    VideoStreamSinottico currentVideo = new VideoStreamSinottico(videoStream, name);
                    if(currentVideo.addVideoStreamSinottico(videoStreamSinottico))
                    {
                        videoStreamSinottico.add(currentVideo);
                    }
                }
            }
        }
        return videoStreamSinottico;
    }


    /**
     * Recursive counterpart over parent's subtree. Parent's own videos count only when parent
     * wraps no Device, and streams from devices found in qrcodeList are labelled with the device
     * name rather than the node name. Results from children are merged through the same
     * addVideoStreamSinottico check.
     */
    public List<VideoStreamSinottico> getSinotticoVideos(ParkingTreeNode parent, List<ParkingTreeNode> qrcodeList){
        List<VideoStreamSinottico> videoStreamSinottico = new LinkedList<>();
        if(parent.getVideos() != null && parent.getDevice() == null) {
            for (int k = 0; k < parent.getVideos().size(); k++) {
                VideoStream videoStream = parent.getVideos().get(k);
                VideoStreamSinottico currentVideo = new VideoStreamSinottico(videoStream, parent.name);
                if(currentVideo.addVideoStreamSinottico(videoStreamSinottico))
                {
                    videoStreamSinottico.add(currentVideo);
                }
            }
        }

        if(parent.devices != null) {
            int devicesQty = parent.devices.size();
            for (int i = 0; i < devicesQty; i++) {
                ParkingTreeNode vpFiglio = findNodeById(qrcodeList, parent.id, parent.devices.get(i).id,null);
                if(vpFiglio != null) {
                    for (int k = 0; k < vpFiglio.getVideos().size(); k++) {
                        VideoStream videoStream = vpFiglio.getVideos().get(k);
                        VideoStreamSinottico currentVideo = new VideoStreamSinottico(videoStream, parent.devices.get(i).name);
                        Timber.i("video name: %s", currentVideo.label);
                        if (currentVideo.addVideoStreamSinottico(videoStreamSinottico)) {
                            videoStreamSinottico.add(currentVideo);
                        }
                    }
                }
            }
        }

        int childQty = parent.getChildren().size();

        for(int i = 0; i < childQty; i++)
        {
            //l'acquisizione dei video si interrompe al primo incontro con un device
            if(parent.getChildren().get(i).getDevice() == null)
            {
                List<VideoStreamSinottico> videoStreamSinotticoFires = getSinotticoVideos(parent.getChildren().get(i), qrcodeList);
                for(VideoStreamSinottico videoStream : videoStreamSinotticoFires)
                {
                    if(videoStream.addVideoStreamSinottico(videoStreamSinottico))
                    {
                        videoStreamSinottico.add(videoStream);
                    }
                }
            }
        }
        return videoStreamSinottico;
    }

    /**
     * node.devices must be non-null; getDevices(node, devices) checks that before calling.
     */
    private void addDevice(List<Device> devices, ParkingTreeNode node){
        for(int j = 0; j < node.devices.size(); j++){
            if(!devices.contains(node.devices.get(j))){
                devices.add(node.devices.get(j));
            }
        }
    }

    /**
     * dato un nodo mi ottengo il suo livello rispetto al capostipite/padre
     *
     * @return livello rispetto alla struttura della psvp (0: capostipite/padre, 1: capostipite/padre > capostipite/padre figlio, 2: capostipite/padre > capostipite/padre figlio > capostipite/padre figlio del figlio.......)
     */
    private int getNodeLevel() {
        // Each call climbs to the root, so cost grows with depth, and getExternalNodes calls it
        // twice per node.
        int level = 0;
        ParkingTreeNode father = this;
        while (father.getFather() != null) {
            father = father.getFather();
            level++;
        }
        return level;
    }

    /**
     * Prepends ancestor names up to, but not including, the first COMPANY ancestor; if one was
     * reached, its name, found again through getCompanyByFather, goes in front. Example: Company
     * C, Site S, Parking P gives "C > S > P" for P. With no COMPANY ancestor, the path runs up to
     * and includes the root.
     */
    public String getNodePath() {
        String nodePath = "";
        StringBuilder nodePathBld = new StringBuilder(this.name);
        ParkingTreeNode father = this.getFather();
        while(father != null && father.type != VirtualParkingType.COMPANY) {
            nodePathBld.insert(0, father.name + " > ");
            father = father.getFather();
        }
        if (father != null) {
            nodePathBld.insert(0, this.getCompanyByFather().name + " > ");
        }
        nodePath = nodePathBld.toString();
        return nodePath;
    }

    /**
     * Only two parts: the company (or topmost ancestor) and this node's name, with intermediate
     * levels left out. A node without a father gives its own name twice, e.g. "Gate > Gate",
     * because getCompanyByFather then returns the node itself.
     */
    public String getDevicePath() {
        String nodePath = "";
        nodePath = this.name;
        nodePath = this.getCompanyByFather().name + " > " + nodePath;
        return nodePath;
    }

    public int getNodeChildrenSize(){
        int counter = 0;

        for(ParkingTreeNode parkingTreeNode : this.children)
        {
            if(parkingTreeNode.isNode()) counter++;
        }
        return counter;
    }

    /**
     * Builds "<managementSystemId>_<id>". A device node takes the management system id from its
     * father, any other node uses its own. Example: device 42 under a node with managementSystemId
     * 3 gives "3_42". Returns null when that father or management system id is missing.
     */
    public String getAlarmCounterKey()
    {
        final String delimeter = "_";
        String key = null;
        if(this.getDevice() != null)
        {
            ParkingTreeNode parent = this.getFather();
            if(parent != null && parent.managementSystemId != null)  key = parent.managementSystemId + delimeter + this.id;
        } else {
            if(managementSystemId != null) key = this.managementSystemId + delimeter + this.id;
        }
        return key;
    }

    /**
     * Picks the case from which of this node's subDevice and device is set, then checks toTest and
     * its father or grandfather against this node's ids in the pattern findNodeById uses. Any null
     * on the required path, or a null toTest, gives false.
     */
    public boolean isEquals(ParkingTreeNode toTest)
    {
        boolean equals = true;
        if(toTest != null)
        {
            Long subDeviceId = this.subDevice != null ? this.subDevice.id : null;
            Long deviceId = this.getDevice() != null ? this.getDevice().id : null;
            if(subDeviceId != null)
            {
                if((toTest.subDevice == null) || (!subDeviceId.equals(toTest.subDevice.id)) ||
                        (deviceId == null) || (toTest.getFather() == null) || (toTest.getFather().device == null) || (!deviceId.equals(toTest.getFather().device.id)) ||
                        (this.id == null) || (toTest.getFather().getFather() == null) || (!this.id.equals(toTest.getFather().getFather().id))) equals = false;
            }
            else if(deviceId != null)
            {
                if((toTest.device == null) || (!deviceId.equals(toTest.device.id)) ||
                        (this.id == null) || (toTest.getFather() == null) || (!this.id.equals(toTest.getFather().id))) equals = false;
            } else {
                if((this.id == null) || (toTest.subDevice != null) || (toTest.device != null) || (!this.id.equals(toTest.id))) equals = false;
            }
        } else equals = false;
        return equals;
    }

    public List<Counter> getUpdatableCounters() {return updatableCounters;}

    /**
     * Refills the final list, so references already handed out by getUpdatableCounters() stay
     * valid. Passing that same list in empties it, because clear runs before addAll.
     */
    public void setUpdatableCounters(List<Counter> updatableCounters) {
        this.updatableCounters.clear();
        this.updatableCounters.addAll(updatableCounters);
    }

    public List<ManagementSystemProperty> getMsProperties() {return msProperties;}

    public void setMsProperties(List<ManagementSystemProperty> msProperties) {this.msProperties = msProperties;}

    /**
     * Reads the application-wide properties from ApplicationContext, not a node's list. Properties
     * named "currencies" with a String value are parsed in order as a JSON array of string maps.
     * The first map holding both "virtualParkingId" and "currencyCode" keys supplies the code, and
     * the virtualParkingId value itself is not compared. Example:
     * [{"virtualParkingId":"12","currencyCode":"EUR"}] yields EUR; no match yields null.
     */
    public static Currency getCurrency(Activity activity)
    {
        Currency currency = null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
        List<ManagementSystemProperty> msProperties = ((ApplicationContext) activity.getApplicationContext()).getMsProperties();
        if(msProperties != null)
        {
            boolean found = false;
            for(int i = 0; i < msProperties.size() && !found; i++)
            {
                ManagementSystemProperty managementSystemProperty = msProperties.get(i);
                Object currencies = managementSystemProperty.getPropertyValue();
                if(managementSystemProperty.getPropertyName().equals("currencies") && managementSystemProperty.getPropertyValue() != null && currencies instanceof String)
                {
                    // Malformed JSON or a code that Currency.getInstance rejects is logged, and
                    // the loop moves on to the next property.
                    try {
                        List<Map<String, String>> currencyConfPerVP = gson.fromJson((String) currencies, type);
                        for (int h = 0; h < currencyConfPerVP.size() && !found; h++) {
                            Map<String, String> currencyConfPerVp1 = currencyConfPerVP.get(h);
                            if (currencyConfPerVp1.containsKey("virtualParkingId") && currencyConfPerVp1.containsKey("currencyCode")) {
                                currency = Currency.getInstance(currencyConfPerVp1.get("currencyCode"));
                                found = true;
                            }
                        }
                    } catch (Exception e)
                    {
                        Timber.e(e);
                    }
                }
            }
        }
        return currency;
    }

    /**
     * Same search as getCurrency(Activity), returning the ISO 4217 code string. The two misses
     * differ: a null context gives "", while no matching currency gives null.
     */
    public static String getCurrencyCode(Context context)
    {
        if(context == null) return "";
        String currencyCode = null;
        Currency currency = null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
        List<ManagementSystemProperty> msProperties = ((ApplicationContext) context.getApplicationContext()).getMsProperties();
        if(msProperties != null)
        {
            boolean found = false;
            for(int i = 0; i < msProperties.size() && !found; i++)
            {
                ManagementSystemProperty managementSystemProperty = msProperties.get(i);
                Object currencies = managementSystemProperty.getPropertyValue();
                if(managementSystemProperty.getPropertyName().equals("currencies") && managementSystemProperty.getPropertyValue() != null && currencies instanceof String)
                {
                    try {
                        List<Map<String, String>> currencyConfPerVP = gson.fromJson((String) currencies, type);
                        for(int h = 0; h < currencyConfPerVP.size() && !found; h++)
                        {
                            Map<String, String> currencyConfPerVp1 = currencyConfPerVP.get(h);
                            if (currencyConfPerVp1.containsKey("virtualParkingId") && currencyConfPerVp1.containsKey("currencyCode")) {
                                currency = Currency.getInstance(currencyConfPerVp1.get(("currencyCode")));
                                found = true;
                            }
                        }
                    } catch (Exception e)
                    {
                        Timber.e(e);
                    }
                }
            }
        }
        if(currency != null) currencyCode = currency.getCurrencyCode();
        return currencyCode;
    }

    /**
     * Searches this node's own msProperties instead of the application-wide ones. It also requires
     * isChild to find this node, in one of the activity's trees, with the property's
     * managementSystemId. isChild is re-run for every map entry, although its result depends only
     * on the property.
     */
    public Currency getCurrency(MenuActivity activity)
    {
        Currency currency = null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
        List<ManagementSystemProperty> msProperties = this.msProperties;
        if(msProperties != null)
        {
            boolean found = false;
            for(int i = 0; i < this.msProperties.size() && !found; i++)
            {
                ManagementSystemProperty managementSystemProperty = this.msProperties.get(i);
                Object currencies = managementSystemProperty.getPropertyValue();
                if(managementSystemProperty.getPropertyName().equals("currencies") && managementSystemProperty.getPropertyValue() != null && currencies instanceof String)
                {
                    try {
                        List<Map<String, String>> currencyConfPerVP = gson.fromJson((String) currencies, type);
                        for(int h = 0; h < currencyConfPerVP.size() && !found; h++)
                        {
                            Map<String, String> currencyConfPerVp = currencyConfPerVP.get(h);
                            if ((currencyConfPerVp.containsKey("virtualParkingId")) && (isChild(activity,managementSystemProperty.getManagementSystemId())) && (currencyConfPerVp.containsKey("currencyCode"))) {
                                if (currencyConfPerVp.containsKey(("currencyCode")) ) {
                                    currency = Currency.getInstance(currencyConfPerVp.get(("currencyCode")));
                                    found = true;
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        Timber.e(e);
                    }
                }
            }
        }
        return currency;
    }

    /**
     * mi controlla se questo nodo è presente nella 'vpt'
     * @param activity activity
     * @param managmentSystemId l'id del managementSystemProperty
     * @return true se riguarda quel nodo
     * */
    private boolean isChild(MenuActivity activity, Long managmentSystemId) {
        // A device node is looked up by its father's id and its own id, any other node by its own
        // id alone, which is the pair getNodeId() and getDeviceId() return. A device node
        // therefore needs a father here, and Objects.equals lets two null management system ids
        // count as a match.
        boolean found = false;
        for (int i = 0; i < activity.getVpt().size() && !found; i++) {
            VirtualParkingTree vpt = activity.getVpt().get(i);
            Long nodeId = this.getDevice() == null ? this.getId() : this.getFather().getId();
            Long deviceId = this.getDevice() == null ? null :  this.getId();
            ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(vpt.getNodes(), nodeId, deviceId,null);
            if(parkingTreeNode != null) {
                if ((Objects.equals(parkingTreeNode.getManagementSystemId(), managmentSystemId))) {
                    found = true;
                }
            }
        }
        return found;
    }



    /**
     * Linear scan by name. propertyName must be non-null because equals is called on it, while
     * stored properties with null names simply never match.
     */
    public boolean hasProperty(String propertyName)
    {
        boolean found = false;
        for(int i = 0; i < msProperties.size() && !found; i++)
        {
            if(propertyName.equals(msProperties.get(i).getPropertyName())) found = true;
        }
        return found;
    }

    /**
     * Returns the first property with that name, or null, under the same null rules as
     * hasProperty.
     */
    public ManagementSystemProperty getProperty(String propertyName)
    {
        ManagementSystemProperty managementSystemProperty = null;
        boolean found = false;
        for(int i = 0; i < msProperties.size() && !found; i++)
        {
            ManagementSystemProperty msProperty = msProperties.get(i);
            if(propertyName.equals(msProperty.getPropertyName()))
            {
                found = true;
                managementSystemProperty = msProperty;
            }
        }
        return managementSystemProperty;
    }

    /**
     * Pre-order collection of every node in root's subtree that wraps a Device, root included,
     * skipping null children and descending below device nodes as well.
     */
    public List<ParkingTreeNode> getAllDevices(List<ParkingTreeNode> devices, ParkingTreeNode root){
        if (root.getDevice() != null){
             devices.add(root);
        }
        int size = root.getChildren().size();
        for(int i = 0; i < size; i ++){
            ParkingTreeNode child = root.getChildren().get(i);
            if(child != null){
                getAllDevices(devices,child);
            }
        }
        return devices;
    }

    /**
     * True when this node's identifier equals that of node or of any of its ancestors, so a node
     * counts as its own father. An exception while comparing, such as a visited node with a null
     * identifier, is logged and ends the walk with false.
     */
    public boolean isFather(ParkingTreeNode node){
        boolean result = false;
        ParkingTreeNode father = node;
        while ((father != null)&&(!result)){
          try{
              result = father.getIdentifier().equals(this.identifier);
              father = father.getFather();
          }catch (Exception e){
              Timber.e(e);
              break;
          }
        }
         return result;
    }

    /**
     * Pre-order list of the virtual parking nodes in the subtree, the starting node included when
     * it is one; device and subdevice nodes are not added but are still descended into.
     */
    public List<ParkingTreeNode> getVpChildren(List<ParkingTreeNode> children, ParkingTreeNode father){
        if(father.getDevice() == null && father.getSubDevice() == null){
            children.add(father);
        }
        int size = father.getChildren().size();
        for(int i = 0; i < size; i++){
                ParkingTreeNode child = father.getChildren().get(i);
                if(child != null){
                    getVpChildren(children,child);
                }
            }

        return children;
    }

    /**
     * For a device node with a father, the id of the parking node it hangs under; otherwise this
     * node's own id. Together with getDeviceId this gives the nodeId/deviceId pair findNodeById
     * expects.
     */
    public Long getNodeId()
    {
        return  ((this.getDevice() != null) && (this.getFather() != null)) ? this.getFather().getId() : this.id;
    }

    /**
     * The Device constructor copies the device's id onto the node, so for device nodes this
     * returns that id; other nodes get null.
     */
    public Long getDeviceId()
    {
        return  this.getDevice() != null ? this.id : null;
    }

    /**
     * Returning 0 declares no file descriptors among the parcelled contents, per the Parcelable
     * contract.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }
}
