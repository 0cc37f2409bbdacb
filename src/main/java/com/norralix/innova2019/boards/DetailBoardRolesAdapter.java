/*
 * Lists roles, each as a coloured dot beside the role name. Every bind builds a new oval
 * GradientDrawable filled with the role's colour and sets it as the background of the role
 * ImageView.
 */
package com.norralix.innova2019.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Roles;

import java.util.List;

public class DetailBoardRolesAdapter extends RecyclerView.Adapter<DetailBoardRolesAdapter.MyViewHolder> {

    private Context mContext;
    private List<Roles> roles;

    public DetailBoardRolesAdapter(Context context, List<Roles> roles) {
        this.mContext = context;
        this.roles = roles;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_detail_board_role, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.roleName.setText(roles.get(position).getName());
        GradientDrawable drawable = new GradientDrawable();
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot read. Each role colour must be readable.
        drawable.setColor(Color.parseColor(roles.get(position).getColor()));
        // setSize is in pixels, so the size stays the same at every density, but as a background
        // the drawable is still stretched to the view's bounds.
        drawable.setSize(15, 15);
        // OVAL turns the filled shape into a circle when its bounds are square.
        drawable.setShape(GradientDrawable.OVAL);
        holder.role.setBackgroundDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView role;
        public TextView roleName;

        public MyViewHolder(View view) {
            super(view);
            role = (ImageView) view.findViewById(R.id.detail_board_role_color);
            roleName = (TextView) view.findViewById(R.id.detail_board_role_name);
        }
    }
}
