/*
 * Maps rows of the Meetmap SQLite table to and from Meetmap objects. select turns every row into a
 * Meetmap, and selectMeetmapById does the same for the row with a given id. insert writes one
 * object back, and delete empties the table. Both readers and the writer use the same column keys
 * for the same getters and setters, so a column added or renamed on one side must change under the
 * identical key in all three. No state is kept between calls; each method works only on the
 * EventDatabase it is handed.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetmapDAOImplem implements GenericDAO<Meetmap> {


    /**
     * Builds a list with one new Meetmap per table row, and an empty table gives an empty list.
     * The query has no ORDER BY, so the list order is whatever SQLite returns rather than one this
     * code fixes.
     */
    @Override
    public ArrayList<Meetmap> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Meetmap> lista = new ArrayList<Meetmap>();
        Cursor c = db.rawQuery("SELECT * FROM Meetmap", null);
        // Si hemos encontrado algun registro
        int id, joined, data_disabled, closed, dynamic_join, permsMeeting, permsMeetingSlots, permsPolls, permsQA, permsAgenda,
                permsBoards, permsMessages, permsSponsors, permsSpeakers, permsMapExhibitor, permsListExhibitor, permsGallery,
                permsDocuments, permsSurveys, permsContact, permsNetwork, permsRating, permsNotis, full_agenda_events, permsDelegates,
                join_mode, perms_twitter, perms_instagram, perms_facebook, perms_periscope, perms_youtube, permsHome,
                permsAccessCode, explore_map_hide, login_linkedin, autocomplete_linkedin;
        String title, subtitle, event_code, description, web, city, address, location, color, data_start, data_end, logo, logo_color, logo_ball, background,
                contact_text, sequential, urlLinkedin, accessCode, url_twitter, url_instagram, url_facebook, url_periscope,
                url_youtube, force_update_android, wifi_name, wifi_pass;
        // moveToFirst is false for an empty result, which skips the loop entirely. The do-while
        // reads the current row before calling moveToNext, so the first row is not skipped.
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                // A fresh object on each pass keeps rows from sharing state. selectMeetmapById
                // instead reuses one object across passes.
                Meetmap meetmap = new Meetmap();
                // Each getColumnIndex call looks the column up by name, and Android's Cursor gives
                // -1 for a name not in the result. Every key read below must therefore exist in
                // the Meetmap table.
                id = c.getInt(c.getColumnIndex("id"));
                joined = c.getInt(c.getColumnIndex("joined"));
                title = c.getString(c.getColumnIndex("title"));
                subtitle = c.getString(c.getColumnIndex("subtitle"));
                description = c.getString(c.getColumnIndex("description"));
                event_code = c.getString(c.getColumnIndex("event_code"));
                web = c.getString(c.getColumnIndex("web"));
                location = c.getString(c.getColumnIndex("location"));
                city = c.getString(c.getColumnIndex("city"));
                address = c.getString(c.getColumnIndex("address"));
                color = c.getString(c.getColumnIndex("color"));
                // The column data_disable goes to setDateDisabled, and insert writes it back from
                // getDateDisabled under the same key.
                data_disabled = c.getInt(c.getColumnIndex("data_disable"));
                data_start = c.getString(c.getColumnIndex("data_start"));
                data_end = c.getString(c.getColumnIndex("data_end"));
                closed = c.getInt(c.getColumnIndex("closed"));
                logo = c.getString(c.getColumnIndex("logo"));
                logo_color = c.getString(c.getColumnIndex("logo_color"));
                logo_ball = c.getString(c.getColumnIndex("logo_ball"));
                background = c.getString(c.getColumnIndex("background"));
                contact_text = c.getString(c.getColumnIndex("contact_text"));
                // The map_points column is held in the local named sequential and handed to
                // setMap_points. insert writes it back from getMap_points.
                sequential = c.getString(c.getColumnIndex("map_points"));
                dynamic_join = c.getInt(c.getColumnIndex("dynamic_join"));
                explore_map_hide = c.getInt(c.getColumnIndex("explore_map_hide"));
                // The perms_* columns are read as ints and passed unchanged to the matching
                // setters. No value is checked, clamped or converted here.
                permsMeeting = c.getInt(c.getColumnIndex("perms_meeting"));
                permsMeetingSlots = c.getInt(c.getColumnIndex("perms_meeting_slots"));
                permsPolls = c.getInt(c.getColumnIndex("perms_polls"));
                permsQA = c.getInt(c.getColumnIndex("perms_qa"));
                permsAgenda = c.getInt(c.getColumnIndex("perms_agenda"));
                permsBoards = c.getInt(c.getColumnIndex("perms_boards"));
                permsMessages = c.getInt(c.getColumnIndex("perms_messages"));
                permsSponsors = c.getInt(c.getColumnIndex("perms_sponsors"));
                permsSpeakers = c.getInt(c.getColumnIndex("perms_speakers"));
                permsMapExhibitor = c.getInt(c.getColumnIndex("perms_map_exhibitor"));
                permsListExhibitor = c.getInt(c.getColumnIndex("perms_list_exhibitor"));
                permsGallery = c.getInt(c.getColumnIndex("perms_gallery"));
                permsDocuments = c.getInt(c.getColumnIndex("perms_documents"));
                permsSurveys = c.getInt(c.getColumnIndex("perms_surveys"));
                permsContact = c.getInt(c.getColumnIndex("perms_contact"));
                permsNetwork = c.getInt(c.getColumnIndex("perms_network"));
                // perms_agenda_rating lands in the local permsRating and then goes to
                // setPermsAgendaRating.
                permsRating = c.getInt(c.getColumnIndex("perms_agenda_rating"));
                permsNotis = c.getInt(c.getColumnIndex("perms_notis"));
                // perms_companies is read into the local full_agenda_events and passed to
                // setPermsCompanies. The column-to-setter pairing is what matters here, not the
                // local's name.
                full_agenda_events = c.getInt(c.getColumnIndex("perms_companies"));
                permsDelegates = c.getInt(c.getColumnIndex("perms_delegates"));
                join_mode = c.getInt(c.getColumnIndex("join_mode"));
                urlLinkedin = c.getString(c.getColumnIndex("url_linkedin"));
                accessCode = c.getString(c.getColumnIndex("access_code"));
                permsHome = c.getInt(c.getColumnIndex("perms_home"));
                permsAccessCode = c.getInt(c.getColumnIndex("perms_access_code"));
                url_twitter = c.getString(c.getColumnIndex("url_twitter"));
                // The key url_intagram is used exactly as written, and insert writes the same key.
                // Changing it on one side only would make getColumnIndex return -1 here.
                url_instagram = c.getString(c.getColumnIndex("url_intagram"));
                url_facebook = c.getString(c.getColumnIndex("url_facebook"));
                url_periscope = c.getString(c.getColumnIndex("url_periscope"));
                url_youtube = c.getString(c.getColumnIndex("url_youtube"));
                perms_twitter = c.getInt(c.getColumnIndex("perms_twitter"));
                perms_instagram = c.getInt(c.getColumnIndex("perms_instagram"));
                perms_facebook = c.getInt(c.getColumnIndex("perms_facebook"));
                perms_periscope = c.getInt(c.getColumnIndex("perms_periscope"));
                // In the same way, perms_yotube is the stored key for the value given to
                // setPermsYoutube, and insert writes it from getPermsYoutube.
                perms_youtube = c.getInt(c.getColumnIndex("perms_yotube"));
                // force_update_android is read as a string and stored through setForceUpdate.
                force_update_android = c.getString(c.getColumnIndex("force_update_android"));
                wifi_name = c.getString(c.getColumnIndex("wifi_name"));
                wifi_pass = c.getString(c.getColumnIndex("wifi_pass"));
                login_linkedin = c.getInt(c.getColumnIndex("login_linkedin"));
                autocomplete_linkedin = c.getInt(c.getColumnIndex("autocomplete_linkedin"));
                // Every setter runs after every read, so each object is filled from exactly one
                // row.
                meetmap.setId(id);
                meetmap.setJoined(joined);
                meetmap.setTitle(title);
                meetmap.setSubtitle(subtitle);
                meetmap.setDescription(description);
                meetmap.setEventCode(event_code);
                meetmap.setWeb(web);
                meetmap.setLocation(location);
                meetmap.setCity(city);
                meetmap.setAddress(address);
                meetmap.setColor(color);
                meetmap.setDateDisabled(data_disabled);
                meetmap.setDateStart(data_start);
                meetmap.setDataEnd(data_end);
                meetmap.setClosed(closed);
                meetmap.setLogo(logo);
                meetmap.setLogo_color(logo_color);
                meetmap.setLogo_ball(logo_ball);
                meetmap.setBackground(background);
                meetmap.setContact_text(contact_text);
                meetmap.setMap_points(sequential);
                meetmap.setDynamic_join(dynamic_join);
                meetmap.setExplore_map_hide(explore_map_hide);
                meetmap.setPermsMeeting(permsMeeting);
                meetmap.setPermsMeetingSlots(permsMeetingSlots);
                meetmap.setPermsPolls(permsPolls);
                meetmap.setPermsQA(permsQA);
                meetmap.setPermsAgenda(permsAgenda);
                meetmap.setPermsBoards(permsBoards);
                meetmap.setPermsMessages(permsMessages);
                meetmap.setPermsSponsors(permsSponsors);
                meetmap.setPermsSpeakers(permsSpeakers);
                meetmap.setPermsMapExhibitor(permsMapExhibitor);
                meetmap.setPermsListExhibitor(permsListExhibitor);
                meetmap.setPermsGallery(permsGallery);
                meetmap.setPermsDocuments(permsDocuments);
                meetmap.setPermsSurveys(permsSurveys);
                meetmap.setPermsContact(permsContact);
                meetmap.setPermsNetwork(permsNetwork);
                meetmap.setPermsAgendaRating(permsRating);
                meetmap.setPermsNotis(permsNotis);
                meetmap.setPermsCompanies(full_agenda_events);
                meetmap.setPermsDelegates(permsDelegates);
                meetmap.setPermsHome(permsHome);
                meetmap.setJoin_mode(join_mode);
                meetmap.setUrlLinkedin(urlLinkedin);
                meetmap.setAccessCode(accessCode);
                meetmap.setPermsAccessCode(permsAccessCode);
                meetmap.setUrlTwitter(url_twitter);
                meetmap.setUrlInstagram(url_instagram);
                meetmap.setUrlFacebook(url_facebook);
                meetmap.setUrlPeriscope(url_periscope);
                meetmap.setUrlYoutube(url_youtube);
                meetmap.setPermsTwitter(perms_twitter);
                meetmap.setPermsInstagram(perms_instagram);
                meetmap.setPermsFacebook(perms_facebook);
                meetmap.setPermsPeriscope(perms_periscope);
                meetmap.setPermsYoutube(perms_youtube);
                meetmap.setForceUpdate(force_update_android);
                meetmap.setWifi_name(wifi_name);
                meetmap.setWifi_pass(wifi_pass);
                meetmap.setLogin_linkedin(login_linkedin);
                meetmap.setAutocomplete_linkedin(autocomplete_linkedin);
                // Objects are appended in the order the cursor returns rows.
                lista.add(meetmap);
            } while (c.moveToNext());

        }
        // The cursor is closed only after the loop has read every row.
        c.close();
        return lista;
    }

    /**
     * Writes every field of t as one new row, including id, so the id comes from the caller.
     * SQLiteDatabase.insert returns -1 when the row cannot be written, but that value is not read,
     * so true only means a writable database was returned.
     */
    @Override
    public boolean insert(Meetmap t, EventDatabase database) {
        if (database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues valores = new ContentValues();
            // Keys here must match the names that select and selectMeetmapById read. ContentValues
            // is keyed by name, so the order of the put calls does not affect the stored row.
            valores.put("id", t.getId());
            valores.put("joined", t.getJoined());
            valores.put("title", t.getTitle());
            valores.put("subtitle", t.getSubtitle());
            valores.put("description", t.getDescription());
            valores.put("event_code", t.getEventCode());
            valores.put("web", t.getWeb());
            valores.put("location", t.getLocation());
            valores.put("city", t.getCity());
            valores.put("address", t.getAddress());
            valores.put("color", t.getColor());
            valores.put("data_disable", t.getDateDisabled());
            valores.put("data_start", t.getDateStart());
            valores.put("data_end", t.getDataEnd());
            valores.put("closed", t.getClosed());
            valores.put("logo", t.getLogo());
            valores.put("logo_color", t.getLogo_color());
            // background is put before logo_ball here, unlike the read order in select, which has
            // no effect on the row.
            valores.put("background", t.getBackground());
            valores.put("logo_ball", t.getLogo_ball());
            valores.put("contact_text", t.getContact_text());
            valores.put("dynamic_join", t.getDynamic_join());
            valores.put("explore_map_hide", t.getExplore_map_hide());
            valores.put("perms_access_code", t.getPermsAccessCode());
            valores.put("access_code", t.getAccessCode());
            valores.put("perms_meeting", t.getPermsMeeting());
            valores.put("perms_meeting_slots", t.getPermsMeetingSlots());
            valores.put("perms_polls", t.getPermsPolls());
            valores.put("perms_qa", t.getPermsQA());
            valores.put("perms_agenda", t.getPermsAgenda());
            valores.put("perms_boards", t.getPermsBoards());
            valores.put("perms_messages", t.getPermsMessages());
            valores.put("perms_sponsors", t.getPermsSponsors());
            valores.put("perms_speakers", t.getPermsSpeakers());
            valores.put("perms_gallery", t.getPermsGallery());
            valores.put("perms_list_exhibitor", t.getPermsListExhibitor());
            valores.put("perms_map_exhibitor", t.getPermsMapExhibitor());
            valores.put("perms_surveys", t.getPermsSurveys());
            valores.put("perms_documents", t.getPermsDocuments());
            valores.put("perms_contact", t.getPermsContact());
            valores.put("perms_network", t.getPermsNetwork());
            valores.put("perms_agenda_rating", t.getPermsAgendaRating());
            valores.put("perms_notis", t.getPermsNotis());
            valores.put("perms_companies", t.getPermsCompanies());
            valores.put("perms_delegates", t.getPermsDelegates());
            valores.put("perms_home", t.getPermsHome());
            valores.put("join_mode", t.getJoin_mode());
            // map_points is written from getMap_points, the same value select reads back into the
            // local named sequential.
            valores.put("map_points", t.getMap_points());
            valores.put("url_linkedin", t.getUrlLinkedin());
            valores.put("url_twitter", t.getUrlTwitter());
            // url_intagram here, and perms_yotube further down, are the same keys both readers
            // use. They must stay exactly as written unless the table and both readers change
            // together.
            valores.put("url_intagram", t.getUrlInstagram());
            valores.put("url_facebook", t.getUrlFacebook());
            valores.put("url_periscope", t.getUrlPeriscope());
            valores.put("url_youtube", t.getUrlYoutube());
            valores.put("perms_twitter", t.getPermsTwitter());
            valores.put("perms_instagram", t.getPermsInstagram());
            valores.put("perms_facebook", t.getPermsFacebook());
            valores.put("perms_periscope", t.getPermsPeriscope());
            valores.put("perms_yotube", t.getPermsYoutube());
            valores.put("force_update_android", t.getForceUpdate());
            valores.put("wifi_name", t.getWifi_name());
            valores.put("wifi_pass", t.getWifi_pass());
            valores.put("login_linkedin", t.getLogin_linkedin());
            valores.put("autocomplete_linkedin", t.getAutocomplete_linkedin());




            // nullColumnHack is null, which is workable because valores always holds the puts
            // above and so is never empty.
            db.insert("Meetmap", null, valores);
            return true;
        }
        // Reached only when getWritableDatabase returns null, in which case nothing is written.
        return false;
    }

    /**
     * Empties the whole Meetmap table with one DELETE rather than removing a single record. true
     * only says a writable database was returned.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            database.getWritableDatabase().execSQL("DELETE FROM Meetmap");
            return true;
        }
        return false;
    }

    /**
     * Looks up one row by id and returns it as a Meetmap. The int id is concatenated into the SQL,
     * so id 7 gives SELECT * FROM Meetmap WHERE id = 7. The result is never null: with no matching
     * row, the caller gets the freshly constructed Meetmap with whatever defaults its constructor
     * sets, so a miss must be told from a hit by the object's fields.
     */
    public Meetmap selectMeetmapById(EventDatabase database, int id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String query = "SELECT * FROM Meetmap WHERE id = " + id;
        Cursor c = db.rawQuery(query, null);

        // Created before the loop and reused on every pass. If several rows share the id, each
        // row's values overwrite the previous ones, and the last row read is what is returned.
        Meetmap meetmap = new Meetmap();
        // Si hemos encontrado algun registro
        int id_, joined, data_disabled, closed, dynamic_join, permsMeeting, permsMeetingSlots, permsPolls, permsQA, permsAgenda,
                permsBoards, permsMessages, permsSponsors, permsSpeakers, permsMapExhibitor, permsListExhibitor, permsGallery,
                permsDocuments, permsSurveys, permsContact, permsNetwork, permsRating, permsNotis, full_agenda_events, permsDelegates,
                join_mode, perms_twitter, perms_instagram, perms_facebook, perms_periscope, perms_youtube, permsHome,
                permsAccessCode, explore_map_hide, login_linkedin, autocomplete_linkedin;
        String title, subtitle, event_code, description, web, city, address, location, color, data_start, data_end, logo, logo_color, logo_ball, background,
                contact_text, sequential, urlLinkedin, accessCode, url_twitter, url_instagram, url_facebook, url_periscope,
                url_youtube,force_update_android, wifi_name, wifi_pass;
        // An empty result skips the loop and leaves meetmap exactly as constructed.
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                // The local is id_ because Java does not allow a local named id alongside the
                // parameter of that name.
                id_ = c.getInt(c.getColumnIndex("id"));
                joined = c.getInt(c.getColumnIndex("joined"));
                title = c.getString(c.getColumnIndex("title"));
                subtitle = c.getString(c.getColumnIndex("subtitle"));
                description = c.getString(c.getColumnIndex("description"));
                event_code = c.getString(c.getColumnIndex("event_code"));
                web = c.getString(c.getColumnIndex("web"));
                location = c.getString(c.getColumnIndex("location"));
                city = c.getString(c.getColumnIndex("city"));
                address = c.getString(c.getColumnIndex("address"));
                color = c.getString(c.getColumnIndex("color"));
                // data_disable, and below it map_points, url_intagram and perms_yotube, are read
                // under the same keys as in select and insert.
                data_disabled = c.getInt(c.getColumnIndex("data_disable"));
                data_start = c.getString(c.getColumnIndex("data_start"));
                data_end = c.getString(c.getColumnIndex("data_end"));
                closed = c.getInt(c.getColumnIndex("closed"));
                logo = c.getString(c.getColumnIndex("logo"));
                logo_color = c.getString(c.getColumnIndex("logo_color"));
                logo_ball = c.getString(c.getColumnIndex("logo_ball"));
                background = c.getString(c.getColumnIndex("background"));
                contact_text = c.getString(c.getColumnIndex("contact_text"));
                sequential = c.getString(c.getColumnIndex("map_points"));
                dynamic_join = c.getInt(c.getColumnIndex("dynamic_join"));
                explore_map_hide = c.getInt(c.getColumnIndex("explore_map_hide"));
                permsMeeting = c.getInt(c.getColumnIndex("perms_meeting"));
                permsMeetingSlots = c.getInt(c.getColumnIndex("perms_meeting_slots"));
                permsPolls = c.getInt(c.getColumnIndex("perms_polls"));
                permsQA = c.getInt(c.getColumnIndex("perms_qa"));
                permsAgenda = c.getInt(c.getColumnIndex("perms_agenda"));
                permsBoards = c.getInt(c.getColumnIndex("perms_boards"));
                permsMessages = c.getInt(c.getColumnIndex("perms_messages"));
                permsSponsors = c.getInt(c.getColumnIndex("perms_sponsors"));
                permsSpeakers = c.getInt(c.getColumnIndex("perms_speakers"));
                permsMapExhibitor = c.getInt(c.getColumnIndex("perms_map_exhibitor"));
                permsListExhibitor = c.getInt(c.getColumnIndex("perms_list_exhibitor"));
                permsGallery = c.getInt(c.getColumnIndex("perms_gallery"));
                permsDocuments = c.getInt(c.getColumnIndex("perms_documents"));
                permsSurveys = c.getInt(c.getColumnIndex("perms_surveys"));
                permsContact = c.getInt(c.getColumnIndex("perms_contact"));
                permsNetwork = c.getInt(c.getColumnIndex("perms_network"));
                permsRating = c.getInt(c.getColumnIndex("perms_agenda_rating"));
                permsNotis = c.getInt(c.getColumnIndex("perms_notis"));
                // As in select, perms_companies goes through full_agenda_events to
                // setPermsCompanies.
                full_agenda_events = c.getInt(c.getColumnIndex("perms_companies"));
                permsDelegates = c.getInt(c.getColumnIndex("perms_delegates"));
                urlLinkedin = c.getString(c.getColumnIndex("url_linkedin"));
                join_mode = c.getInt(c.getColumnIndex("join_mode"));
                accessCode = c.getString(c.getColumnIndex("access_code"));
                permsHome = c.getInt(c.getColumnIndex("perms_home"));
                permsAccessCode = c.getInt(c.getColumnIndex("perms_access_code"));
                url_twitter = c.getString(c.getColumnIndex("url_twitter"));
                url_instagram = c.getString(c.getColumnIndex("url_intagram"));
                url_facebook = c.getString(c.getColumnIndex("url_facebook"));
                url_periscope = c.getString(c.getColumnIndex("url_periscope"));
                url_youtube = c.getString(c.getColumnIndex("url_youtube"));
                perms_twitter = c.getInt(c.getColumnIndex("perms_twitter"));
                perms_instagram = c.getInt(c.getColumnIndex("perms_instagram"));
                perms_facebook = c.getInt(c.getColumnIndex("perms_facebook"));
                perms_periscope = c.getInt(c.getColumnIndex("perms_periscope"));
                perms_youtube = c.getInt(c.getColumnIndex("perms_yotube"));
                force_update_android = c.getString(c.getColumnIndex("force_update_android"));
                wifi_name = c.getString(c.getColumnIndex("wifi_name"));
                wifi_pass = c.getString(c.getColumnIndex("wifi_pass"));
                login_linkedin = c.getInt(c.getColumnIndex("login_linkedin"));
                autocomplete_linkedin = c.getInt(c.getColumnIndex("autocomplete_linkedin"));

                // These setters mirror select's, one for each column read above. A column added to
                // select must be added here as well, or this lookup will return it unset.
                meetmap.setId(id_);
                meetmap.setJoined(joined);
                meetmap.setTitle(title);
                meetmap.setSubtitle(subtitle);
                meetmap.setDescription(description);
                meetmap.setEventCode(event_code);
                meetmap.setWeb(web);
                meetmap.setLocation(location);
                meetmap.setCity(city);
                meetmap.setAddress(address);
                meetmap.setColor(color);
                meetmap.setDateDisabled(data_disabled);
                meetmap.setDateStart(data_start);
                meetmap.setDataEnd(data_end);
                meetmap.setClosed(closed);
                meetmap.setLogo(logo);
                meetmap.setLogo_color(logo_color);
                meetmap.setLogo_ball(logo_ball);
                meetmap.setBackground(background);
                meetmap.setContact_text(contact_text);
                meetmap.setMap_points(sequential);
                meetmap.setDynamic_join(dynamic_join);
                meetmap.setExplore_map_hide(explore_map_hide);
                meetmap.setPermsMeeting(permsMeeting);
                meetmap.setPermsMeetingSlots(permsMeetingSlots);
                meetmap.setPermsPolls(permsPolls);
                meetmap.setPermsQA(permsQA);
                meetmap.setPermsAgenda(permsAgenda);
                meetmap.setPermsBoards(permsBoards);
                meetmap.setPermsMessages(permsMessages);
                meetmap.setPermsSponsors(permsSponsors);
                meetmap.setPermsSpeakers(permsSpeakers);
                meetmap.setPermsMapExhibitor(permsMapExhibitor);
                meetmap.setPermsListExhibitor(permsListExhibitor);
                meetmap.setPermsGallery(permsGallery);
                meetmap.setPermsDocuments(permsDocuments);
                meetmap.setPermsSurveys(permsSurveys);
                meetmap.setPermsContact(permsContact);
                meetmap.setPermsNetwork(permsNetwork);
                meetmap.setPermsAgendaRating(permsRating);
                meetmap.setPermsNotis(permsNotis);
                meetmap.setPermsCompanies(full_agenda_events);
                meetmap.setPermsDelegates(permsDelegates);
                meetmap.setUrlLinkedin(urlLinkedin);
                meetmap.setPermsHome(permsHome);
                meetmap.setJoin_mode(join_mode);
                meetmap.setAccessCode(accessCode);
                meetmap.setPermsAccessCode(permsAccessCode);
                meetmap.setUrlTwitter(url_twitter);
                meetmap.setUrlInstagram(url_instagram);
                meetmap.setUrlFacebook(url_facebook);
                meetmap.setUrlPeriscope(url_periscope);
                meetmap.setUrlYoutube(url_youtube);
                meetmap.setPermsTwitter(perms_twitter);
                meetmap.setPermsInstagram(perms_instagram);
                meetmap.setPermsFacebook(perms_facebook);
                meetmap.setPermsPeriscope(perms_periscope);
                meetmap.setPermsYoutube(perms_youtube);
                meetmap.setForceUpdate(force_update_android);
                meetmap.setWifi_name(wifi_name);
                meetmap.setWifi_pass(wifi_pass);
                meetmap.setLogin_linkedin(login_linkedin);
                meetmap.setAutocomplete_linkedin(autocomplete_linkedin);
            } while (c.moveToNext());

        }
        // The cursor is closed before returning, and the Meetmap already holds the values read
        // from it.
        c.close();
        return meetmap;
    }

}
