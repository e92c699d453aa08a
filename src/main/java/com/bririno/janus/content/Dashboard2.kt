/*
 * Builds a scrollable dashboard of tile categories in code, choosing the categories from the
 * "cashier" and "mobile" fragment arguments. onCreateView puts a vertical LinearLayout inside a
 * ScrollView. create() then adds a label and rows of tiles for each category, updates the title
 * bar and sets the contextual menu. addTiles wraps tiles into rows by column span, and createTiles
 * builds each tile and sizes it from the display metrics. After the first view creation, firstTime
 * stays false, even across a saved-state restore, so the server check of this device as a handheld
 * cashier is not repeated. The check for running parking events runs on every view creation.
 */
package com.bririno.janus.content

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bririno.cashier.services.configuration.response.CashierConfigurationResponse
import com.bririno.cashier.services.configuration.response.HandheldCashierDeviceDTO
import com.bririno.cashier.view.CashierDashboardActivity
import com.bririno.janus.ApplicationContext
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.actions.ParkingAction
import com.bririno.janus.dialog.ManageDialog
import com.bririno.janus.model.ErrorCode
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.model.ManagementSystemProperty
import com.bririno.janus.model.ParkingTreeNode
import com.bririno.janus.monitoring.MonitoringUtils
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.bririno.janus.services.parking.response.VirtualParkingsResponse
import com.faac.jms.R

import java.util.LinkedList

import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber

/**
 * Fragment that rebuilds its whole view tree each time onCreateView runs, with no layout XML for
 * the container.
 */
class Dashboard2 : Fragment() {

    /**
     * Root view returned by onCreateView; it is assigned there and holds linearLayout as its only
     * child.
     */
    lateinit var dashboard: ScrollView

    /**
     * Tile height in pixels; createTiles overwrites it for every tile, so it only holds the value
     * for the last tile built.
     */
    private var dimensions: Int = 0
    /**
     * Vertical container for every category label, tile row and the no-licence message; create()
     * and addTiles need it set by onCreateView first.
     */
    private var linearLayout: LinearLayout? = null

    /**
     * Gates the cashier check in onCreateView; it is cleared after the first view creation and
     * restored as false from saved state.
     */
    private var firstTime = true

    companion object {
        /**
         * Top margin in raw pixels (not converted from dp) for every category label except the
         * first.
         */
        private const val MARGIN_TOP = 30
    }

    /**
     * Class to set category name and tile array for category
     *
     */
    inner class TilesCategory(labelString: String?, tiles: List<Tile2>) {

        /**
         * Literal label text; when it is non-null it takes precedence over the label resource id.
         */
        private var labelString: String? = null
        /**
         * String resource id read by getLabel only when labelString is null.
         */
        internal var label: Int = 0

        /**
         * Total column span that one row of tiles may hold: 3 in portrait, 5 otherwise, fixed when
         * the category is built.
         */
        var weightSum: Int = 0
        var tiles: List<Tile2> = LinkedList<Tile2>()

        /**
         * Reads the enclosing fragment's activity, so a category must be built while the fragment
         * is attached.
         */
        init {
            this.labelString = labelString
            this.tiles = tiles
            weightSum = if (Utils.isPortait(activity)) 3 else 5
        }

        /**
         * Returns labelString if set; otherwise it resolves the label resource through the
         * context, or returns null when no usable context is given.
         */
        fun getLabel(context: Context?): String? {
            return if (labelString != null) {
                labelString
            } else if (context != null && context.resources != null) {
                context.resources.getString(label)
            } else {
                null
            }
        }
    }

    /**
     * Get tiles for dashboard
     *
     * @return the lis of tiles
     */
    private val tiles: List<Dashboard2.TilesCategory>
        get() {

            // A fresh list is built on every read. The order is cashier first, then monitoring,
            // then data analysis, and create() shows categories in that order.
            val tilesCategoryList = ArrayList<Dashboard2.TilesCategory>()
            // The cashier category needs both the argument and a rugged device; checkCashier tests
            // the same two conditions.
            if (arguments != null && arguments!!.getBoolean("cashier", false) && Utils
                            .isRuggedDevice()) {
                val cashierTilesCategory = TilesCategory(LocalizationManager
                        .getLocalizedValue
                                (activity, R.string.dashboard_cashier), Tile2.getCashierTiles(activity))
                tilesCategoryList.add(cashierTilesCategory)

            }

            // The "mobile" argument adds two categories at once, monitoring and data analysis.
            if (arguments != null && arguments!!.getBoolean("mobile", false)) {
                //add monitoring category
                val tilesCategory = TilesCategory(LocalizationManager
                        .getLocalizedValue
                                (activity, "dashboard.monitoring"), Tile2.getMonitoringTileList(activity))

                tilesCategoryList.add(tilesCategory)

                //add data analysis category
                val tilesDataAnalysisCategory = TilesCategory(LocalizationManager
                        .getLocalizedValue
                                (activity, "dashboard.data_analysis"), Tile2.getReportingTileList(activity))

                tilesCategoryList.add(tilesDataAnalysisCategory)
            }

            return tilesCategoryList
        }


    /**
     * Initialize the screen
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new container is made on every call, so views from an earlier view creation are never
        // reused.
        linearLayout = LinearLayout(activity)
        linearLayout?.orientation = LinearLayout.VERTICAL
        dashboard = ScrollView(activity)
        dashboard.addView(linearLayout)

        // create() must run after linearLayout exists, because it adds every label and tile row to
        // it.
        create()
        // Clears retrieved reports each time the dashboard view is created.
        Utils.deleteAllRetrievedReports(activity)
        if (firstTime) {
            if (arguments != null && arguments!!.getBoolean("cashier", false)) {
                checkCashier()
            }
        }
        // Cleared after the first pass, so going back to this fragment does not trigger
        // checkCashier again.
        firstTime = false
        // Starts an asynchronous request; the event button is shown later, in the callback.
        checkAnyEventStartForParking()

        return dashboard
    }


    /**
     * Asks the parking service for the parking tree and looks only at the nodes of the first
     * virtual parking. At the first node with a non-empty eventParkingRunning list, it shows the
     * event_button view and tells the MenuActivity that events are visible, then stops looking.
     */
    fun checkAnyEventStartForParking() {
        val jmsService = ServicesFactory().parkingService
        jmsService.getOriginalTree(object : JMSCallback<VirtualParkingsResponse>() {

            protected override fun onResponse(response: VirtualParkingsResponse?) {
                // The response can arrive after the fragment is detached; without this check the
                // activity!! calls below would throw.
                if (activity == null) return
                val virtualParkingList = response?.item?.virtualparkings?.virtualParkings
                if (virtualParkingList != null && virtualParkingList.isNotEmpty()) {
                    val parkingLevel0 = virtualParkingList[0]
                    for (vp in parkingLevel0!!.nodes) {
                        if (vp.eventParkingRunning != null && vp.eventParkingRunning.size > 0) {
                            if (Utils.isTablet()) {
                                // The event_button view is looked up as an ImageButton on tablets
                                // and as an ImageView otherwise.
                                activity!!.findViewById<ImageButton>(R.id.event_button).visibility = View.VISIBLE
                            } else {
                                activity!!.findViewById<ImageView>(R.id.event_button).visibility = View.VISIBLE
                            }
                            (activity!! as MenuActivity).setEventVisibility(true)
                            // One running event is enough, so the remaining nodes are not scanned.
                            break
                        }
                    }
                }
            }

            // Errors are ignored, so the event button keeps whatever visibility it already had.
            protected override fun onErrorResponse(error: ErrorDetails?) {

            }
        })
    }


    /**
     * Restores firstTime from a saved state so that a recreated fragment keeps the earlier
     * decision.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // Restore whether the dashboard was already shown.
            firstTime = savedInstanceState.getBoolean("FIRST_TIME")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always stores false, because by the time state is saved the view has been created at
        // least once.
        outState.putBoolean("FIRST_TIME", false)
    }

    /**
     * Fills linearLayout with a label and tile rows for each category, or with a centred message
     * when there are none. It then updates the title bar and sets the contextual menu for the
     * activity.
     */
    private fun create() {
        // The cast fails when the activity is null, so this must run while the fragment is
        // attached.
        val inflater = activity?.baseContext
                ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val tilesCategoryList = tiles

        // Every label is followed right away by its tile rows, so each category's rows sit
        // directly below its own label.
        for (i in tilesCategoryList.indices) {
            val tilesCategory = tilesCategoryList[i]

            val label = inflater.inflate(R.layout.dashboard_label, null) as TextView
            label.text = tilesCategory.getLabel(activity)

            // Left margin example: portrait uses 10 dp, so on a density of 2 it is 20 px.
            // Landscape uses 20 dp, which gives 40 px.
            val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            var margin = 20
            if (Utils.isPortait(activity)) {
                margin = 10
            }
            val scale = Utils.convertDpToPixels(activity, margin.toFloat()).toInt()
            // The first label gets a 5 px top margin so that it sits close to the top edge; later
            // labels get MARGIN_TOP to separate the categories.
            if (i == 0)
                params.setMargins(scale, 5, 0, 0)
            else
                params.setMargins(scale, MARGIN_TOP, 0, 0)

            label.layoutParams = params

            linearLayout?.addView(label)

            val paddingDp = 10
            val paddingPixel = Utils.convertDpToPixels(activity, paddingDp.toFloat())
            val paddingToPixelInt = paddingPixel.toInt()
            // The same bottom padding of 10 dp is set again on each pass, so the result does not
            // depend on the number of categories.
            linearLayout?.setPadding(0, 0, 0, paddingToPixelInt)
            addTiles(tilesCategory)
        }

        // No tile category to show
        if (tilesCategoryList.isEmpty()) {
            val labelText = inflater.inflate(R.layout.dashboard_label, null) as TextView
            labelText.text = LocalizationManager.getLocalizedValue(context, R.string.userNotHaveLicenses)
            labelText.gravity = Gravity.CENTER
            val paddingDp = resources.getDimension(R.dimen.padding).toInt()
            labelText.setPadding(paddingDp, 0, paddingDp, 0)
            val frame = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            frame.gravity = Gravity.CENTER
            // Full-size frame parameters with centre gravity let the message sit in the middle of
            // the scroll area.
            linearLayout?.layoutParams = frame
            labelText.layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            linearLayout?.addView(labelText)
        }

        // Runs after the tiles are built, including when there are no tiles, so the title bar is
        // always updated.
        modifyStatusBar()
        val contextualMenuItems = ContextualMenuItems(activity)
        MonitoringUtils.setContextualMenu(contextualMenuItems.items, activity)
    }


    /**
     * Packs tiles into horizontal rows whose weightSum equals the category's weightSum. When
     * adding a tile would push the running span total past weightSum, a new row is started.
     * Example with weightSum 3 and spans 1, 2, 1: the total goes 1, then 3 (same row), then 4,
     * which is more than 3, so the third tile starts a new row and the total resets to 1.
     */
    private fun addTiles(tilesCategory: Dashboard2.TilesCategory) {
        val relativeParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        var linearLayoutTmp = LinearLayout(activity)

        val paddingDp = 10
        val paddingPixel = Utils.convertDpToPixels(activity, paddingDp.toFloat())
        val paddingToPixelInt = paddingPixel.toInt()

        linearLayoutTmp.setPadding(paddingToPixelInt, paddingToPixelInt, 0, 0)
        linearLayoutTmp.weightSum = tilesCategory.weightSum.toFloat()

        // One LayoutParams instance is shared by every row in this category.
        linearLayoutTmp.layoutParams = relativeParams

        linearLayout?.addView(linearLayoutTmp)
        var columnSpanTot = 0
        val iterator = tilesCategory.tiles.iterator()
        while (iterator.hasNext()) {

            val tile = iterator.next()

            Timber.d("columnSpanTot: $columnSpanTot wightSum: ${tilesCategory.weightSum}")
            // The tile view is built before the span check, so the check only decides which row it
            // goes into.
            val tileView = createTiles(tile, tilesCategory)
            columnSpanTot += tile.columnSpan

            if (columnSpanTot > tilesCategory.weightSum) {
                linearLayoutTmp = LinearLayout(activity)
                linearLayoutTmp.layoutParams = relativeParams
                linearLayoutTmp.setPadding(paddingToPixelInt, paddingToPixelInt, 0, 0)
                linearLayoutTmp.weightSum = tilesCategory.weightSum.toFloat()
                linearLayout?.addView(linearLayoutTmp)
                // The total restarts at this tile's span, because the tile is the first one in the
                // new row.
                columnSpanTot = tile.columnSpan
            }

            linearLayoutTmp.addView(tileView)
        }
    }


    /**
     * Builds one tile: a coloured LinearLayout holding the icon and label, with a click action set
     * from the tile's function. Its height comes from the display metrics and its width is a
     * weight equal to its columnSpan.
     */
    @SuppressLint("ResourceAsColor")
    private fun createTiles(tile: Tile2, tilesCategory: Dashboard2.TilesCategory): View {
        //configuration tiles
        val imageView = ImageView(activity)
        val drawableResourceId = tile.icon
        // The tile's icon field is used directly as a drawable resource id.
        val icon = resources.getDrawable(drawableResourceId, context?.theme)

        val paddingDp = 10
        val paddingPixel = Utils.convertDpToPixels(activity, paddingDp.toFloat())
        val paddingToPixelInt = paddingPixel.toInt()
        imageView.setPadding(paddingToPixelInt, paddingToPixelInt, paddingToPixelInt, paddingToPixelInt)

        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setBackgroundColor(Color.TRANSPARENT)
        imageView.isFocusable = false
        imageView.setImageDrawable(icon)

        //configuration label
        val descriptionTv = TextViewCustom(activity)
        descriptionTv.text = tile.getLabel(activity)

        // Wide tiles put the text beside the icon, so it starts at the left; single-column tiles
        // centre the text under the icon.
        if (tile.columnSpan > 1) {
            descriptionTv.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            descriptionTv.gravity = Gravity.CENTER
        }
        descriptionTv.setTextColor(Color.WHITE)
        // This padding is in raw pixels, unlike the dp-converted padding of the icon.
        descriptionTv.setPadding(10, 0, 10, 0)
        if (Utils.isTablet(activity)) {
            descriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        } else {
            descriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        // Limits labels to two lines so that the text stays within the fixed tile height.
        descriptionTv.maxLines = 2


        val layout = LinearLayout(activity)
        layout.setBackgroundResource(tile.backgroundColor)

        val function = tile.function
        // Passes the category's tiles, converted by Tile2.getTiles, to OnClickTile along with the
        // function, and the click behaviour is attached to this tile's layout.
        val tiles = Tile2.getTiles(tilesCategory.tiles)

        OnClickTile.chooseFunction(function, tiles, layout)

        val displaymetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels
        val width = displaymetrics.widthPixels

        // Portrait tablet example: the margin total is 10 × 5 = 50, so a width of 1200 gives (1200
        // − 50) / 4.5 ≈ 255 px. Portrait phone example: the margin total is 35, so a width of 1080
        // gives (1080 − 35) / 3 ≈ 348 px.
        if (Utils.isPortait(activity)) {

            var marginTotal = 10.0
            val numberCellGridForRawTablet: Double
            val numberCellGridForRawSmartphone: Double
            if (Utils.isTablet(activity)) {
                numberCellGridForRawTablet = 5.0
                marginTotal *= numberCellGridForRawTablet
                dimensions = (1.0 / (numberCellGridForRawTablet - 0.5) * (width - marginTotal)).toInt()
            } else {
                numberCellGridForRawSmartphone = 3.5
                marginTotal *= numberCellGridForRawSmartphone

                dimensions = (1.0 / (numberCellGridForRawSmartphone - 0.5) * (width - marginTotal)).toInt()

            }
        } else {
            // In landscape the shorter screen side is used, so a 1920 × 1080 display gives 1080 /
            // 4.5 = 240 px.
            var minDimension = width
            if (height < width) {
                minDimension = height
            }
            dimensions = (minDimension.toDouble() / 4.5).toInt()
        }

        // The width is 0 with a weight of columnSpan, so the tile takes columnSpan / weightSum of
        // its row. Every tile gets the same height, whatever its span.
        val params = LinearLayout.LayoutParams(
                0, dimensions, tile.columnSpan.toFloat())

        params.setMargins(0, 0, Utils.convertDpToPixels(activity, 10f).toInt(), 0)

        // The total of 11 equals the icon weight 4 plus the label weight 7 given to the two
        // children below.
        layout.weightSum = 11f
        // Wide tiles are laid out horizontally, with the icon beside the text; single-column tiles
        // stack them vertically.
        layout.orientation = if (tile.columnSpan > 1) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        layout.layoutParams = params

        // In a horizontal tile the icon gets width 0 and takes 4/11 of the width; in a vertical
        // tile it uses the full width.
        layout.addView(imageView, LinearLayout.LayoutParams(
                if (tile.columnSpan > 1) 0 else LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT).apply { weight = 4f })

        layout.addView(descriptionTv, LinearLayout.LayoutParams(if (tile.columnSpan <= 1) LinearLayout.LayoutParams.MATCH_PARENT else 0, LinearLayout.LayoutParams.MATCH_PARENT).apply { weight = 7f })

        return layout
    }

    /**
     * Modify the title bar
     */
    private fun modifyStatusBar() {
        // Hides the context_buttons view, then sets the title to the stored parkingNameJms value,
        // or to the localized dashboard text when that value is empty.
        val parent = activity?.findViewById<View>(R.id.context_buttons)
        parent?.visibility = View.GONE
        var text: TextView? = null
        if (activity != null) {
            text = activity?.findViewById<TextView>(R.id.title)
        }
        // activity!! throws if the fragment is detached, even though the lines above allow a null
        // activity.
        val sharedPreferences = activity!!.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val parkingNameJms = sharedPreferences.getString("parkingNameJms", "")
        // A non-empty stored parking name replaces the generic title; long names are cut with an
        // ellipsis at the end.
        if (parkingNameJms.compareTo("") != 0) {
            text?.text = sharedPreferences.getString("parkingNameJms", "")
            text?.ellipsize = TextUtils.TruncateAt.END
        } else {
            text?.text = LocalizationManager.getLocalizedValue(activity, "generic.dashboard")
        }
    }

    /**
     * Sends Build.SERIAL to the cashier configuration service. On success it finds the device's
     * father node among MenuActivity.allNodes and loads that node's management settings into the
     * application context. It also saves the device id when the returned mobileIdentifier matches
     * the serial, or clears it when it does not.
     */
    private fun checkCashier() {
        if (arguments != null && arguments!!.getBoolean("cashier", false) && Utils.isRuggedDevice()) {
            // The serial is both the key sent to the server and the value compared with
            // mobileIdentifier below.
            val androidId = Build.SERIAL
            val advanceJMSService = ServicesFactory().cashierConfigurationService
            advanceJMSService.check(androidId, object : JMSCallback<CashierConfigurationResponse>() {
                override fun onResponse(response: CashierConfigurationResponse) {
                    try {
                        val prefs = activity?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

                        if (response.item != null && prefs != null) {
                            // This assumes the host activity is a MenuActivity; a different host
                            // throws, and the outer catch logs it.
                            val nodes = (activity as MenuActivity).allNodes
                            val fatherNodeId = (response.item as HandheldCashierDeviceDTO).handheldCashierDevice.fatherNodeId
                            // Looks up the father node by fatherNodeId together with the device
                            // id; when nothing is found, no management settings are requested.
                            val fatherNode = ParkingTreeNode.findNodeById(nodes, fatherNodeId,
                                    (response.item as HandheldCashierDeviceDTO).handheldCashierDevice.deviceId, null)
                            if (fatherNode != null) {
                                //retrieve options
                                val service = ParkingAction()
                                service.getManagementSettings(Utils.getToken(activity), Utils.getServerUrl(activity), activity,
                                        fatherNode, null, object : ParkingAction.Listener {
                                    override fun onActionSuccess(json: JSONObject) {
                                        try {
                                            val g = Gson()
                                            // Each element of "items" is expected to wrap its data
                                            // in a "managementsystemproperty" object, which Gson
                                            // maps to ManagementSystemProperty.
                                            val jsonarray = json.getJSONArray("items")
                                            val msps = ArrayList<ManagementSystemProperty>()
                                            for (j in 0 until jsonarray.length()) {
                                                val jsonobject = jsonarray.getJSONObject(j)
                                                val msp = jsonobject.getJSONObject("managementsystemproperty")

                                                msps.add(g.fromJson(msp.toString(), ManagementSystemProperty::class.java))
                                                (activity?.applicationContext as ApplicationContext).setMsProperties(msps)
                                            }

                                        } catch (e: Exception) {
                                            // A parsing failure is logged, and any properties
                                            // stored before the failure stay in place.
                                            Timber.e(e)
                                        }

                                    }

                                    // A failed settings request is ignored.
                                    override fun onActionError(errorMessage: String) {

                                    }
                                })
                            }

                            // The device id is saved only when the server's mobileIdentifier
                            // matches this device's serial; otherwise the stored id is cleared by
                            // saving null.
                            if (androidId == (response.item as HandheldCashierDeviceDTO).handheldCashierDevice.mobileIdentifier) {
                                Utils.saveDeviceId(context, (response.item as HandheldCashierDeviceDTO).handheldCashierDevice.deviceId)
                            } else {
                                Utils.saveDeviceId(context, null)
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                }

                override fun onErrorResponse(error: ErrorDetails?) {
                    try {
                        // The not-configured error code sends the user to the add-device screen;
                        // any other error shows a localized dialog.
                        if (error != null && ErrorCode.ERROR_DEVICE_NOT_CONFIGURED == error.code) {
                            openAddDevice()
                        } else {
                            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, R.string
                                    .cashier_error_check_device), activity)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                }
            })
        }
    }

    /**
     * Opens CashierDashboardActivity, passing the CASHIER_ADD_DEVICE fragment type name in the
     * "fragment" extra.
     */
    fun openAddDevice() {
        val intent = Intent(activity, CashierDashboardActivity::class.java)
        intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_ADD_DEVICE.name)
        activity?.startActivity(intent)
    }

}
