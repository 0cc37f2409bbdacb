/*
 * Binds each DataChart to a row that shows its chart image with small round marker views laid over
 * it at pixel offsets. For each row it finds the parent Chart by id_chart and loads its image with
 * Picasso. It then removes the markers left by the last bind. In results mode (showResults == 1)
 * it draws every point as a 21-pixel dot plus the user's own point. In any other mode it draws
 * only the user's own point, at 42 pixels. While a dataset is open and the user has no point on
 * it, releasing a touch on the image reports the coordinates through OnItemClickListener.setMood.
 * The lists are the fragment's own objects, which it refills before calling notifyDataSetChanged.
 */
package com.norralix.innova2019.emotionometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmocionometroAdapter extends RecyclerView.Adapter<EmocionometroAdapter.MyViewHolder> {
    /**
     * Searched by id on every bind; rows come from dataArrayList, not from this list.
     */
    private ArrayList<Chart> chartArrayList;
    private ArrayList<DataChart> dataArrayList;
    private Context context;
    private final OnItemClickListener listener;
    /**
     * 1 means results mode; any other value shows only the user's own point.
     */
    private int showResults = 0;
    /**
     * Tells marker views apart from the row layout's inflated children, so clearMarkers removes
     * only markers.
     */
    private static final String MARKER_TAG = "marker";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageChart;
        public RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.emotion_title);
            imageChart = (ImageView) view.findViewById(R.id.emotion_image);
            layout = (RelativeLayout) view.findViewById(R.id.layout_emocionometro);
        }

        public void bind(final Chart chart, final DataChart dataChart, final OnItemClickListener listener) {
        }
    }

    public EmocionometroAdapter(int showResults, ArrayList<Chart> chartArrayList, ArrayList<DataChart> moviesList, Context context, OnItemClickListener listener) {
        this.chartArrayList = chartArrayList;
        this.dataArrayList = moviesList;
        this.context = context;
        this.listener = listener;
        this.showResults = showResults;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_emocionometro, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DataChart dataChart =dataArrayList.get(position);
        // If no chart id matches, a fresh Chart is used so the code below still has an object to
        // read.
        Chart chartTemp = new Chart();
        for(Chart chart : chartArrayList) {
            if(chart.getId()==dataChart.getId_chart())
            {
                chartTemp = chart;
                break;
            }
        }
        final Chart chart = chartTemp;

        holder.bind(chart, dataChart, listener);
        holder.title.setText(dataChart.getName());
        // The image is resized to the chart's own width and height; markers are placed by plain
        // pixel margins inside the row layout.
        Picasso.get().load(chart.getImage()).resize(chart.getImage_width(),chart.getImage_height()).into(holder.imageChart);
        // One white rounded drawable is shared as the background of every marker in this row; a
        // radius of 100 is more than half of either marker size, so the dots draw fully rounded.
        final GradientDrawable shape =  new GradientDrawable();
        shape.setColor(context.getResources().getColor(R.color.white));
        shape.setCornerRadius(100);
        // Holders are recycled, so without this a row would keep the dots of whichever dataset it
        // showed before.
        clearMarkers(holder.layout);
        if(showResults==1)
        {
            ArrayList<String> points = dataChart.getPointsArray();

             for(String point : points) {
                 ImageView imageView = new ImageView(context);
                 imageView.setBackground(shape);
                 // For example "120,45" gives a 21x21 dot with leftMargin 120 and topMargin 45; a
                 // point without a comma would make cords[1] throw.
                 String[] cords = point.split(",");
                 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(21, 21);
                 params.leftMargin = Integer.valueOf(cords[0]);
                 params.topMargin = Integer.valueOf(cords[1]);
                 imageView.setLayoutParams(params);
                 // Markers are tagged so a recycled holder's earlier markers are cleared before it
                 // is bound again.
                 imageView.setTag(MARKER_TAG);
                 holder.layout.addView(imageView,params);
             }
             // The own point is added after the others, so it is drawn on top of them.
             if(!dataChart.getMy_point().equals(""))
             {
                 setMyPoint(showResults,holder.layout,shape,dataChart.getMy_point());
             }

        }
        else
        {
            if(!dataChart.getMy_point().equals(""))
            {
                setMyPoint(showResults,holder.layout,shape,dataChart.getMy_point());
            }
        }

        // Voting is possible only while the dataset is open and the user has not placed a point
        // yet.
        if(dataChart.getClosed()!=1 && dataChart.getMy_point().equals("")) {
            holder.imageChart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    Log.e("chration2", "setMood: " + event.getX() + " " + event.getY());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true; // consume the down event so the release is delivered
                        case MotionEvent.ACTION_UP:
                            // touch was released
                            listener.setMood(chart, dataChart, (int) event.getX(), (int) event.getY());
                            break;
                    }
                    // Any other action, such as a move, is not consumed.
                    return false;
                }
            });
        }
        else
        {
            // Clearing the listener keeps a recycled holder from still sending votes for the
            // dataset it showed before.
            holder.imageChart.setOnTouchListener(null);
        }


    }

    /**
     * Marker size depends on the mode: 21 pixels in results mode, the same as the other dots, or
     * 42 pixels when it is the only marker shown. The view is tagged so the next bind removes it.
     */
    private void setMyPoint (int showResults, RelativeLayout layout,  Drawable shape, String my_point)
    {
        ImageView imageView = new ImageView(context);
        imageView.setBackground(shape);
        String[] cords = my_point.split(",");
        RelativeLayout.LayoutParams params;

        if(showResults==1)
        {
            params = new RelativeLayout.LayoutParams(21, 21);
            params.leftMargin = Integer.valueOf(cords[0]);
            params.topMargin = Integer.valueOf(cords[1]);
        }
        else{
            params = new RelativeLayout.LayoutParams(42, 42);
            params.leftMargin = Integer.valueOf(cords[0]);
            params.topMargin = Integer.valueOf(cords[1]);
        }

        imageView.setLayoutParams(params);
        imageView.setTag(MARKER_TAG);
        layout.addView(imageView,params);
    }

    private void clearMarkers(RelativeLayout layout)
    {
        // The loop walks backwards so that removing a child does not shift the indexes it has
        // still to visit.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (MARKER_TAG.equals(layout.getChildAt(i).getTag())) {
                layout.removeViewAt(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per dataset; the charts only supply images.
        return dataArrayList.size();
    }

    /**
     * Implemented by the fragment, which asks for confirmation before sending the point.
     */
    public interface OnItemClickListener {
        void setMood(Chart chart, DataChart dataChart, int pos_x, int pos_y);
    }


}
