/*
 * Shows one event card with its background image, date range and name, taken from the first item
 * of the "event" parcelable list. Tapping the card stores the event id in preferences and forwards
 * the same event to LoginMailEB, and this screen closes. The login button opens LoginMailEB
 * without an event.
 */
package com.norralix.innova2019.loginEventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectEventEB extends AppCompatActivity {

    private CardView cardView;
    private ImageView logo;
    private ImageView emptyImage;
    private TextView date;
    private TextView title;
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_eb);

        // Requires the "event" extra with at least one element; only the first is shown.
        event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
        cardView=findViewById(R.id.item_eb_card);
        logo=findViewById(R.id.item_eb_image);
        emptyImage=findViewById(R.id.empty_eb_image);
        date=findViewById(R.id.item_eb_day);
        title=findViewById(R.id.item_eb_title);
        fillEventInfo();

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getApplicationContext(), LoginMailEB.class);
                // PasswordEB later reads this stored id for its attendee check, so the id must be
                // written before the login flow starts.
                PreferencesNorralix.setIdEvent(event.getId(),getApplicationContext());
                ArrayList<Event> events = new ArrayList<>();
                events.add(event);
                intent.putParcelableArrayListExtra("event",events);
                startActivity(intent);
                finish();
            }
        });

    }

    private void fillEventInfo() {
        // A non-empty background URL shows the image view, loaded by Picasso; an empty one shows
        // the separate empty-image view instead.
        if (!event.getBackground().equals("")) {
            emptyImage.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);

            Picasso.get().load(event.getBackground()).into(logo);

        }
        else{
            logo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

        // An empty end date shows the start date alone. If a date cannot be parsed, the exception
        // is only printed and the view keeps its previous text.
        if(!event.getDate_end().equals("")){
            try {
                date.setText(parseFecha(event.getDate_start())+" - "+parseFecha(event.getDate_end()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            try {
                date.setText(parseFecha(event.getDate_start()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        title.setText(event.getName());
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form in the default time zone. It returns the day number
     * without padding (07 becomes 7), then the R.string.of text, then the month abbreviation in
     * the default locale, a space and the year.
     */
    private String parseFecha(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaDate = null;
        fechaDate = simpleDateFormat.parse(date);
        Calendar c = Calendar.getInstance();
        c.setTime(fechaDate);
        String dia = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        String ano = Integer.toString(c.get(Calendar.YEAR));

        SimpleDateFormat meses = new SimpleDateFormat("MMM");
        String mes = meses.format(c.getTime());

        return dia+getApplicationContext().getString(R.string.of)+ mes + " "+ano;
    }

    /**
     * Unlike the card tap, this passes no event and stores no event id, and this screen stays in
     * the back stack.
     */
    public void login(View view) {
        Intent intent = new Intent(this, LoginMailEB.class);
        startActivity(intent);
    }
}
