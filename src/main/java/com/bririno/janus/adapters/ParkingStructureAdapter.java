package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.AlarmTicketFormManager;
import com.bririno.janus.monitoring.LPRFormManager;
import com.bririno.janus.monitoring.LPRFragment;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Structure list for a screen driven by either an LPR form manager or an alarm ticket form
 * manager. Each constructor sets exactly one of them and leaves the other null.
 */
public class ParkingStructureAdapter extends BaseAdapter {

    private final Context context;
    private List<ParkingTreeNode> nodes;
    private LPRFormManager formManager;
    private AlarmTicketFormManager alarmTicketFormManager;
    /**
     * Nothing in this class changes this from false, so back navigation here always drops nodes
     * that have a device.
     */
    private boolean withDevice = false;

    public ParkingStructureAdapter(List<ParkingTreeNode> nodes, Context context, AlarmTicketFormManager alarmTicketFormManager) {

        this.nodes = nodes;
        this.context = context;
        this.alarmTicketFormManager = alarmTicketFormManager;
        this.formManager = null;

    }

    public ParkingStructureAdapter(List<ParkingTreeNode> nodes, Context context, LPRFormManager formManager) {

        this.nodes = nodes;
        this.context = context;
        this.formManager = formManager;
        this.alarmTicketFormManager = null;

    }

    /**
     * Restituisce il numero di elementi nella lista dei nodi
     *
     * @return : numero di nodi
     */
    @Override
    public int getCount() {
        return nodes.size();
    }

    /**
     * Resituisce un elemento dalla lista di nodi di una data posizione
     *
     * @param i: l'indice del nodo da recuperare
     * @return : il nodo richiesto
     */
    @Override
    public Object getItem(int i) {
        return nodes.get(i);
    }

    /**
     * Restituisce l'identificativo dell'elemento, ossia la sua posizione
     *
     * @param i: posizione dell'elemento
     * @return : la posizione stessa
     */
    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes whenever the list is swapped.
        return i;
    }

    /**
     * Recupera la view di un item della lista
     *
     * @param position: posizione del nodo nella lista
     * @param convertView: la view del nodo
     * @param parent: il gruppo contenitore della lista
     * @return : la view rappresentante l' elemento della lista
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /* instanzia layout */
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated every time; visibility set below never leaks into another
        // position.
        View list_view_item = Objects.requireNonNull(inflater).inflate(R.layout.list_item, parent, false);

        /* set del nome parcheggio */
        TextView parkingNameView = list_view_item.findViewById(R.id.prking_name);
        /* cella selezionata */
        final ParkingTreeNode ptn = (ParkingTreeNode) getItem(position);
        String name = ptn.name;
        if (null != ptn.getDevice()) {
            name = ptn.getDevice().name;
        }
        parkingNameView.setText(name);

        View deviceLayout = list_view_item.findViewById(R.id.alarms_device_layout);
        View alarmsCounterLayout = list_view_item.findViewById(R.id.alarms_counter_layout);

        if (null != ptn.getDevice()) {
            /* mostra il layout relativo al device */
            deviceLayout.setVisibility(View.VISIBLE);
            // The alarm counter layout is hidden in both branches.
            alarmsCounterLayout.setVisibility(View.GONE);

            /* icona per Monitoring */
            String drawableRes = ptn.getDrawableResource();
            int deviceIconRes = Utils.getResourceId(drawableRes, "drawable", context.getPackageName(), context);
            // -1 means no drawable matches the node's resource name; the generic device icon is
            // used instead.
            if (deviceIconRes == -1) {
                deviceIconRes = R.drawable.device_generic;
            }
            ImageView deviceIcon = list_view_item.findViewById(R.id.monitoring_device_icon);
            deviceIcon.setImageResource(deviceIconRes);
            deviceIcon.setColorFilter(context.getResources().getColor(R.color.blue_background));

            /* nasconde l'allarme */
            TextView alarmsCounterView = list_view_item.findViewById(R.id.alarms_counter);
            alarmsCounterView.setVisibility(View.GONE);

        } else {
            /* nasconde il device-layout e il contatore di allarmi */
            deviceLayout.setVisibility(View.GONE);
            alarmsCounterLayout.setVisibility(View.GONE);
        }
        View nodeDetails = list_view_item.findViewById(R.id.node_details);

        /* per l'ultimo livello la lista contiene foglie - non occorre back button */
        if (!VirtualParkingTree.firstLevel(nodes) && position == 0) {

            // In a list below the first level, row 0 is the father of the others. Tapping anywhere
            // on it, or on its back button, goes up one level.
            View listView = list_view_item.findViewById(R.id.list_item);
            int backgroundRes = R.drawable.selector_monitoring_list_item;
            listView.setBackgroundResource(backgroundRes);

            /* back space */
            ImageButton back_button = list_view_item.findViewById(R.id.list_back_button);
            back_button.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener() {

                /* se  non è il primo livello bisogna ricostruire l'albero dei parcheggi dal nodo padre */

                @Override
                public void onClick(View v) {

                    List<ParkingTreeNode> parkingNodes = new ArrayList<>();
                    String label = LocalizationManager.getLocalizedValue(context, "generic.no_selection");
                    // Returning to the roots keeps the no-selection label and passes a null id to
                    // the form manager.
                    Long id = null;

                    /* se la lista contiene roots, ossia sottoalberi allora nodo padre viene selezionato per la nuova lista */
                    if (ptn.getFather() != null) {

                        Timber.i(" father name: %s", ptn.getFather().name);

                        /* aggiungi il padre */
                        parkingNodes.add(ptn.getFather());

                        /* recupera il nome da utilizzare nell'header di lprfragment */
                        label = ptn.getFather().name;

                        /* aggiungi i figli del padre */
                        parkingNodes.addAll(ptn.getFather().getChildren());

                        if (!withDevice) {

                            parkingNodes = ParkingTreeNode.getNodesWithoutDevice(parkingNodes);

                        }
                        // The father's id is what the form list is filtered by after going up.
                        id = ptn.getFather().id;

                    } else {

                        /* non c'è alcun padre vuol dire che è una radice */
                        for (VirtualParkingTree virtualParkingTree : ((MenuActivity) context).getVpt()) {

                            // The context must be a MenuActivity or this cast throws.
                            parkingNodes.addAll(virtualParkingTree.getRoots());

                        }

                        if (!withDevice) {

                            parkingNodes = ParkingTreeNode.getNodesWithoutDevice(parkingNodes);

                        }
                    }

                    /* set dei parking node in model */
                    nodes = parkingNodes;

                    /* notifica adapter */
                    ParkingStructureAdapter.this.notifyDataSetChanged();

                    /* aggiorna header */
                    LPRFragment.setHeaderLabel(context, label);

                    // The LPR manager is checked first. Since only one of the two is set, at most
                    // one filter runs.
                    if (null != formManager) {

                        /* aggiornamento lista */
                        formManager.filterLprList(id);

                    } else if(null != alarmTicketFormManager) {

                        /* aggiornamento lista */
                        alarmTicketFormManager.filterAlarmTicket(id);

                    }
                }
            };

            back_button.setOnClickListener(onClickListener);
            list_view_item.setOnClickListener(onClickListener);

            // The header row has no details button; only ordinary rows open node details.
            nodeDetails.setVisibility(View.GONE);

        } else {

            nodeDetails.setVisibility(View.VISIBLE);
            nodeDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    /* apre la lista di dettaglio del nodo */
                    OccupancyUtils occupancyUtils = new OccupancyUtils();
                    // Node details always open with the LPR tile function and icon and a starting
                    // index of 0, whichever form manager is set.
                    occupancyUtils.openNodeDetails(ptn, context, 0, OnClickTile.TileFunction.LPR, R.drawable.icon_lpr_over, false, false);

                }
            });

        }

        return list_view_item;

    }

    public void setNodes(List<ParkingTreeNode> nodes) {

        this.nodes = nodes;

    }

    public List<ParkingTreeNode> getNodes() {

        return nodes;

    }
}
