package com.bririno.janus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.monitoring.Parking;
import com.bririno.janus.monitoring.ParkingUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Questa classe rappresenta l'adapter per la lista dei nodi della struttura del parcheggio
 */
public class ParkingListAdapter extends BaseAdapter {

    /**
     * Public because the back-button handler swaps this list directly on the adapter it finds in
     * the activity's list view, before calling notifyDataSetChanged.
     */
    public List<ParkingTreeNode> parkingList;
    private final Context context;

    /**
     * Costruttore
     *
     * @param n: la lista di nodi
     * @param c: il contesto dell'activity che lo contiene
     */
    public ParkingListAdapter(List<ParkingTreeNode> n, Context c) {
        parkingList = n;
        context = c;
    }

    /**
     * Restituisce il numero di elementi nella lista dei nodi
     *
     * @return : numero di nodi
     */
    @Override
    public int getCount() {
        return parkingList.size();
    }

    /**
     * Resituisce un elemento dalla lista di nodi di una data posizione
     *
     * @param i: l'indice del nodo da recuperare
     * @return : il nodo richiesto
     */
    @Override
    public Object getItem(int i) {
        return parkingList.get(i);
    }

    /**
     * Questo metodo non è utilizzato, perché agli elementi della lista non è associato alcun identificativo
     *
     * @return : restituisce sempre zero
     */
    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart. Rows are identified only by
        // position.
        return 0;
    }

    /**
     * Recupera la view di un item della lista
     *
     * @param position: posizione del nodo nella lista
     * @param convertView: la view del nodo
     * @param parent: il gruppo contenitore della lista
     * @return : la view rappresentante l' elemento della lista
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Timber.i("parking list adapter called");

        /* instanzia layout */
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused: each call inflates a fresh row. Header styling and the back
        // button therefore never carry over to another position.
        View list_view_item = Objects.requireNonNull(inflater).inflate(R.layout.list_item, parent, false);

        /* recupera il textview dalla vista */

        TextView prkNameView = list_view_item.findViewById(R.id.prking_name);
        /* cella selezionata */
        final ParkingTreeNode ptn = (ParkingTreeNode) getItem(position);

        /* set text per la cella */

        if(ptn.getDevice() == null) {
            // A node that wraps a device is shown by the device name instead of the node name.
            prkNameView.setText(ptn.name);
        } else {
            prkNameView.setText(ptn.getDevice().name);
        }
        /* per l'ultimo livello la lista contiene foglie - non occorre back button */

        if (!VirtualParkingTree.firstLevel(parkingList) && position == 0) {

            // In a list below the first level, row 0 holds the father of the other rows. It acts
            // as a header with its own background and a back button.
            RelativeLayout listView = list_view_item.findViewById(R.id.list_item);
            listView.setBackground(list_view_item.getResources().getDrawable(R.drawable.pk_bkg_first_cell));

            /* back space */
            ImageButton back_button = list_view_item.findViewById(R.id.list_back_button);
            back_button.setVisibility(View.VISIBLE);
            back_button.setOnClickListener(new View.OnClickListener() {

                /* se  non è il primo livello bisogna ricostruire l'albero dei parcheggi dal nodo padre */

                @Override
                public void onClick(View v) {

                    /* pulisci le azioni del parcheggio selezionato */
                    Parking.actions.clear();

                    /* recupera l'adapter associato alla lista */
                    ListView list = ((Activity) v.getContext()).findViewById(R.id.list_view);
                    // The cast assumes the activity's list_view is backed by a ParkingListAdapter.
                    // The list is swapped on that adapter, found from the clicked view's activity.
                    ParkingListAdapter listAdapter = (ParkingListAdapter) list.getAdapter();

                    List<ParkingTreeNode> nodes = new ArrayList<>();

                    /* container layout */
                    final RelativeLayout parkingStruct = ((Activity) v.getContext()).findViewById(R.id.parking_container);
                    // The container is emptied first so the new tab host or the instructions are
                    // the only content left.
                    parkingStruct.removeAllViewsInLayout();


                    /* se la lista contiene roots, ossia sottoalberi allora nodo padre viene selezionato per la nuova lista */
                    if (ptn.getFather() != null) {

                        /* aggiungi il padre */
                        nodes.add(ptn.getFather());

                        /* aggiungi i figli del padre */
                        nodes.addAll(ptn.getFather().getChildren());

                        /* informazioni da passare al fragment tab */
                        Map<String, String> parkInfo = Parking.getInfo(ptn.getFather(), context);

                        /* creazione del tab host */
                        ParkingUtils parkingUtils = new ParkingUtils(v.getContext(), parkInfo, ptn.getFather());

                        /* recupera il tab host */
                        View tabHost = parkingUtils.getTabHost();

                        /* aggiungi al container */
                        parkingStruct.addView(tabHost);

                        /* crea il menu contestuale */
                        parkingUtils.setContextualMenuListAction();

                    } else {

                        /* non c'è alcun padre vuol dire che è una radice */
                        for (VirtualParkingTree virtualParkingTree : ((MenuActivity) context).getVpt()) {
                            // With no father the list goes back to the roots of every virtual
                            // tree, in getVpt order. The context must be a MenuActivity or the
                            // cast throws.
                            nodes.addAll(virtualParkingTree.getRoots());
                        }

                        /* istruzioni */
                        parkingStruct.addView(ParkingUtils.getInstructions(v.getContext()));

                        /* aggiorna menu contestuale */
                        MonitoringUtils.setContextualMenu(new ArrayList<>(), v.getContext(), null, null);
                    }

                    /* aggiorna adapter properties */
                    listAdapter.parkingList = nodes;
                    // The list has just been replaced, so the ListView must be told to redraw the
                    // rows.
                    listAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Every row that is not the header gets grey text, including all rows of a first-level
            // list.
            prkNameView.setTextColor(context.getResources().getColor(R.color.grey_login));
        }
        return list_view_item;
    }
}
