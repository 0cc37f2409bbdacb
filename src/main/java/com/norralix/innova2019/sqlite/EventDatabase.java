/*
 * Defines the local SQLite schema for one event's cached data and manages it through Android's
 * SQLiteOpenHelper. The event id picks the database file, so each event gets its own file with the
 * same set of tables. Each table has a CREATE and a DROP string: onCreate runs every CREATE on a
 * new file, and onUpgrade runs every DROP and then onCreate again. Any version bump therefore
 * discards all stored rows. getInstance returns one shared helper built from the application
 * context and the event id stored in preferences at its first call.
 */
package com.norralix.innova2019.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norralix.innova2019.api.PreferencesNorralix;

/**
 * Schema changes go through DATABASE_VERSION, which the helper stores as the file's user_version.
 * A file never opened before goes to onCreate, and a file with a lower stored version goes to
 * onUpgrade's full drop and rebuild. A stored version higher than DATABASE_VERSION reaches
 * SQLiteOpenHelper's default onDowngrade, which this class does not override and which throws.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "multievent.db";
    /**
     * Raising this by any amount, say from 305 to 306, makes the next open of each existing event
     * file run onUpgrade(db, 305, 306), which wipes every table. New tables or columns reach files
     * that already exist only through such a bump, since onCreate never runs again on an existing
     * file.
     */
    public static final int DATABASE_VERSION = 305;

    private Context mCxt;

    /**
     * Holds the shared helper once getInstance has built it. The event id is read only during that
     * first construction, so later calls keep returning the helper for that first event's file
     * even if the stored id changes afterwards.
     */
    public static EventDatabase mInstance = null;

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * helpers. On every call after the first, the cached helper is returned and the ctx passed in
     * is not used.
     */
    public static synchronized EventDatabase getInstance(Context ctx) {
        /** use the application context so that an Activity's
         * context is not accidentally leaked by the singleton */
        if (mInstance == null) {
            mInstance = new EventDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The file name comes from PreferencesNorralix.getIdEvent: an id of 42 gives event42.db. The
     * SQLiteOpenHelper constructor only records the name and version; the file is opened, and
     * created if missing, on the first getReadableDatabase or getWritableDatabase call.
     */
    public EventDatabase(Context cxt) {
        super(cxt, "event"+ PreferencesNorralix.getIdEvent(cxt)+".db", null, DATABASE_VERSION);
    }

    /**
     * Opens a chosen event's file without reading preferences or touching mInstance; for example
     * idEvent 7 maps to event7.db. Such an instance is separate from the singleton, even when both
     * point at the same file, and the same version and rebuild rules apply to it.
     */
    public EventDatabase(Context cxt, int idEvent) {
        super(cxt, "event"+ idEvent+".db", null, DATABASE_VERSION);
    }

    //ATTENDEE
    private final String CREATE_TABLE_ATTENDEE = "CREATE TABLE Attendee("+
            "id INTEGER PRIMARY KEY,"+"event INTEGER,"+"dynamic_fields TEXT,"+
            "name TEXT,"+"deactivated INTEGER,"+"lastname TEXT,"+"position TEXT,"+"company TEXT,"
            + "name_search TEXT,"+"last_name_search TEXT,"+"position_search TEXT,"
            +"company_search TEXT,"
            + "img TEXT,"+
            "role INTEGER,"+"description TEXT," + "web TEXT," +
            "linkedin TEXT," + "twitter TEXT," + "facebook TEXT,"+"behance TEXT,"+"youtube TEXT,"+"contactmail TEXT," +
            "instagram TEXT,"+"is_vip INTEGER,"+"orderAZ INTEGER,"+"is_sponsor INTEGER,"+"is_speaker INTEGER,"+
            "is_exhibitor INTEGER,"+"is_organizer INTEGER,"+"is_favorite INTEGER,"+"sponsor_category INTEGER,"
            +"perms_leads INTEGER,"+"note TEXT, qr_public TEXT, score INTEGER, num_att INTEGER, orderTime INTEGER, "+
            "networking INTEGER, user_exhibitor INTEGER, register_validated INTEGER, status INTEGER,"+
            " subroles TEXT, stand TEXT, phone TEXT, dni TEXT, soundcloud TEXT" +
            ");";
    /**
     * Attendee is keyed by id as INTEGER PRIMARY KEY, which SQLite treats as the rowid: a
     * duplicate id is rejected, and a null id gets the next free rowid. The four *_search columns
     * sit beside name, lastname, position and company, with no trigger or default linking them, so
     * whatever writes a row must fill them itself.
     */
    private final String DROP_TABLE_ATTENDEE = "DROP TABLE IF EXISTS Attendee";
    //NOTIS
    private final String CREATE_TABLE_NOTIS = "CREATE TABLE notifications(" +
            "id INTEGER PRIMARY KEY," +
            "date TEXT,"+
            "message TEXT," +
            "new INTEGER," +
            "noti_order INTEGER," +
            "user INTEGER" +
            ");";
    /**
     * SQLite has no boolean type, so flag-like columns here and in the other tables, such as new,
     * are plain INTEGER values. SQLite applies type affinity rather than strict typing, so the
     * declared types do not reject values of other kinds.
     */
    private final String DROP_TABLE_NOTIS = "DROP TABLE IF EXISTS notifications";

    //PHOTO
    private final String CREATE_TABLE_PHOTOS = "CREATE TABLE Photo(" +
            "id INTEGER PRIMARY KEY," +
            "user INTEGER,"+
            "likes INTEGER," +
            "my_like INTEGER," +
            "gallery INTEGER," +
            "photo_order INTEGER," +
            "image TEXT,"+
            "desc TEXT," +
            "thumb TEXT" +
            ");";
    /**
     * Photo and Gallery have no foreign key between them. A photo's gallery value is an ordinary
     * INTEGER, so deleting a Gallery row leaves its photos in place, and a photo may name a
     * gallery id that has no row.
     */
    private final String DROP_TABLE_PHOTOS = "DROP TABLE IF EXISTS Photo";

    //GALLERY
    private final String CREATE_TABLE_GALLERY = "CREATE TABLE Gallery(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT,"+
            "image TEXT," +
            "date TEXT," +
            "total INTEGER," +
            "gallery_order INTEGER," +
            "thumb TEXT" +
            ");";
    private final String DROP_TABLE_GALLERY = "DROP TABLE IF EXISTS Gallery";

    //SCAN
    private final String CREATE_TABLE_SCAN = "CREATE TABLE scanner(" +
            "name TEXT ," +
            "last_name TEXT ," +
            "position TEXT ," +
            "company TEXT ," +
            "email TEXT" +
            ");";
    /**
     * scanner has no primary key, so identical rows can be inserted again and again. Rows can only
     * be told apart by their implicit rowid.
     */
    private final String DROP_TABLE_SCAN = "DROP TABLE IF EXISTS scanner";
    //SESSION
    private final String CREATE_TABLE_SESSION = "CREATE TABLE Session(" +
            "event INTEGER ," +
            "state INTEGER" +
            ");";
    /**
     * Session likewise has no key, so nothing in the schema limits it to one row per event value.
     */
    private final String DROP_TABLE_SESSION = "DROP TABLE IF EXISTS Session";
    //ATTENDEE MESSAGES
    private final String CREATE_TABLE_ATTENDEE_MESSAGES = "CREATE TABLE Attendee_messages("+
            "id INTEGER,"+"event INTEGER,"+"dynamic_fields TEXT,"+
            "name TEXT,"+"deactivated INTEGER,"+"lastname TEXT,"+"position TEXT,"+"company TEXT,"
            + "img TEXT,"+
            "role INTEGER,"+"description TEXT," + "web TEXT," +
            "linkedin TEXT," + "twitter TEXT," + "facebook TEXT,"+"behance TEXT,"+"youtube TEXT,"+"contactmail TEXT," +
            "instagram TEXT,"+"is_vip INTEGER,"+"is_sponsor INTEGER,"+"is_speaker INTEGER,"+
            "is_exhibitor INTEGER,"+"is_organizer INTEGER,"+"is_favorite INTEGER,"+"sponsor_category INTEGER,"
            +"perms_leads INTEGER,"+"note TEXT, qr_public TEXT, score INTEGER, orderTime INTEGER," +
            " subroles TEXT, noRead INTEGER, soundcloud TEXT" +
            ");";
    /**
     * Attendee_messages repeats much of Attendee, but its id is not a primary key, so the same id
     * may appear in several rows. It adds noRead. It lacks the *_search, orderAZ, num_att,
     * networking, user_exhibitor, register_validated, status, stand, phone and dni columns.
     */
    private final String DROP_TABLE_ATTENDEE_MESSAGES = "DROP TABLE IF EXISTS Attendee_messages";
    //NORRALIX
    private final String CREATE_TABLE_MEETMAP = "CREATE TABLE Meetmap(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "joined INTEGER," +
            "explore_map_hide INTEGER,"+
            "title TEXT," +
            "subtitle TEXT," +
            "description TEXT," +
            "event_code TEXT," +
            "web TEXT," +
            "location TEXT," +
            "city TEXT," +
            "address TEXT," +
            "color TEXT," +
            "data_disable INTEGER," +
            "data_start TEXT," +
            "data_end TEXT," +
            "closed INTEGER," +
            "logo TEXT," +
            "logo_color TEXT," +
            "background TEXT," +
            "logo_ball TEXT," +
            "map_points TEXT," +
            "dynamic_join INTEGER," +
            "url_linkedin TEXT,"+
            "contact_text TEXT,"+
            "perms_access_code INTEGER,"+
            "access_code TEXT,"+
            "url_twitter TEXT,"+
            "url_intagram TEXT,"+
            "url_facebook TEXT,"+
            "url_periscope TEXT,"+
            "url_youtube TEXT,"+
            "perms_twitter INTEGER,"+
            "perms_instagram INTEGER,"+
            "perms_facebook INTEGER,"+
            "perms_periscope INTEGER,"+
            "perms_yotube INTEGER,"+
            "perms_meeting INTEGER,"+
            "perms_meeting_slots INTEGER,"+
            "join_mode INTEGER,"+
            "perms_polls INTEGER,"+
            "perms_qa INTEGER,"+
            "perms_home INTEGER,"+
            "perms_companies INTEGER,"+
            "perms_delegates INTEGER,"+
            "perms_network INTEGER,"+
            "perms_notis INTEGER,"+
            "perms_agenda_rating INTEGER," +
            "perms_contact INTEGER," +
            "perms_agenda INTEGER," +
            "perms_boards INTEGER,"+
            "perms_messages INTEGER,"+
            "perms_sponsors INTEGER,"+
            "perms_gallery INTEGER,"+
            "perms_documents INTEGER,"+
            "perms_surveys INTEGER,"+
            "perms_map_exhibitor INTEGER,"+
            "perms_list_exhibitor INTEGER,"+
            "login_linkedin INTEGER,"+
            "autocomplete_linkedin INTEGER,"+
            "force_update_android TEXT,"+
            "wifi_name TEXT,"+
            "wifi_pass TEXT,"+
            "perms_speakers INTEGER"+
            ");";

    /**
     * Meetmap's id uses AUTOINCREMENT, so SQLite keeps the highest id ever used in sqlite_sequence
     * and never reuses the id of a deleted row. Dropping the table in onUpgrade also removes that
     * record, so ids start again from 1 after a rebuild.
     */
    private final String DROP_TABLE_MEETMAP = "DROP TABLE IF EXISTS Meetmap";
    /**
     * roles, catSponsor, catAgenda and Agenda use AUTOINCREMENT as Meetmap does. The other keyed
     * tables use plain INTEGER PRIMARY KEY, where an id freed by deleting the highest row may be
     * handed out again to a later insert with a null id.
     */
    private final String CREATE_TABLE_ROLES = "CREATE TABLE roles(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT," +
            "color TEXT" +
            ");";
    private final String DROP_TABLE_ROLES = "DROP TABLE IF EXISTS roles";
    private final String CREATE_TABLE_SUBROLES = "CREATE TABLE subroles(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "num_items INTEGER," +
            "items TEXT" +
            ");";
    private final String DROP_TABLE_SUBROLES = "DROP TABLE IF EXISTS subroles";
    private final String CREATE_TABLE_CATSPONSORS = "CREATE TABLE catSponsor(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT," +
            "sort INTEGER," +
            "cat_sponsor_order INTEGER,"+
            "color TEXT" +
            ");";
    private final String DROP_TABLE_CATSPONSORS = "DROP TABLE IF EXISTS catSponsor";
    /**
     * sponsor points at a category only through its plain INTEGER category column. With no foreign
     * key, the schema accepts a category id that has no row in catSponsor or catSponsor2.
     */
    private final String CREATE_TABLE_SPONSORS = "CREATE TABLE sponsor(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "web TEXT," +
            "mail TEXT," +
            "phone TEXT," +
            "linkedin TEXT," +
            "twitter TEXT," +
            "facebook TEXT," +
            "instagram TEXT," +
            "youtube TEXT," +
            "hidden INTEGER," +
            "category INTEGER," +
            "favorite INTEGER,"+
            "logo TEXT,"+
            "desc TEXT," +
            "sort INTEGER" +
            ");";
    private final String DROP_TABLE_SPONSORS = "DROP TABLE IF EXISTS sponsor";
    /**
     * catSponsor2 is a second sponsor-category table next to catSponsor. It keys on a plain
     * INTEGER PRIMARY KEY instead of AUTOINCREMENT, and it has columns and cat_spo_order where
     * catSponsor has sort and cat_sponsor_order.
     */
    private final String CREATE_TABLE_CATSPONSORS2 = "CREATE TABLE catSponsor2(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "columns INTEGER," +
            "cat_spo_order INTEGER,"+
            "color TEXT" +
            ");";
    private final String DROP_TABLE_CATSPONSORS2 = "DROP TABLE IF EXISTS catSponsor2";
    /**
     * exhibitor keeps categories as one TEXT value, and no table in this schema links exhibitor
     * rows to catExhibitor rows. Its user column is likewise an unconstrained INTEGER.
     */
    private final String CREATE_TABLE_EXHIBITORS = "CREATE TABLE exhibitor(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "stand TEXT," +
            "web TEXT," +
            "mail TEXT," +
            "phone TEXT," +
            "linkedin TEXT," +
            "twitter TEXT," +
            "facebook TEXT," +
            "instagram TEXT," +
            "hidden INTEGER," +
            "favorite INTEGER,"+
            "user INTEGER,"+
            "categories TEXT,"+
            "logo TEXT,"+
            "desc TEXT,"+
            "sort INTEGER" +
            ");";
    private final String DROP_TABLE_EXHIBITORS = "DROP TABLE IF EXISTS exhibitor";
    private final String CREATE_TABLE_CATEXHIBITORS = "CREATE TABLE catExhibitor(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "cat_exhi_order INTEGER,"+
            "color TEXT" +
            ");";
    private final String DROP_TABLE_CATEXHIBITORS = "DROP TABLE IF EXISTS catExhibitor";
    /**
     * catAgenda and Agenda each carry an id_event column. The schema does not restrict it to the
     * event the file was named after, so rows with different id_event values can sit in one file.
     */
    private final String CREATE_TABLE_CATAGENDA = "CREATE TABLE catAgenda(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id_event INTEGER," +
            "cat_age_order INTEGER,"+
            "name TEXT," +
            "color TEXT" +
            ");";
    private final String DROP_TABLE_CATAGENDA = "DROP TABLE IF EXISTS catAgenda";
    
    /**
     * rated is the schema's only REAL column, so fractional ratings keep their decimals, while
     * times_rated and my_rated are INTEGER. date, time_start and time_end are TEXT, so comparing
     * or sorting them in SQL follows string order. That matches time order only when every value
     * uses the same zero-padded format, such as 09:30 rather than 9:30.
     */
    private final String CREATE_TABLE_AGENDA = "CREATE TABLE Agenda(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id_event INTEGER," +
            "name TEXT," +
            "desc TEXT," +
            "list_speakers TEXT," +
            "list_moderators TEXT,"+
            "location TEXT," +
            "speakers TEXT," +
            "date TEXT," +
            "time_start TEXT," +
            "time_end TEXT," +
            "my INTEGER," +
            "categories TEXT, "+
            "rated REAL ," +
            "times_rated INTEGER, " +
            "limited INTEGER, " +
            "capacity INTEGER, " +
            "assistants INTEGER, " +
            "slot INTEGER, " +
            "queue INTEGER, " +
            "in_queue INTEGER, " +
            "agenda_order INTEGER, " +
            "hidden INTEGER, " +
            "imap_point INTEGER, "+
            "url TEXT, "+
            "my_rated INTEGER" +
            ");";
    private final String DROP_TABLE_AGENDA = "DROP TABLE IF EXISTS Agenda";
    /**
     * messages stores time twice, utc as INTEGER and date as TEXT, and the schema keeps no rule
     * that the two agree. ref is an ordinary column here, next to the id key.
     */
    private final String CREATE_TABLE_MESSAGES = "CREATE TABLE messages(" +
            "id INTEGER PRIMARY KEY," +
            "chat_to INTEGER," +
            "sender TEXT,"+
            "message TEXT," +
            "utc INTEGER," +
            "date TEXT," +
            "type INTEGER," +
            "file TEXT," +
            "ref INTEGER,"+
            "send INTEGER," +
            "readed INTEGER"+
            ");";
    private final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages";
    
    /**
     * messages_not_send is keyed by ref rather than id, so it holds at most one row per ref value.
     * A second insert with the same ref violates the key unless the caller updates, deletes or
     * uses a replace conflict strategy.
     */
    private final String CREATE_TABLE_MESSAGES_NOT_SEND = "CREATE TABLE messages_not_send(" +
            "ref INTEGER PRIMARY KEY," +
            "chat_to INTEGER," +
            "sender TEXT,"+
            "message TEXT," +
            "utc INTEGER," +
            "date TEXT," +
            "type INTEGER," +
            "file TEXT," +
            "send INTEGER," +
            "readed INTEGER"+
            ");";
    private final String DROP_TABLE_MESSAGES_NOT_SEND = "DROP TABLE IF EXISTS messages_not_send";
    
    /**
     * reply_of and id_board are plain INTEGER columns with no foreign keys. A reply's parent may
     * therefore be missing from messageBoard, and a message may name a board that is not in the
     * board table.
     */
    private final String CREATE_TABLE_MESSAGES_BOARDS = "CREATE TABLE messageBoard(" +
            "id INTEGER PRIMARY KEY," +
            "id_board INTEGER," +
            "user INTEGER,"+
            "message TEXT," +
            "date TEXT," +
            "file TEXT," +
            "type INTEGER, "+
            "readed INTEGER, "+
            "reply_of INTEGER, "+
            "times_liked INTEGER, " +
            "liked INTEGER"+
            ");";
    private final String DROP_TABLE_MESSAGES_BOARDS = "DROP TABLE IF EXISTS messageBoard";
    
    /**
     * n_messages, n_users and n_news are stored counters that nothing in this schema recomputes
     * when messageBoard rows change. userimage1 and userimage2 are two fixed columns rather than a
     * variable list.
     */
    private final String CREATE_TABLE_BOARDS = "CREATE TABLE board(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "color TEXT," +
            "private INTEGER,"+
            "readed INTEGER," +
            "users TEXT," +
            "desc TEXT,"+
            "icon TEXT," +
            "image TEXT," +
            "userimage1 TEXT," +
            "userimage2 TEXT," +
            "n_messages INTEGER," +
            "n_users INTEGER," +
            "n_news INTEGER, "+
            "board_order INTEGER, "+
            "chat_images INTEGER, "+
            "disabled INTEGER"+
            ");";
    private final String DROP_TABLE_BOARDS = "DROP TABLE IF EXISTS board";
    
    //Menu2
    private final String CREATE_TABLE_MENU2 = "CREATE TABLE menu(" +
            "id INTEGER," +
            "id_nav INTEGER," +
            "title TEXT,"+
            "icon INTEGER," +
            "type INTEGER," +
            "pro INTEGER," +
            "admin INTEGER,"+
            "social INTEGER,"+
            "athome INTEGER,"+
            "location INTEGER,"+
            "id_page INTEGER,"+
            "content TEXT"+
            ");";
    /**
     * menu has no primary key, so two rows with the same id can coexist, and lookups by id may
     * return more than one row.
     */
    private final String DROP_TABLE_MENU2 = "DROP TABLE IF EXISTS menu";
    //POLL
    private final String CREATE_TABLE_POLLS = "CREATE TABLE poll(" +
            "id INTEGER PRIMARY KEY," +
            "question TEXT," +
            "screen INTEGER," +
            "results INTEGER,"+
            "closed INTEGER," +
            "state INTEGER," +
            "play INTEGER," +
            "votes INTEGER,"+
            "one_vote INTEGER," +
            "poll_order INTEGER,"+
            "my_vote TEXT,"+
            "answers TEXT" +
            ");";
    private final String DROP_TABLE_POLLS = "DROP TABLE IF EXISTS poll";
    /**
     * pollNotSend keys on poll, so there is at most one pending answer row per poll. A second
     * insert for the same poll fails on the key unless the caller replaces or updates the existing
     * row.
     */
    private final String CREATE_TABLE_POLLS_NOT_SEND = "CREATE TABLE pollNotSend(" +
            "poll INTEGER PRIMARY KEY," +
            "answer INTEGER," +
            "send INTEGER" +
            ");";
    private final String DROP_TABLE_POLLS_NOT_SEND = "DROP TABLE IF EXISTS pollNotSend";
    /**
     * Event keys on the event's own id, so inserting the same event twice is rejected by the key
     * rather than producing a duplicate row.
     */
    private final String CREATE_TABLE_EVENTS = "CREATE TABLE Event(" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "logo TEXT, " +
            "perms_access_code INTEGER, " +
            "access_code TEXT, "+
            "date_start TEXT, " +
            "date_end TEXT, " +
            "ubicacion TEXT," +
            "event_code INTEGER,"+
            "joined INTEGER,"+
            "main_image TEXT,"+
            "background TEXT," +
            "force_update_android TEXT,"+
            "eb_type INTEGER"+
            ");";

    private final String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS Event";

    private final String CREATE_TABLE_MENU = "CREATE TABLE MenuDynamic(" +
            "id INTEGER PRIMARY KEY,"+
            "name TEXT, " +
            "icon TEXT, " +
            "url TEXT" +
            ");";

    private final String DROP_TABLE_MENU = "DROP TABLE IF EXISTS MenuDynamic";

    /**
     * folder is a plain INTEGER with no foreign key to docFolders, so the schema accepts documents
     * whose folder value matches no docFolders row. session is likewise unconstrained.
     */
    private final String CREATE_TABLE_DOCUMENTS = "CREATE TABLE documents(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT, "+
            "desc TEXT, "+
            "file TEXT, "+
            "session INTEGER, "+
            "my INTEGER, "+
            "doc_order INTEGER, "+
            "folder INTEGER, "+
            "format TEXT"+
            ");";

    private final String DROP_TABLE_DOCUMENTS = "DROP TABLE IF EXISTS documents";

    /**
     * This statement is public static, unlike the other table definitions, so code outside this
     * class can reach it without an instance. blankPage itself has no primary key.
     */
    public static final String CREATE_TABLE_BLANK_PAGE = "CREATE TABLE blankPage(" +
            "id INTEGER, "+
            "title TEXT, "+
            "type INTEGER, "+
            "to2 INTEGER, "+
            "icon INTEGER, "+
            "content TEXT"+
            ");";
    private final String DROP_TABLE_BLANK_PAGE = "DROP TABLE IF EXISTS blankPage";

    //DOC FOLDERS
    private final String CREATE_TABLE_DOCUMENTS_FOLDER = "CREATE TABLE docFolders(" +
            "id INTEGER PRIMARY KEY," +
            "doc_fol_order INTEGER, "+
            "name TEXT"+
            ");";

    private final String DROP_TABLE_DOCUMENTS_FOLDER = "DROP TABLE IF EXISTS docFolders";

    //SURVEY
    private final String CREATE_TABLE_SURVEYS = "CREATE TABLE surveys(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT, "+
            "desc TEXT, "+
            "uri TEXT, "+
            "sort INTEGER"+
            ");";

    private final String DROP_TABLE_SURVEYS = "DROP TABLE IF EXISTS surveys";

    //MEETINGS
    private final String CREATE_TABLE_MEETINGS = "CREATE TABLE meetings(" +
            "id INTEGER PRIMARY KEY," +
            "date TEXT,"+
            "time_start TEXT," +
            "time_end TEXT," +
            "location TEXT," +
            "comment INTEGER," +
            "status INTEGER," +
            "user_get INTEGER,"+
            "user_set INTEGER,"+
            "user INTEGER,"+
            "meeting_order INTEGER,"+
            "sender TEXT"+
            ");";

    private final String DROP_TABLE_MEETINGS = "DROP TABLE IF EXISTS meetings";

    //MEETINGS SLOTS
    private final String CREATE_TABLE_MEETINGS_SLOTS = "CREATE TABLE meetingsSlot(" +
            "id INTEGER PRIMARY KEY," +
            "date TEXT,"+
            "time_start TEXT," +
            "time_end TEXT," +
            "comment INTEGER," +
            "location INTEGER," +
            "status INTEGER," +
            "user_get INTEGER,"+
            "user_set INTEGER,"+
            "user INTEGER,"+
            "meeting_slot_order INTEGER,"+
            "sender TEXT"+
            ");";

    private final String DROP_TABLE_MEETINGS_SLOTS = "DROP TABLE IF EXISTS meetingsSlot";

    /**
     * slot, meetings and meetingsSlot each key on id with no link between them. location is TEXT
     * in slot and meetings but INTEGER in meetingsSlot, so values compare under different type
     * affinity.
     */
    private final String CREATE_TABLE_SLOTS = "CREATE TABLE slot(" +
            "id INTEGER PRIMARY KEY," +
            "date TEXT,"+
            "time_start TEXT," +
            "time_end TEXT," +
            "location TEXT"+
            ");";

    private final String DROP_TABLE_SLOTS = "DROP TABLE IF EXISTS slot";

    /**
     * access has no key and just two columns, so every insert adds a row even when the same user
     * and date were already recorded.
     */
    private final String CREATE_TABLE_ACCESS_CONTROL = "CREATE TABLE access(" +
            "user INTEGER," +
            "date TEXT"+
            ");";

    private final String DROP_TABLE_ACCESS_CONTROL = "DROP TABLE IF EXISTS access";


    //ESURVEYS
    private final String CREATE_TABLE_ESURVEYS = "CREATE TABLE esurveys(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT, "+
            "desc TEXT, "+
            "esurvey_order INTEGER, "+
            "done INTEGER, "+
            "clsoed INTEGER"+
            ");";

    private final String DROP_TABLE_ESURVEYS = "DROP TABLE IF EXISTS esurveys";
    /**
     * Ticket keys on id. state and rate are plain INTEGER values with no CHECK constraint, so any
     * number is accepted.
     */
    private final String CREATE_TABLE_TICKETS = "CREATE TABLE Ticket(" +
            "id INTEGER PRIMARY KEY," +
            "subject TEXT,"+
            "message TEXT," +
            "date TEXT," +
            "state INTEGER," +
            "rate INTEGER"+
            ");";
    private final String DROP_TABLE_TICKETS = "DROP TABLE IF EXISTS Ticket";

    //DYNAMIC JOIN
    private final String CREATE_TABLE_JOIN = "CREATE TABLE dynamicJoin(" +
            "id INTEGER,"+
            "title TEXT, "+
            "type INTEGER, "+
            "ref TEXT, "+
            "placeholder TEXT, "+
            "is_required INTEGER, "+
            "is_filter INTEGER, "+
            "at_edit_profile INTEGER, "+
            "at_profile INTEGER, "+
            "is_main INTEGER, "+
            "join_options TEXT, "+
            "value TEXT, "+
            "at_join INTEGER"+
            ");";

    private final String DROP_TABLE_JOIN = "DROP TABLE IF EXISTS dynamicJoin";

    /**
     * Lead keys on id and holds only the basic identity columns. Anything else about a lead has to
     * come from other tables, such as Attendee, by matching ids in code.
     */
    private final String CREATE_TABLE_LEADS = "CREATE TABLE Lead(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT,"+
            "last_name TEXT," +
            "img TEXT," +
            "position TEXT,"+
            "company TEXT"+
            ");";
    private final String DROP_TABLE_LEADS = "DROP TABLE IF EXISTS Lead";

    private final String CREATE_TABLE_QAS = "CREATE TABLE qanative(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT,"+
            "question TEXT,"+
            "user INTEGER,"+
            "state INTEGER,"+
            "play INTEGER," +
            "date_created TEXT,"+
            "date_accepted TEXT,"+
            "my_like INTEGER,"+
            "likes INTEGER,"+
            "anonymous INTEGER,"+
            "send INTEGER,"+
            "screen INTEGER"+
            ");";
    private final String DROP_TABLE_QAS = "DROP TABLE IF EXISTS qanative";

    /**
     * qaNotSend keeps a short record with an id key and a send flag, while qanative holds the
     * fuller record with likes, state and dates. Each table keys on its own id, so the same id can
     * exist in both at once.
     */
    private final String CREATE_TABLE_QAS_NOT_SEND = "CREATE TABLE qaNotSend(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT,"+
            "question TEXT,"+
            "anonymous INTEGER,"+
            "screen INTEGER,"+
            "send INTEGER"+
            ");";
    private final String DROP_TABLE_QAS_NOT_SEND = "DROP TABLE IF EXISTS qaNotSend";

    /**
     * screen holds just an id key and a name. The screen columns in poll, qanative and qaNotSend
     * are unconstrained INTEGER values rather than foreign keys to it.
     */
    private final String CREATE_TABLE_SCREEN = "CREATE TABLE screen(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT"+
            ");";
    private final String DROP_TABLE_SCREEN = "DROP TABLE IF EXISTS screen";

    /**
     * x and y have INTEGER affinity, so a value such as 12.0 is stored as 12, while 12.5 stays a
     * REAL. idPoint and imap_order are plain integers with no uniqueness rule.
     */
    private final String CREATE_TABLE_INTERACTIVE_MAP = "CREATE TABLE interactive_map(" +
            "id INTEGER PRIMARY KEY," +
            "image TEXT,"+
            "idPoint INTEGER,"+
            "desc TEXT,"+
            "number TEXT,"+
            "type INTEGER,"+
            "x INTEGER,"+
            "imap_order INTEGER,"+
            "array_points TEXT,"+
            "y INTEGER" +
            ");";
    private final String DROP_TABLE_INTERACTIVE_MAP = "DROP TABLE IF EXISTS interactive_map";


    /**
     * gamification keeps its own tasks count and task_array text. task rows point back through the
     * plain gamification column, and the schema does not keep these in step with the task table.
     */
    private final String CREATE_TABLE_GAMIFICATION = "CREATE TABLE gamification(" +
            "id INTEGER PRIMARY KEY," +
            "title TEXT,"+
            "module INTEGER,"+
            "gamif_order INTEGER,"+
            "task_array TEXT,"+
            "desc TEXT,"+
            "tasks INTEGER"+
            ");";
    private final String DROP_TABLE_GAMIFICATION = "DROP TABLE IF EXISTS gamification";

    private final String CREATE_TABLE_TASK = "CREATE TABLE task(" +
            "id INTEGER PRIMARY KEY," +
            "gamification INTEGER,"+
            "title TEXT,"+
            "points INTEGER,"+
            "source INTEGER,"+
            "points_user INTEGER,"+
            "done INTEGER"+
            ");";
    private final String DROP_TABLE_TASK = "DROP TABLE IF EXISTS task";

    //SPEAKER
    private final String CREATE_TABLE_SPEAKER = "CREATE TABLE speaker(" +
            "id INTEGER PRIMARY KEY,"+
            "name TEXT,"+
            "lastname TEXT,"+
            "company TEXT,"+
            "position TEXT,"+
            "email TEXT,"+
            "web TEXT,"+
            "city TEXT,"+
            "country TEXT,"+
            "description TEXT,"+
            "linkedin TEXT,"+
            "facebook TEXT,"+
            "twitter TEXT,"+
            "instagram TEXT,"+
            "sort INTEGER,"+
            "user INTEGER,"+
            "favorite INTEGER,"+
            "image TEXT"+
            ");";
    private final String DROP_TABLE_SPEAKER = "DROP TABLE IF EXISTS speaker";

    //QR GAME
    private final String CREATE_TABLE_GAME_QR = "CREATE TABLE game_qr(" +
            "id INTEGER PRIMARY KEY," +
            "title TEXT, "+
            "code TEXT, "+
            "url TEXT, "+
            "scanned INTEGER"+
            ");";

    private final String DROP_TABLE_GAME_QR = "DROP TABLE IF EXISTS game_qr";
    //WALL GAME
    private final String CREATE_TABLE_GAME_WALL = "CREATE TABLE game_wall(" +
            "id INTEGER PRIMARY KEY"+
            ");";

    /**
     * game_wall holds only an id key, so a row records nothing but the presence of that id.
     */
    private final String DROP_TABLE_GAME_WALL = "DROP TABLE IF EXISTS game_wall";



    //QUIZ
    private final String CREATE_TABLE_QUIZ= "CREATE TABLE quiz(" +
            "id INTEGER PRIMARY KEY," +
            "title TEXT,"+
            "limit_time INTEGER," +
            "maked INTEGER,"+
            "show_answers INTEGER," +
            "launch_time TEXT," +
            "quiz_array TEXT,"+
            "desc TEXT," +
            "closed INTEGER" +
            ");";
    /**
     * quiz keeps launch_time as TEXT and limit_time as INTEGER. Turning them into a deadline is
     * left entirely to code, because the schema has no computed column or constraint for it.
     */
    private final String DROP_TABLE_QUIZ = "DROP TABLE IF EXISTS quiz";

    //AGENDASLOT
    private final String CREATE_TABLE_AGENDA_SLOT = "CREATE TABLE AgendaSlot(" +
            "id INTEGER PRIMARY KEY," +
            "id_agenda INTEGER," +
            "agenda_date TEXT," +
            "time_start TEXT," +
            "time_end TEXT," +
            "assistance INTEGER,"+
            "capacity INTEGER,"+
            "my INTEGER"+
            ");";
    /**
     * AgendaSlot links to Agenda only through id_agenda, with no constraint. assistance and
     * capacity are stored side by side, and the schema does not enforce that one stays within the
     * other.
     */
    private final String DROP_TABLE_AGENDA_SLOT = "DROP TABLE IF EXISTS AgendaSlot";
    //MAP EXHIBITORS
    private final String CREATE_TABLE_MAP_EXHIBITOR = "CREATE TABLE exhibitor_map(" +
            "id INTEGER PRIMARY KEY,"+
            "map_order INTEGER ,"+
            "image TEXT"+
            ");";

    private final String DROP_TABLE_MAP_EXHIBITOR = "DROP TABLE IF EXISTS exhibitor_map";

    //news
    private final String CREATE_TABLE_NEWS = "CREATE TABLE noticia(" +
            "id INTEGER PRIMARY KEY,"+
            "title TEXT ,"+
            "body TEXT ,"+
            "date TEXT ,"+
            "hidden INTEGER ,"+
            "image_array TEXT ,"+
            "order_news INTEGER"+
            ");";

    private final String DROP_TABLE_NEWS = "DROP TABLE IF EXISTS noticia";

    private final String CREATE_TABLE_IMAGE_NEWS = "CREATE TABLE imagenews(" +
            "id INTEGER PRIMARY KEY,"+
            "description TEXT ,"+
            "image INTEGER"+
            ");";

    private final String DROP_TABLE_IMAGE_NEWS = "DROP TABLE IF EXISTS imagenews";

    /**
     * SQLiteOpenHelper calls this once, inside a transaction, when the file has no schema version
     * yet, then sets the version to DATABASE_VERSION. If any statement throws, the transaction
     * rolls back and the next open tries again. No table declares foreign keys, so the order of
     * the statements does not matter. Each CREATE TABLE lacks IF NOT EXISTS, though, and fails if
     * its table is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_ATTENDEE);
        sqLiteDatabase.execSQL(CREATE_TABLE_ATTENDEE_MESSAGES);
        sqLiteDatabase.execSQL(CREATE_TABLE_MEETMAP);
        sqLiteDatabase.execSQL(CREATE_TABLE_ROLES);
        sqLiteDatabase.execSQL(CREATE_TABLE_SUBROLES);
        sqLiteDatabase.execSQL(CREATE_TABLE_CATAGENDA);
        sqLiteDatabase.execSQL(CREATE_TABLE_AGENDA);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGES);
        sqLiteDatabase.execSQL(CREATE_TABLE_BOARDS);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGES_BOARDS);
        sqLiteDatabase.execSQL(CREATE_TABLE_EVENTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_MENU);
        sqLiteDatabase.execSQL(CREATE_TABLE_DOCUMENTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_SURVEYS);
        sqLiteDatabase.execSQL(CREATE_TABLE_CATSPONSORS);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIS);
        sqLiteDatabase.execSQL(CREATE_TABLE_SCAN);
        sqLiteDatabase.execSQL(CREATE_TABLE_SESSION);
        sqLiteDatabase.execSQL(CREATE_TABLE_MENU2);
        sqLiteDatabase.execSQL(CREATE_TABLE_DOCUMENTS_FOLDER);
        sqLiteDatabase.execSQL(CREATE_TABLE_MEETINGS);
        sqLiteDatabase.execSQL(CREATE_TABLE_MEETINGS_SLOTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_SLOTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_ACCESS_CONTROL);
        sqLiteDatabase.execSQL(CREATE_TABLE_ESURVEYS);
        sqLiteDatabase.execSQL(CREATE_TABLE_TICKETS);
        sqLiteDatabase.execSQL(CREATE_TABLE_JOIN);
        sqLiteDatabase.execSQL(CREATE_TABLE_BLANK_PAGE);
        sqLiteDatabase.execSQL(CREATE_TABLE_POLLS);
        sqLiteDatabase.execSQL(CREATE_TABLE_POLLS_NOT_SEND);
        sqLiteDatabase.execSQL(CREATE_TABLE_LEADS);
        sqLiteDatabase.execSQL(CREATE_TABLE_QAS);
        sqLiteDatabase.execSQL(CREATE_TABLE_QAS_NOT_SEND);
        sqLiteDatabase.execSQL(CREATE_TABLE_SCREEN);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGES_NOT_SEND);
        sqLiteDatabase.execSQL(CREATE_TABLE_INTERACTIVE_MAP);
        sqLiteDatabase.execSQL(CREATE_TABLE_GAMIFICATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_TASK);
        sqLiteDatabase.execSQL(CREATE_TABLE_SPEAKER);
        sqLiteDatabase.execSQL(CREATE_TABLE_GAME_QR);
        sqLiteDatabase.execSQL(CREATE_TABLE_GAME_WALL);
        sqLiteDatabase.execSQL(CREATE_TABLE_QUIZ);
        sqLiteDatabase.execSQL(CREATE_TABLE_PHOTOS);
        sqLiteDatabase.execSQL(CREATE_TABLE_GALLERY);
        sqLiteDatabase.execSQL(CREATE_TABLE_AGENDA_SLOT);
        sqLiteDatabase.execSQL(CREATE_TABLE_MAP_EXHIBITOR);
        sqLiteDatabase.execSQL(CREATE_TABLE_NEWS);
        sqLiteDatabase.execSQL(CREATE_TABLE_IMAGE_NEWS);


        // These four run in the same transaction as the rest, despite sitting apart. Each has a
        // matching drop at the end of onUpgrade, which keeps the create and drop lists aligned
        // entry for entry.
        sqLiteDatabase.execSQL(CREATE_TABLE_SPONSORS);
        sqLiteDatabase.execSQL(CREATE_TABLE_CATSPONSORS2);
        sqLiteDatabase.execSQL(CREATE_TABLE_EXHIBITORS);
        sqLiteDatabase.execSQL(CREATE_TABLE_CATEXHIBITORS);

    }

    /**
     * Ignores both version numbers: going from 304 to 305 or from 1 to 305, it drops every table
     * created in onCreate and rebuilds the schema, so all cached rows are lost and must be fetched
     * again. Any table added to onCreate must also be dropped here. A table left out would still
     * exist when onCreate runs, its CREATE TABLE would throw, and the whole upgrade would roll
     * back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // DROP TABLE IF EXISTS succeeds even when a table is missing, so an older file that never
        // had some of these tables still upgrades without error.
        sqLiteDatabase.execSQL(DROP_TABLE_ATTENDEE);
        sqLiteDatabase.execSQL(DROP_TABLE_ATTENDEE_MESSAGES);
        sqLiteDatabase.execSQL(DROP_TABLE_MEETMAP);
        sqLiteDatabase.execSQL(DROP_TABLE_ROLES);
        sqLiteDatabase.execSQL(DROP_TABLE_SUBROLES);
        sqLiteDatabase.execSQL(DROP_TABLE_CATAGENDA);
        sqLiteDatabase.execSQL(DROP_TABLE_AGENDA);
        sqLiteDatabase.execSQL(DROP_TABLE_MESSAGES);
        sqLiteDatabase.execSQL(DROP_TABLE_BOARDS);
        sqLiteDatabase.execSQL(DROP_TABLE_MESSAGES_BOARDS);
        sqLiteDatabase.execSQL(DROP_TABLE_EVENTS);
        sqLiteDatabase.execSQL(DROP_TABLE_MENU);
        sqLiteDatabase.execSQL(DROP_TABLE_DOCUMENTS);
        sqLiteDatabase.execSQL(DROP_TABLE_SURVEYS);
        sqLiteDatabase.execSQL(DROP_TABLE_CATSPONSORS);
        sqLiteDatabase.execSQL(DROP_TABLE_NOTIS);
        sqLiteDatabase.execSQL(DROP_TABLE_SCAN);
        sqLiteDatabase.execSQL(DROP_TABLE_SESSION);
        sqLiteDatabase.execSQL(DROP_TABLE_MENU2);
        sqLiteDatabase.execSQL(DROP_TABLE_DOCUMENTS_FOLDER);
        sqLiteDatabase.execSQL(DROP_TABLE_MEETINGS);
        sqLiteDatabase.execSQL(DROP_TABLE_MEETINGS_SLOTS);
        sqLiteDatabase.execSQL(DROP_TABLE_SLOTS);
        sqLiteDatabase.execSQL(DROP_TABLE_ACCESS_CONTROL);
        sqLiteDatabase.execSQL(DROP_TABLE_ESURVEYS);
        sqLiteDatabase.execSQL(DROP_TABLE_TICKETS);
        sqLiteDatabase.execSQL(DROP_TABLE_JOIN);
        sqLiteDatabase.execSQL(DROP_TABLE_BLANK_PAGE);
        sqLiteDatabase.execSQL(DROP_TABLE_POLLS);
        sqLiteDatabase.execSQL(DROP_TABLE_POLLS_NOT_SEND);
        sqLiteDatabase.execSQL(DROP_TABLE_LEADS);
        sqLiteDatabase.execSQL(DROP_TABLE_QAS);
        sqLiteDatabase.execSQL(DROP_TABLE_QAS_NOT_SEND);
        sqLiteDatabase.execSQL(DROP_TABLE_SCREEN);
        sqLiteDatabase.execSQL(DROP_TABLE_MESSAGES_NOT_SEND);
        sqLiteDatabase.execSQL(DROP_TABLE_INTERACTIVE_MAP);
        sqLiteDatabase.execSQL(DROP_TABLE_GAMIFICATION);
        sqLiteDatabase.execSQL(DROP_TABLE_TASK);
        sqLiteDatabase.execSQL(DROP_TABLE_SPEAKER);
        sqLiteDatabase.execSQL(DROP_TABLE_GAME_QR);
        sqLiteDatabase.execSQL(DROP_TABLE_GAME_WALL);
        sqLiteDatabase.execSQL(DROP_TABLE_QUIZ);
        sqLiteDatabase.execSQL(DROP_TABLE_PHOTOS);
        sqLiteDatabase.execSQL(DROP_TABLE_GALLERY);
        sqLiteDatabase.execSQL(DROP_TABLE_AGENDA_SLOT);
        sqLiteDatabase.execSQL(DROP_TABLE_MAP_EXHIBITOR);
        sqLiteDatabase.execSQL(DROP_TABLE_NEWS);
        sqLiteDatabase.execSQL(DROP_TABLE_IMAGE_NEWS);

        // Dropped last, mirroring their late position in onCreate. Dropping them any earlier would
        // make no difference, since no table references another.
        sqLiteDatabase.execSQL(DROP_TABLE_SPONSORS);
        sqLiteDatabase.execSQL(DROP_TABLE_CATSPONSORS2);
        sqLiteDatabase.execSQL(DROP_TABLE_EXHIBITORS);
        sqLiteDatabase.execSQL(DROP_TABLE_CATEXHIBITORS);

        // Runs in the same transaction as the drops, so the file ends up either fully rebuilt at
        // the new version or left exactly as it was before the open.
        onCreate(sqLiteDatabase);
    }
}
