/*
 * Fetches virtual parkings from the parking service and turns each parking's flat node list into a
 * tree of ParkingTreeNode objects, linked by their dotted paths. loadVirtualParkings keeps the raw
 * response in originalVirtualParkings and fills vpt. filterVirtualParkings then requests the
 * user's filters, and after that the UI settings. It rebuilds vptForOccupancView and
 * vptForParkingsView from originalVirtualParkings, so it needs an earlier successful load; without
 * one those lists end up empty. Results reach callers through the shared lists, which are refilled
 * in place, and through listener callbacks.
 */
package com.bririno.janus.asynctask

import com.bririno.janus.model.Device
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.model.ParkingTreeNode
import com.bririno.janus.model.VirtualParkingNode
import com.bririno.janus.model.VirtualParkingTree
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.bririno.janus.services.parking.ParkingServiceDao
import com.bririno.janus.services.parking.response.VirtualParkings
import com.bririno.janus.services.parking.response.VirtualParkingsFilter
import com.bririno.janus.services.parking.response.VirtualParkingsFilterResponse
import com.bririno.janus.services.parking.response.VirtualParkingsResponse
import com.bririno.janus.services.parking.response.VirtualParkingsUISetting
import com.bririno.janus.services.parking.response.VirtualParkingsUISettingsResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object VirtualParkingsLoader {

    /**
     * Raw response kept so each filtering pass can rebuild fresh trees from it; it stays null
     * until a load delivers data.
     */
    private var originalVirtualParkings: VirtualParkings? = null
    /**
     * Used by the filtering path; loadVirtualParkings gets its service from a new ServicesFactory
     * instead.
     */
    private val parkingService: ParkingServiceDao = ServicesFactory().parkingService

    /**
     * These public lists are cleared and refilled in place, so a caller holding a reference sees
     * later results.
     */
    val vpt = ArrayList<VirtualParkingTree>()
    val vptForOccupancView = ArrayList<VirtualParkingTree>()
    val vptForParkingsView = ArrayList<VirtualParkingTree>()
    /**
     * Holds node paths with a trailing dot, as produced by parseNodesOrder, for example "1.2.".
     */
    val occupancyViewNodesOrder = mutableListOf<String>()

    // region Interface definition
    interface OnVirtualParkingsLoadListerner {
        fun onVirtualParkingsSuccessfullyLoaded(vpt: ArrayList<VirtualParkingTree>)
        fun onVirtualParkingsLodingError()
    }

    interface OnVirtualParkingsFilterListerner {
        fun onVirtualParkingsSuccessfullyFiltered()
        fun onVirtualParkingsFilterError()
    }
    // endregion

    // region Loading methods
    fun loadVirtualParkings(listener: OnVirtualParkingsLoadListerner?) {
        ServicesFactory().parkingService.getVirtualParkings(object : JMSCallback<VirtualParkingsResponse>() {
            override fun onResponse(response: VirtualParkingsResponse?) {
                // When the response, its item or virtualparkings is null, vpt keeps its previous
                // contents.
                response?.item?.virtualparkings?.let {
                    originalVirtualParkings = it
                    // Trees are built in a temporary list so that vpt is only swapped once every
                    // tree is complete.
                    val tempvpt = ArrayList<VirtualParkingTree>()
                    originalVirtualParkings?.virtualParkings?.let {
                        for (vp in it) {
                            // This local shadows the object's vpt field, which is why the field is
                            // qualified with this@ below.
                            val vpt = VirtualParkingTree()
                            val nodes = vp.nodes
                            vpt.nodes = getVirtualParkingNodeList(nodes)
                            tempvpt.add(vpt)
                        }
                    }
                    this@VirtualParkingsLoader.vpt.clear()
                    this@VirtualParkingsLoader.vpt.addAll(tempvpt)
                }
                // Called outside the let, so success is reported even when the response carried no
                // parkings.
                listener?.onVirtualParkingsSuccessfullyLoaded(this@VirtualParkingsLoader.vpt)
            }

            override fun onErrorResponse(error: ErrorDetails) {
                listener?.onVirtualParkingsLodingError()
            }
        })
    }

    fun filterVirtualParkings(listener: OnVirtualParkingsFilterListerner?) {
        // Two requests are chained: UI settings are fetched only after the filters arrive. A
        // failure in either reports onVirtualParkingsFilterError and leaves the filtered lists
        // untouched.
        parkingService.getFilterVirtualParking(object : JMSCallback<VirtualParkingsFilterResponse>() {
            override fun onResponse(response: VirtualParkingsFilterResponse) {
                // Null items become an empty list, which createdFilteredVirtualParkings treats as
                // "keep everything".
                val vpFilters =
                    response.items?.map { virtualParkingsFilterResponseItem -> virtualParkingsFilterResponseItem.userVirtualParkingFilter }
                        ?: emptyList()

                parkingService.getVirtualParkingsUISettings(object :
                    JMSCallback<VirtualParkingsUISettingsResponse>() {
                    override fun onResponse(response: VirtualParkingsUISettingsResponse) {
                        val settings =
                            response.items?.map { virtualParkingsUISettingsResponseItem -> virtualParkingsUISettingsResponseItem.setting }
                                ?: emptyList()
                        // deviceTypeOrder is null when the setting is absent, not valid JSON or
                        // exactly "{}"; devices then keep their original order.
                        val deviceTypeOrder = parseDevicesOrder(getSettinsValue(settings, "device_type_order"))
                        val parkingsViewNodesOrder =
                            parseNodesOrder(getSettinsValue(settings, "parking_widget_nodes_order"))
                        val refoccupancyViewNodesOrder =
                            parseNodesOrder(getSettinsValue(settings, "occupancy_widget_nodes_order"))

                        vptForOccupancView.clear()
                        vptForParkingsView.clear()
                        occupancyViewNodesOrder.clear()
                        // Copied into the shared field first, so the occupancy tree and the
                        // exposed order come from the same list.
                        occupancyViewNodesOrder.addAll(refoccupancyViewNodesOrder)
                        vptForOccupancView.addAll(
                            createdFilteredVirtualParkings(
                                vpFilters,
                                deviceTypeOrder, occupancyViewNodesOrder, true
                            )
                        )
                        vptForParkingsView.addAll(
                            createdFilteredVirtualParkings(
                                vpFilters,
                                deviceTypeOrder, parkingsViewNodesOrder, false
                            )
                        )

                        listener?.onVirtualParkingsSuccessfullyFiltered()
                    }

                    override fun onErrorResponse(error: ErrorDetails) {
                        listener?.onVirtualParkingsFilterError()
                    }
                })
            }

            override fun onErrorResponse(error: ErrorDetails) {
                listener?.onVirtualParkingsFilterError()
            }
        })
    }

    /**
     * first throws when no setting has the code; the catch turns that into null, as does a null
     * list.
     */
    internal fun getSettinsValue(items: List<VirtualParkingsUISetting>?, code: String): String? {
        var value: String? = null
        return try {
            items?.let { list ->
                value = list.first { el: VirtualParkingsUISetting -> el.code == code }.value
                value
            } ?: value
        } catch (exception: Exception) {
            value
        }
    }

    /**
     * Strips braces and quotes, splits on commas and keeps the text before each colon plus a dot.
     * The numbers after the colons are dropped, so the order is the order of the text:
     * {"1.3":1,"1.2":0} gives ["1.3.", "1.2."].
     */
    internal fun parseNodesOrder(json: String?): List<String> {
        return if (json != null) json.replace("{", "")
            .replace("}", "")
            .replace("\"", "")
            .split(",")
            .map { "${it.split(":").first().trim()}." } else emptyList<String>()
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }

        return true
    }

    // Turns "typeId":position pairs into device type ids ordered by position
    internal fun parseDevicesOrder(json: String?): List<Int>? {
        // Example: {"7":1,"3":0} maps positions to ids as {1:7, 0:3}; sorting the positions gives
        // [3, 7]. A repeated position keeps the id that comes last, and a non-integer part makes
        // toInt throw, which is not caught here.
        if (json != null && isJSONValid(json) && json.compareTo("{}") != 0) {
            val UnsortedDeviceTypeOrder = HashMap<Int, Int>()
            val deviceTypeOrder = json.replace("{", "")
                .replace("}", "")
                .replace("\"", "")
                .split(",")
            for (elem in deviceTypeOrder) {
                val devPos = elem.split(":")
                UnsortedDeviceTypeOrder[devPos.last().trim().toInt()] = devPos.first().trim().toInt()
            }
            val sortedDeviceTypeIds = UnsortedDeviceTypeOrder.keys.sorted()

            val sortedDeviceTypeOrder = ArrayList<Int>()

            for (pos in sortedDeviceTypeIds) {
                sortedDeviceTypeOrder.add(UnsortedDeviceTypeOrder[pos]!!)
            }

            return sortedDeviceTypeOrder
        }
        return null
    }

    /**
     * Returns one tree per original virtual parking. Nodes are built fresh from
     * originalVirtualParkings, so the trees in vpt are never changed.
     */
    internal fun createdFilteredVirtualParkings(
        vpFilters: List<VirtualParkingsFilter>,
        deviceTypeOrder: List<Int>?,
        nodesOrder: List<String>,
        isForOccupancyView: Boolean
    ): ArrayList<VirtualParkingTree> {
        val tempvpt = ArrayList<VirtualParkingTree>()
        originalVirtualParkings?.virtualParkings?.let { originalVP ->
            for (vp in originalVP) {
                val allNodes = vp.nodes
                val allTreeNodes = allNodes.map { node ->  ParkingTreeNode(node) }
                // setFatherAndChild searches the whole list here, so a parent may appear after its
                // child in the input.
                for (node in allTreeNodes)
                    setFatherAndChild(allTreeNodes, node)

                val filteredNodes = mutableListOf<ParkingTreeNode>()
                val removedNodes = mutableListOf<ParkingTreeNode>()
                val filteredDevices = mutableListOf<Device>()
                for (node in allTreeNodes) {
                    // Site and parking nodes survive only if a filter names their id with deviceId
                    // 0. All other node kinds always survive, and with no filters everything does.
                    if (node.isSite() || node.isParking()){
                        if(vpFilters.isNotEmpty()){
                            for(filter in vpFilters){
                                if(filter.virtualParkingId == node.id && filter.deviceId == 0L){
                                    filteredNodes.add(node)
                                }
                            }
                        }else{
                            filteredNodes.add(node)
                        }
                    }else{
                        filteredNodes.add(node)
                    }
                    // A device is kept when some filter carries its id and that filter's
                    // virtualParkingId matches a node of this same parking.
                    node.devices?.let {allDevs ->
                        for(dev in allDevs){
                            if(vpFilters.isNotEmpty()){
                                for(filter in vpFilters){
                                    if(filter.deviceId == dev.id){
                                        val parent = allTreeNodes.firstOrNull { nodeVP ->  nodeVP.id == filter.virtualParkingId }
                                        parent?.let {
                                            filteredDevices.add(dev)
                                        }
                                    }
                                }
                            }else{
                                filteredDevices.add(dev)
                            }
                        }
                    }
                    if(!filteredNodes.contains(node)){
                        removedNodes.add(node)
                    }
                }

                // Parkings view only: a removed site comes back when any of its direct parking
                // children survived, so the parking still has its site above it. Iteration runs
                // over a copy because removedNodes shrinks inside the loop.
                if(!isForOccupancyView){
                    for(sitenode in removedNodes.toList()){
                        if(sitenode.isSite())
                            for (parkingNode in sitenode.children) {
                                if (parkingNode.isParking()) {
                                    if (filteredNodes.contains(parkingNode)) {
                                        filteredNodes.add(sitenode)
                                        removedNodes.remove(sitenode)
                                        break
                                    }
                                }
                            }
                    }
                }

                /* Remove nodes under non checked nodes */
                for(nodeToRemove in removedNodes){
                    // Detaches the removed node from every kept node, then drops each node in its
                    // allChildren from the kept list and from kept nodes' children.
                    for(node in filteredNodes){
                        node.children.remove(nodeToRemove)
                    }
                    for(nodeChild in nodeToRemove.allChildren){
                        filteredNodes.remove(nodeChild)
                        for(node in filteredNodes){
                            node.children.remove(nodeChild)
                        }
                    }
                }

                // Collects each kept node followed by its device nodes; this list becomes the
                // tree's node list.
                val newTreeNodes = ArrayList<ParkingTreeNode>()
                for (node in filteredNodes){
                    newTreeNodes.add(node)
                    // Children whose path appears in nodesOrder move to the front, in nodesOrder
                    // order, and the rest keep their relative order. Example: children [1.1.,
                    // 1.2., 1.3.] with order ["1.3.", "1.1."] become [1.3., 1.1., 1.2.].
                    var nodeChildrens = ArrayList(node.children)
                    var nextPosition = 0
                    for (nodePath in nodesOrder) {
                        for (child in node.children) {
                            if (child.path == nodePath) {
                                nodeChildrens.remove(child)
                                nodeChildrens.add(nextPosition, child)
                                nextPosition++
                            }
                        }
                    }
                    node.children = nodeChildrens
                    // Devices are restricted to filteredDevices and then moved forward by type,
                    // using the same scheme. With order [5], types [2, 5, 5] become [5, 5, 2].
                    node.devices?.let {allDevs ->
                        val devices = allDevs
                            .filter { dev -> dev in filteredDevices }
                        val sortedDevices = ArrayList(devices)
                        if (deviceTypeOrder != null) {
                            var index = 0
                            for (devTypeId in deviceTypeOrder) {
                                for (dev in devices) {
                                    if (dev.deviceTypeId == devTypeId) {
                                        sortedDevices.remove(dev)
                                        sortedDevices.add(index, dev)
                                        index += 1
                                    }
                                }
                            }
                        }
                        node.devices = sortedDevices
                        // Device nodes are appended after the reordered child nodes. Sub-device
                        // nodes are given this node as father and added to its children, but are
                        // not added to newTreeNodes.
                        for (device in sortedDevices) {
                            val n = ParkingTreeNode(device)
                            n.father = node
                            node.children.add(n)
                            newTreeNodes.add(n)
                            for (subDevice in device.subDevices) {
                                val sn = ParkingTreeNode(subDevice)
                                sn.father = node
                                node.children.add(sn)
                            }
                        }
                    }
                }

                val newVPTree = VirtualParkingTree()
                val anodes = ArrayList<ParkingTreeNode>()
                // The nodes are copied into a new list, so clearing newTreeNodes below does not
                // empty the stored tree.
                anodes.addAll(newTreeNodes)
                newVPTree.nodes = anodes
                tempvpt.add(newVPTree)
                newTreeNodes.clear()
            }
        }
        return tempvpt
    }

    /**
     * Builds the tree used by vpt. A parent is looked up only among nodes already added, so in vpn
     * a node must come after its parent. Each node's device and sub-device nodes are added to the
     * list before the node itself.
     */
    internal fun getVirtualParkingNodeList(vpn: List<VirtualParkingNode>): List<ParkingTreeNode> {
        val virtualParkingNode = ArrayList<ParkingTreeNode>()
        for (node in vpn) {
            val n = ParkingTreeNode(node)
            setFatherAndChild(virtualParkingNode, n)

            // Device nodes hang under their owning node and sub-device nodes under their device
            // node, each kept in the flat list as well.
            if (!n.devices.isEmpty()) {
                for (device in n.devices) {
                    val dn = ParkingTreeNode(device)
                    dn.device = device
                    dn.father = n
                    n.children.add(dn)
                    virtualParkingNode.add(dn)

                    if (!device.subDevices.isEmpty()) {
                        for (subdevice in device.subDevices) {
                            val sn = ParkingTreeNode(subdevice)
                            sn.father = dn
                            dn.children.add(sn)
                            virtualParkingNode.add(sn)
                        }
                    }

                }
            }
            // Adding the node only now means later nodes in vpn can find it as their parent, but
            // it cannot be its own.
            virtualParkingNode.add(n)
        }

        return virtualParkingNode
    }

    // endregion

    // region Tree management

    private fun setFatherAndChild(vpnList: List<ParkingTreeNode>, currentNode: ParkingTreeNode) {
        // The parent path is every segment but the last, each followed by a dot. "1.4.7." splits
        // to [1, 4, 7] after the empty tail is dropped, giving "1.4."; a single-segment path gives
        // an empty parent path.
        val fPath = StringBuilder()

        val fathersChain = currentNode.path.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0 until fathersChain.size - 1) {
            fPath.append(fathersChain[i]).append(".")
        }

        for (nodeL1 in vpnList) {
            // Matching ignores case, and the first matching node in the list becomes the parent.
            if (nodeL1.path.equals(fPath.toString(), ignoreCase = true)) {
                nodeL1.children.add(currentNode)
                currentNode.father = nodeL1
                break
            }
        }
    }

}
// endregion
