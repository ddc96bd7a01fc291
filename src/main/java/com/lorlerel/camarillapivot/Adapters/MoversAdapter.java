/*
 * Binds a list of market movers into RecyclerView rows, picking a grid or a list row layout once,
 * from saved preferences, when the adapter is built. Each bound row shows the symbol, last traded
 * price, point change, percentage, traded volume and the first token of the time, colours the
 * change by its sign, and opens the StockSearch screen for that symbol when tapped. The adapter
 * keeps the caller's list reference rather than a copy, so item count and binding read whatever
 * that list holds at the time.
 */
package com.lorlerel.camarillapivot.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.StockSearch;
import com.lorlerel.camarillapivot.models.DataItem;
import com.lorlerel.camarillapivot.ui.Preferences;

import java.util.ArrayList;
import java.util.List;

public class MoversAdapter extends RecyclerView.Adapter<MoversAdapter.Holder> {
    private Context mContext;
    private List<DataItem> marketList = new ArrayList<>();
    /**
     * Read once in the constructor; a later change of the preference only takes effect in a newly
     * built adapter.
     */
    private boolean isGrid;

    public MoversAdapter(Context mContext, List<DataItem> marketList) {
        this.marketList = marketList;
        this.mContext = mContext;
        this.isGrid = Preferences.getInstance(mContext).isGrid();
    }

    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both layouts feed the same Holder, so each must contain every view id the Holder looks
        // up.
        if (isGrid) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.common_grid_row, parent, false);
            return new Holder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.common_row, parent, false);
            return new Holder(view);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        DataItem data = marketList.get(position);

        // Any exception while binding is only logged. Because holders are recycled, a row can then
        // keep values from an earlier item, but not its click target, which is set first.
        try {
            // The listener captures this position's item, so each rebind replaces the target with
            // the new symbol.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, StockSearch.class);
                    // The symbol travels under the key "myScrip"; the receiving screen must read
                    // the same key.
                    i.putExtra("myScrip", data.getSymbol());
                    mContext.startActivity(i);
                }
            });
            holder.symbol.setText(data.getSymbol());
            holder.point.setText(data.getPtsC());
            holder.per.setText(data.getPer() + " " + "%");
            // Thousands separators are stripped for display, so "1,234.50" is shown as "1234.50".
            String output = data.getLtP().replace(",", "");
            holder.ltp.setText(output);
            holder.vol.setText("Vol: " + data.getTrdVolM() + " shares");

            // Kept in its own try so a bad time value only leaves the time text unset while the
            // colouring below still runs; "10:15 IST" shows as "NSE:10:15", while a single space
            // splits into an empty array and throws here.
            try {
                String[] timeParts = data.getTime().split(" ");
                holder.time.setText("NSE:" + timeParts[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String point = data.getPtsC();

            // Only the exact text "0.00" counts as unchanged and is drawn grey; "0" or "0.0"
            // contain no minus sign and fall through to the green branch.
            if (point.equals("0.00")) {
                holder.line.setBackgroundColor(Color.parseColor("#717171"));
                holder.point.setTextColor(Color.parseColor("#717171"));
                holder.per.setTextColor(Color.parseColor("#717171"));

                // Grid rows show no arrow; list rows get a direction arrow at the start of the
                // point text.
                if (isGrid) holder.point.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                    holder.point.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);

            } else if (point.contains("-")) {
                // Any change text containing a minus sign, such as "-12.40", marks a fall and is
                // drawn red.
                holder.line.setBackgroundColor(Color.parseColor("#fff7001e"));
                holder.point.setTextColor(Color.parseColor("#f7001e"));
                holder.per.setTextColor(Color.parseColor("#f7001e"));

                if (isGrid) holder.point.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                    holder.point.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

            } else {
                holder.line.setBackgroundColor(Color.parseColor("#009b2c"));
                holder.point.setTextColor(Color.parseColor("#009b2c"));
                holder.per.setTextColor(Color.parseColor("#009b2c"));
                holder.point.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);

                if (isGrid) holder.point.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                    holder.point.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return marketList.size();
    }

    /**
     * Views are looked up once per inflated row and reused on every rebind; a missing id leaves
     * the field null, so setting it throws inside the binding try.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView symbol, ltp, point, per, vol, time, line;

        public Holder(View itemView) {
            super(itemView);

            symbol = itemView.findViewById(R.id.symbol);
            ltp = itemView.findViewById(R.id.ltp);
            point = itemView.findViewById(R.id.points);
            per = itemView.findViewById(R.id.per);
            vol = itemView.findViewById(R.id.volume);
            time = itemView.findViewById(R.id.time_value);
            line = itemView.findViewById(R.id.line);

        }
    }
}
