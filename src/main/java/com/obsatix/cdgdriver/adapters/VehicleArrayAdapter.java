/*
 * Binds each Vehicle to a row showing its id, its company above its type, and a selection state.
 * The list passed in is both given to ArrayAdapter and kept in vehicleList, which getCount and
 * getItem read directly. Rows are recycled through a holder stored in each row's tag, and each
 * bind sets every field so no state carries over from a recycled row.
 */
package com.obsatix.cdgdriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.List;

/**
 * Adapter listing the vehicles and marking the selected one.
 */
public class VehicleArrayAdapter extends ArrayAdapter<Vehicle> {

    private Context context;
    /**
     * Shared across calls: each getView overwrites it with the row being bound, so it only ever
     * holds the most recent row.
     */
    private View rowView;
    private AppPreferences appPrefs;
    private DatabaseHandler db;
    private List<Vehicle> vehicleList;

    private class ViewHolder {
        private LinearLayout layoutRow;
        private TextView tvVehicleNo;
        private TextView tvVehicleType;

        private TextView tvSelection;

        private ImageView ivICSelected;
    }

    public VehicleArrayAdapter(Context context, List<Vehicle> vehicleList) {
        super(context, android.R.layout.simple_list_item_1, vehicleList);

        this.context = context;
        appPrefs = new AppPreferences(this.context);
        db = new DatabaseHandler(this.context);
        this.vehicleList = vehicleList;
    }

    @Override
    public int getCount() {
        return vehicleList.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return vehicleList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Replaced by the holder in the row's tag when convertView is reused; kept only for a
        // newly inflated row.
        ViewHolder holder = new ViewHolder();
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = convertView;
        final Vehicle selectedVehicle = getItem(position);
        rowView = convertView;

        if (rowView == null) {
            rowView = mLayoutInflater.inflate(R.layout.row_vehicle, parent, false);

            holder.layoutRow = (LinearLayout)rowView.findViewById(R.id.layout_row);

            holder.tvVehicleNo = (TextView)rowView.findViewById(R.id.tv_vehicle_no);
            holder.tvVehicleNo.setTypeface(Utils.getFontDINProMedium(context));

            holder.tvVehicleType = (TextView)rowView.findViewById(R.id.tv_vehicle_type);
            holder.tvVehicleType.setTypeface(Utils.getFontDINProLight(context));

            holder.tvSelection = (TextView)rowView.findViewById(R.id.tv_selection);
            holder.tvSelection.setTypeface(Utils.getFontDINProBold(context));

            holder.ivICSelected = (ImageView)rowView.findViewById(R.id.iv_ic_selected);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        holder.tvVehicleNo.setText(selectedVehicle.getId());
        holder.tvVehicleType.setText(selectedVehicle.getCompany() + "\n" + selectedVehicle.getType());

        // Selected rows get the grey background, the selected label and a visible iv_ic_selected
        // icon; others get white, the select label and an INVISIBLE icon, which keeps its space so
        // the row layout does not shift between states.
        if(selectedVehicle.getIsSelected()) {
            holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.grey_02));
            holder.tvSelection.setText(context.getString(R.string.text_selected));
            holder.ivICSelected.setVisibility(View.VISIBLE);
        } else {
            holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.white_01));
            holder.tvSelection.setText(context.getString(R.string.text_select));
            holder.ivICSelected.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
