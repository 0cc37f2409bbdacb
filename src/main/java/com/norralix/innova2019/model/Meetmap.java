/*
 * Holds one event configuration record as a mutable bean: titles, place, colours, images, social
 * links, wifi details and a long set of int perms flags. The string constants hold a table name
 * and one key for most fields. Apart from plain getters and setters, the only logic is
 * mapPointArrayList, which decodes the delimited map_points string into MapPoint objects each time
 * it is called. Unlike Event, this class implements neither Parcelable nor Serializable. A few
 * fields start from non-Java defaults: logo is an empty string and dynamic_join is 1.
 */
package com.norralix.innova2019.model;

import java.util.ArrayList;

public class Meetmap {


    /**
     * Only the string values count as keys. Some are spelled differently from their constant
     * names, for example COLUMN_PERMS_SCANNER holds "perms_scaner" and COLUMN_URL_INSTAGRAM holds
     * "url_intagram". Renaming a constant leaves the key alone, but editing its value changes the
     * key.
     */
    public static final String TABLE_NAME = "Meetmap";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_LOGO_COLOR = "logo_color";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    /**
     * The keys use a data_ prefix, while the matching fields are dateStart, dataEnd and
     * dateDisabled.
     */
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_PERMS_AGENDA = "perms_agenda";
    public static final String COLUMN_PERMS_AGENDA_RATING = "perms_agenda_rating";
    public static final String COLUMN_PERMS_COMPANIES = "perms_companies";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_PERMS_DELEGATES = "perms_delegates";
    public static final String COLUMN_PERMS_SPEAKERS = "perms_speakers";
    public static final String COLUMN_PERMS_SPONSORS = "perms_sponsors";
    public static final String COLUMN_PERMS_BOARDS = "perms_boards";
    public static final String COLUMN_PERMS_LIST_EXHIBITOR = "perms_list_exhibitor";
    public static final String COLUMN_PERMS_MAP_EXHIBITOR = "perms_map_exhibitor";
    public static final String COLUMN_PERMS_GALLERY = "perms_gallery";
    public static final String COLUMN_PERMS_MESSAGES= "perms_messages";
    public static final String COLUMN_PERMS_CONTACT= "perms_contact";
    public static final String COLUMN_PERMS_QA = "perms_qa";
    public static final String COLUMN_PERMS_POLLS= "perms_polls";
    public static final String COLUMN_PERMS_NETWORK = "perms_network";
    public static final String COLUMN_PERMS_MEETING = "perms_meeting";
    public static final String COLUMN_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    public static final String COLUMN_PERMS_SCANNER = "perms_scaner";
    public static final String COLUMN_PERMS_HOME = "perms_home";
    public static final String COLUMN_PERMS_BADGE = "perms_badge";
    public static final String COLUMN_PERMS_FACEBOOK = "perms_facebook";
    public static final String COLUMN_PERMS_TWITTER = "perms_twitter";
    public static final String COLUMN_PERMS_INSTAGRAM = "perms_instagram";
    public static final String COLUMN_PERMS_YOUTUBE ="perms_yotube";
    public static final String COLUMN_PERMS_PERISCOPE ="perms_periscope";
    public static final String COLUMN_PERMS_DOCUMENTS ="perms_documents";
    public static final String COLUMN_PERMS_SURVEYS ="perms_surveys";
    public static final String COLUMN_PERMS_NOTIS ="perms_notis";
    public static final String COLUMN_URL_FACEBOOK ="url_facebook";
    public static final String COLUMN_URL_INSTAGRAM ="url_intagram";
    public static final String COLUMN_URL_TWITTER ="url_twitter";
    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_YOUTUBE = "url_youtube";
    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    public static final String COLUMN_BACKGROUND= "background";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_LOGO_BALL= "logo_ball";
    public static final String COLUMN_ACCESS_CODE= "access_code";
    public static final String COLUMN_DESC= "description";
    public static final String COLUMN_DYNAMIC_JOIN= "dynamic_join";
    public static final String COLUMN_FORCE_UPDATE= "force_update_android";
    public static final String COLUMN_LOGIN_LINKEDIN= "login_linkedin";
    public static final String COLUMN_AUTOCOMPLETE_LINKEDIN= "autocomplete_linkedin";
    public static final String COLUMN_CONTACT_TEXT= "contact_text";
    public static final String COLUMN_JOIN_MODE= "join_mode";
    public static final String COLUMN_WIFI_NAME = "wifi_name";
    public static final String COLUMN_WIFI_PASS = "wifi_pass";
    public static final String COLUMN_EXPLORE_MAP_HIDE = "explore_map_hide";
    public static final String COLUMN_MAP_POINTS = "map_points";





    private int id;
    private int joined;
    /**
     * Has no column constant, so it is set only through setAdmin.
     */
    private int admin;
    /**
     * Has no initializer, so unlike Event.forceUpdate it stays null until setForceUpdate is
     * called.
     */
    private String forceUpdate;
    private String title;
    private String subtitle;
    /**
     * Held as a String here, while Event stores its event_code as an int.
     */
    private String eventCode;
    private String web;
    private String location;
    private String city;
    private String address;
    private String color;
    private String logo_color;
    private int closed;
    /**
     * Paired with COLUMN_DATA_DISABLE. It is an int flag, not a date.
     */
    private int dateDisabled;
    private String dateStart;
    private String dataEnd;
    /**
     * Each perms field is a plain int. The setters store any value without range checks, and an
     * unset flag reads as 0.
     */
    private int permsAgenda;
    private int permsAgendaRating;
    private int permsCompanies;
    private int permsDelegates;
    private int permsSpeakers;
    private int permsSponsors;
    private int permsBoards;
    private int permsMapExhibitor;
    private int permsListExhibitor;
    private int permsGallery;
    private int permsContact;
    private int permsMessages;
    private int permsQA;
    private int permsPolls;
    private int permsNetwork;
    private int permsMeeting;
    private int permsMeetingSlots;
    private int permsScanner;
    private int permsHome;
    private int permsBadge;
    private int permsFacebook;
    private int permsNotis;
    private int permsTwitter;
    private int permsInstagram;
    private int permsPeriscope;
    private int permsYoutube;
    private int permsDocuments;
    private int permsSurveys;
    private String background;
    /**
     * Defaults to an empty string, so getLogo returns non-null until setLogo is given null.
     */
    private String logo="";
    private String logo_ball;
    private String urlFacebook;
    private String urlInstagram;
    private String urlTwitter;
    private String urlLinkedin;
    private String urlYoutube;
    private String urlPeriscope;
    private String description;
    private int permsAccessCode;
    private String accessCode;
    private String contact_text;
    /**
     * The only flag that starts at 1. An object that is never given a value reports dynamic
     * joining as on.
     */
    private int dynamic_join = 1;
    /**
     * Explicitly 0, the same as the Java default, as is autocomplete_linkedin below.
     */
    private int login_linkedin = 0;
    private int autocomplete_linkedin = 0;
    private int join_mode;
    private String wifi_name;
    private String wifi_pass;
    private int explore_map_hide;
    /**
     * Raw encoded list read by mapPointArrayList. Entries are separated by "@--@", and within an
     * entry the parts are separated by "l--l" in the order day, url, x, y. The setter stores the
     * string without checking it.
     */
    private String map_points;

    /**
     * One-line accessors for the two LinkedIn flags, which start at 0.
     */
    public int getLogin_linkedin() {        return login_linkedin;    }
    public void setLogin_linkedin(int login_linkedin) {        this.login_linkedin = login_linkedin;    }
    public int getAutocomplete_linkedin() {        return autocomplete_linkedin;    }
    public void setAutocomplete_linkedin(int autocomplete_linkedin) {        this.autocomplete_linkedin = autocomplete_linkedin;    }
    /**
     * The wifi pair has plain accessors with no defaults, so both read as null until set.
     */
    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }

    /**
     * logo_color keeps its underscore name and has its own column key, separate from color.
     */
    public String getLogo_color() {
        return logo_color;
    }

    public void setLogo_color(String logo_color) {
        this.logo_color = logo_color;
    }

    /**
     * May return null here, while Event.getForceUpdate starts from an empty string.
     */
    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }


    /**
     * The perms getters and setters from here on just copy the int, and no method in this class
     * reads them.
     */
    public int getPermsContact() {
        return permsContact;
    }

    public void setPermsContact(int permsContact) {
        this.permsContact = permsContact;
    }


    public int getPermsDocuments() {
        return permsDocuments;
    }

    public void setPermsDocuments(int permsDocuments) {
        this.permsDocuments = permsDocuments;
    }

    public int getPermsSurveys() {
        return permsSurveys;
    }

    public void setPermsSurveys(int permsSurveys) {
        this.permsSurveys = permsSurveys;
    }

    public int getPermsTwitter() {
        return permsTwitter;
    }

    public void setPermsTwitter(int permsTwitter) {
        this.permsTwitter = permsTwitter;
    }

    public int getPermsInstagram() {
        return permsInstagram;
    }

    public void setPermsInstagram(int permsInstagram) {
        this.permsInstagram = permsInstagram;
    }

    public String getLogo_ball() {
        return logo_ball;
    }

    public void setLogo_ball(String logo_ball) {
        this.logo_ball = logo_ball;
    }

    /**
     * The URL getters return whatever string was set, with no format check. An unset one returns
     * null.
     */
    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    /**
     * Backed by the admin field, which has no column key.
     */
    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the event code as text, not as the int that Event uses.
     */
    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * A flag paired with COLUMN_DATA_DISABLE, despite the date-like name.
     */
    public int getDateDisabled() {
        return dateDisabled;
    }

    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Paired with COLUMN_DATA_END, and its name keeps the data spelling, while the start getter
     * uses date.
     */
    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    /**
     * Returns an empty string for a fresh object because of the field initializer.
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPermsAgenda() {
        return permsAgenda;
    }

    public void setPermsAgenda(int permsAgenda) {
        this.permsAgenda = permsAgenda;
    }

    public int getPermsBoards() {
        return permsBoards;
    }

    public void setPermsBoards(int permsBoards) {
        this.permsBoards = permsBoards;
    }

    public int getPermsMessages() {
        return permsMessages;
    }

    public void setPermsMessages(int permsMessages) {
        this.permsMessages = permsMessages;
    }

    public int getPermsSponsors() {
        return permsSponsors;
    }

    public void setPermsSponsors(int permsSponsors) {
        this.permsSponsors = permsSponsors;
    }

    public int getPermsSpeakers() {
        return permsSpeakers;
    }

    public void setPermsSpeakers(int permsSpeakers) {
        this.permsSpeakers = permsSpeakers;
    }

    public int getPermsGallery() {
        return permsGallery;
    }

    public void setPermsGallery(int permsGallery) {
        this.permsGallery = permsGallery;
    }

    public int getPermsMapExhibitor() {
        return permsMapExhibitor;
    }

    public void setPermsMapExhibitor(int permsMapExhibitor) {
        this.permsMapExhibitor = permsMapExhibitor;
    }

    public int getPermsListExhibitor() {
        return permsListExhibitor;
    }

    public void setPermsListExhibitor(int permsListExhibitor) {
        this.permsListExhibitor = permsListExhibitor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() {
        return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) {
        this.urlPeriscope = urlPeriscope;
    }

    public int getPermsPeriscope() {
        return permsPeriscope;
    }

    public void setPermsPeriscope(int permsPeriscope) {
        this.permsPeriscope = permsPeriscope;
    }

    public int getPermsFacebook() {
        return permsFacebook;
    }

    public void setPermsFacebook(int permsFacebook) {
        this.permsFacebook = permsFacebook;
    }

    public int getPermsNetwork() {
        return permsNetwork;
    }

    public void setPermsNetwork(int permsNetwork) {
        this.permsNetwork = permsNetwork;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsYoutube() {
        return permsYoutube;
    }

    public void setPermsYoutube(int permsYoutube) {
        this.permsYoutube = permsYoutube;
    }

    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    /**
     * Unlike Event.getAccess_code, this accessor uses camelCase, and both classes map it to the
     * "access_code" key.
     */
    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public int getPermsNotis() {
        return permsNotis;
    }

    public void setPermsNotis(int permsNotis) {
        this.permsNotis = permsNotis;
    }

    public int getPermsCompanies() {
        return permsCompanies;
    }

    public void setPermsCompanies(int permsCompanies) {
        this.permsCompanies = permsCompanies;
    }

    public int getPermsDelegates() {
        return permsDelegates;
    }

    public void setPermsDelegates(int permsDelegates) {
        this.permsDelegates = permsDelegates;
    }

    public int getPermsHome() {
        return permsHome;
    }

    public void setPermsHome(int permsHome) {
        this.permsHome = permsHome;
    }

    public int getPermsBadge() {
        return permsBadge;
    }

    public void setPermsBadge(int permsBadge) {
        this.permsBadge = permsBadge;
    }

    public int getPermsScanner() {
        return permsScanner;
    }

    public void setPermsScanner(int permsScanner) {
        this.permsScanner = permsScanner;
    }

    /**
     * join_mode has no default, so an unset value reads as 0.
     */
    public int getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(int join_mode) {
        this.join_mode = join_mode;
    }

    public int getPermsPolls() { return permsPolls; }

    public void setPermsPolls(int permsPolls) { this.permsPolls = permsPolls; }

    public int getPermsQA(){ return permsQA; }

    public void setPermsQA(int permsQA) { this.permsQA = permsQA; }

    /**
     * Returns the raw encoded string. Call mapPointArrayList for the parsed points.
     */
    public String getMap_points() { return map_points; }

    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }
    public ArrayList<MapPoint> mapPointArrayList(){
        ArrayList<MapPoint> map_points = new ArrayList<>();
        try {
            // String.split takes a regex, but "@--@" and "l--l" contain no special characters, so
            // they match literally. Precondition: map_points must be non-null, because a null
            // value throws NullPointerException and the catch below does not handle it.
            String[] mapsArray = this.map_points.split("@--@");
            // split always returns at least one element, so an empty map_points gives one empty
            // entry. Splitting that entry gives a single part, mapInfo[1] throws, and the method
            // returns an empty list.
            if (mapsArray.length > 0) {
                for (int i = 0; i < mapsArray.length; i++) {
                    // An entry with fewer than four parts throws ArrayIndexOutOfBoundsException at
                    // the first missing index. Points built before it stay in the list and later
                    // entries are skipped. Parts after the fourth are ignored.
                    String[] mapInfo = mapsArray[i].split("l--l");

                    String day = mapInfo[0];
                    String url = mapInfo[1];
                    // Coordinates must be valid doubles. A non-numeric part throws
                    // NumberFormatException, which is not caught and reaches the caller.
                    double x = Double.parseDouble(mapInfo[2]);
                    double y = Double.parseDouble(mapInfo[3]);

                    // MapPoint receives its arguments in day, url, x, y order, matching the part
                    // order in the encoded string.
                    map_points.add(new MapPoint(day, url, x, y));
                }
            }
        }catch (ArrayIndexOutOfBoundsException e) {
            //Out of range.
        }
        // The list may be partial if an entry was short, and empty if the first entry was.
        return map_points;
    }

    public int getPermsMeeting() {
        return permsMeeting;
    }

    public void setPermsMeeting(int permsMeeting) {
        this.permsMeeting = permsMeeting;
    }

    public int getPermsMeetingSlots() {
        return permsMeetingSlots;
    }

    public void setPermsMeetingSlots(int permsMeetingSlots) {
        this.permsMeetingSlots = permsMeetingSlots;
    }

    /**
     * Returns 1 unless setDynamic_join changed it, because of the field initializer.
     */
    public int getDynamic_join() {
        return dynamic_join;
    }

    public void setDynamic_join(int dynamic_join) {
        this.dynamic_join = dynamic_join;
    }

    /**
     * One-line accessors for the explore_map_hide flag, which starts at 0.
     */
    public int getExplore_map_hide() {        return explore_map_hide;    }
    public void setExplore_map_hide(int explore_map_hide) {        this.explore_map_hide = explore_map_hide;    }

}
