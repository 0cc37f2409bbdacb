/*
 * Represents one event attendee, stored under the COLUMN_ names of the Attendee table, and reads
 * profile data kept as a JSON list of Join values in fields. The Context getters first look up a
 * value through getDynamicField. That method parses fields with Gson, matches each Join against
 * the event's field definitions from DynamicFieldsSingleton and checks the definition's ref; when
 * this yields an empty string, the getter falls back to the stored column value. getMain,
 * getNotMain and getMultichoice use the same matching to turn stored option ids into display text
 * and colour, and getAtProfile collects the joins shown on a profile. Equality rests on id alone.
 */
package com.norralix.innova2019.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinMain;
import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.singleton.DynamicFieldsSingleton;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class Attendee implements Serializable {
    //Attendee table
    public static final String TABLE_NAME = "Attendee";
    public static final String TABLE_NAME_MESSAGES = "Attendee_messages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_DNI = "dni";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_STAND = "stand";
    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_IS_PERMS_LEADS = "perms_leads";
    public static final String COLUMN_IS_ORGANIZER = "is_organizer";
    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_IS_SPONSOR = "is_sponsor";
    public static final String COLUMN_IS_SPEAKER = "is_speaker";
    public static final String COLUMN_IS_EXHIBITOR = "is_exhibitor";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_QR_PUBLIC = "qr_public";
    public static final String COLUMN_SPONSOR_CATEGORY = "sponsor_category";
    public static final String COLUMN_DYNAMIC_FIELDS = "dynamic_fields";
    public static final String COLUMN_NO_READ = "noRead";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_ORDER = "orderTime";
    public static final String COLUMN_SUBROLES = "subroles";
    public static final String COLUMN_DEACTIVATED = "deactivated";
    public static final String COLUMN_NETWORKING = "networking";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_ORDEN = "orderAZ";
    public static final String NUM_ATT = "num_att";
    public static final String COLUMN_IMG = "img";
    /**
     * Columns for the four *_search fields. The constructor starts these fields as empty strings,
     * and they are set separately from name, lastname, position and company.
     */
    public static final String COLUMN_NAME_SEARCH = "name_search";
    public static final String COLUMN_LAST_NAME_SEARCH = "last_name_search";
    public static final String COLUMN_POSITION_SEARCH = "position_search";
    public static final String COLUMN_COMPANY_SEARCH = "company_search";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_APELLIDO = "lastname";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_CONTACTMAIL = "contactmail";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_FACEBOOK = "facebook";
    public static final String COLUMN_INSTAGRAM = "instagram";
    public static final String COLUMN_YOUTUBE = "youtube";
    public static final String COLUMN_SOUNDCLOUD = "soundcloud";
    public static final String COLUMN_BEHANCE = "behance";
    public static final String COLUMN_REGISTER_VALIDATION = "register_validated";

    /**
     * Flags such as isVip and isSpeaker are ints rather than booleans. Their getters and setters
     * drop the is prefix (getVip, setSpeaker), except getIsOrganizer and setIsOrganizer.
     */
    private int id, role, perms_leads, isOrganizer, isVip, isSponsor, isSpeaker, isExhibitor, isFavorite, score, order;
    private String qr_public, dni, phone, stand;
    private int event, deactivated, networking;
    private int sponsor_category;
    private int status;
    private String note;

    //offline data
    private String name, lastname, company, position, contactmail, web, description;
    /**
     * soundCloud and the other profile strings are fallbacks: the Context getters return them only
     * when the dynamic field with the matching ref is empty.
     */
    private String img, linkedin, twitter, facebook, instagram, youtube, soundCloud, behance;
    /**
     * fields holds the JSON array of Join values that getJoinArrayList parses. getCountry, getCity
     * and getProvince read only the dynamic fields, with no fallback to country, city or province.
     */
    private String country, city, province, fields;

    //attendees search offline
    private String name_search, last_name_search, position_search, company_search;

    private int noRead, user_exhibitor;

    private String subroles;

    private int orden, num_att, register_validated;

    /**
     * Every fallback text field and fields start as empty strings, so a new Attendee's getString
     * fallback is "" rather than null. getJoinArrayList therefore sees an empty JSON string, for
     * which Gson returns null and an empty list results. dni, phone, stand, qr_public, note and
     * subroles are not set here and start as null.
     */
    public Attendee() {
        this.event = 0;
        name_search = "";
        last_name_search = "";
        position_search = "";
        company_search = "";
        img = "";
        name = "";
        lastname = "";
        company = "";
        position = "";
        contactmail = "";
        web = "";
        description = "";
        linkedin = "";
        twitter = "";
        facebook = "";
        instagram = "";
        youtube = "";
        soundCloud = "";
        behance = "";
        country = "";
        city = "";
        province = "";
        fields = "";
        networking = 0;
        user_exhibitor = 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRegister_validated() {
        return register_validated;
    }

    public void setRegister_validated(int register_validated) {
        this.register_validated = register_validated;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public int getUser_exhibitor() {
        return user_exhibitor;
    }

    public void setUser_exhibitor(int user_exhibitor) {
        this.user_exhibitor = user_exhibitor;
    }

    public int getNetworking() {
        return networking;
    }

    public void setNetworking(int networking) {
        this.networking = networking;
    }

    public String getName_search() {
        return name_search;
    }

    public void setName_search(String name_search) {
        this.name_search = name_search;
    }

    public String getLast_name_search() {
        return last_name_search;
    }

    public void setLast_name_search(String last_name_search) {
        this.last_name_search = last_name_search;
    }

    public String getPosition_search() {
        return position_search;
    }

    public void setPosition_search(String position_search) {
        this.position_search = position_search;
    }

    public String getCompany_search() {
        return company_search;
    }

    public void setCompany_search(String company_search) {
        this.company_search = company_search;
    }

    public int getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(int isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public int getSponsor_category() {
        return sponsor_category;
    }

    public void setSponsor_category(int sponsor_category) {
        this.sponsor_category = sponsor_category;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSoundCloud(String soundCloud) {
        this.soundCloud = soundCloud;
    }

    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public int getRole() {
        return role;
    }

    public int getVip() {
        return isVip;
    }

    public int getSponsor() {
        return isSponsor;
    }

    public int getSpeaker() {
        return isSpeaker;
    }

    public int getExhibitor() {
        return isExhibitor;
    }

    public int getFavorite() {
        return isFavorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setVip(int isVip) {
        this.isVip = isVip;
    }

    public void setSponsor(int isSponsor) {
        this.isSponsor = isSponsor;
    }

    public void setSpeaker(int isSpeaker) {
        this.isSpeaker = isSpeaker;
    }

    public void setExhibitor(int isExhibitor) {
        this.isExhibitor = isExhibitor;
    }

    public void setFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    public String getQr_public() {
        return qr_public;
    }

    public void setQr_public(String qr_public) {
        this.qr_public = qr_public;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Parses a stored list such as "[3, 7]" into [3, 7]. After splitting on commas each part is
     * trimmed, so lists with or without spaces after the commas parse. "[]" yields an empty list,
     * and so does a null subroles.
     */
    public ArrayList<Integer> getSubrolesArray() {
        ArrayList<Integer> subrolesArray = new ArrayList<>();
        if (getSubroles() == null)
            return subrolesArray;
        // Example: "[3,,7]" becomes "3,,7" and splits into "3", "" and "7". The empty part is
        // skipped, giving [3, 7]. A part that is not a number makes parseInt throw
        // NumberFormatException.
        for (String s: getSubroles().replace("[", "").replace("]", "").trim().split(",")) {
            if (!s.trim().equals(""))
                subrolesArray.add(Integer.parseInt(s.trim()));
        }
        return subrolesArray;
    }

    /**
     * Each getter passes the ref that its dynamic field is keyed by, and these refs do not always
     * equal the field names (last_name for lastname, contact_mail for contactmail). A wrong ref
     * here quietly returns the stored fallback, because no definition matches it.
     */
    public String getImg(Context c) { return getString("img", img, c); }
    public String getName(Context c) { return getString("name", name, c); }
    public String getLastName(Context c) { return getString("last_name", lastname, c); }
    public String getCompany(Context c) { return getString("company", company, c); }
    public String getPosition(Context c) { return getString("position", position, c); }
    public String getContactmail(Context c) { return getString("contact_mail", contactmail, c); }
    /**
     * These three have no fallback, so they return "" when the attendee has no matching dynamic
     * field.
     */
    public String getCountry(Context c) { return getDynamicField("country", c); }
    public String getCity(Context c) { return getDynamicField("city", c); }
    public String getProvince(Context c) { return getDynamicField("province", c); }
    public String getWeb(Context c) { return getString("web", web, c); }
    public String getDescription(Context c) { return getString("description", description, c); }
    public String getLinkedin(Context c) { return getString("linkedin", linkedin, c); }
    public String getTwitter(Context c) { return getString("twitter", twitter, c); }
    public String getFacebook(Context c) { return getString("facebook", facebook, c); }
    public String getInstagram(Context c) { return getString("instagram", instagram, c); }
    public String getYoutube(Context c) { return getString("youtube", youtube, c); }
    public String getSoundCloud(Context c) { return getString("soundcloud", soundCloud, c); }
    public String getBehance(Context c) { return getString("behance", behance, c); }

    /**
     * Returns the dynamic value for ref, or oldString when that value is empty. Example: with no
     * join whose definition ref is "web", getDynamicField gives "" and the stored web string is
     * returned instead. A non-empty dynamic value always wins.
     */
    public String getString(String ref, String oldString, Context c) {
        String str = getDynamicField(ref, c);
        return str.equals("") ? oldString : str;
    }

    /**
     * Parses fields afresh on every call, so changes made to the returned Join objects are not
     * written back to fields. A null or empty fields string makes Gson return null, which becomes
     * an empty list.
     */
    public ArrayList<Join> getJoinArrayList() {
        Gson gson = GsonSingleton.getInstance();
        Type listType = new TypeToken<ArrayList<Join>>(){}.getType();
        ArrayList<Join> joinArrayList = gson.fromJson(getFields(), listType);
        if (joinArrayList == null)
            joinArrayList = new ArrayList<>();
        return joinArrayList;
    }

    /**
     * Walks the attendee's joins in stored order. A join counts only if an equal Join appears in
     * the definitions list; then the ref of the first equal definition, not the join's own ref, is
     * compared with ref. The first match's stored value is returned, or "" when none matches.
     */
    public String getDynamicField(String ref, Context c) {
        ArrayList<Join> arrayListFields = DynamicFieldsSingleton.getInstance(c);
        for (Join join: getJoinArrayList()) {
            if (arrayListFields.contains(join)) {
                if (arrayListFields.get(arrayListFields.indexOf(join)).getRef().equals(ref))
                    return join.getValue();
            }
        }
        return "";
    }

    /**
     * Returns display data for the first of the attendee's joins whose definition has is_main 1.
     * Type 2 maps the stored option id to that option's value and colour: a value of "5" with an
     * option of id 5 gives that option's value and colour. If no option matches, the search moves
     * on to later joins. Type 6 and every other type return at once. With no definitions or no
     * main join, an empty JoinMain is returned.
     */
    public JoinMain getMain(Context c) {
        ArrayList<Join> arrayListFields = DynamicFieldsSingleton.getInstance(c);
        if (arrayListFields == null)
            return new JoinMain();

        for (Join join: getJoinArrayList()) {
            if (arrayListFields.contains(join)) {
                Join f = arrayListFields.get(arrayListFields.indexOf(join));
                if (f.getIs_main() == 1) {
                    if (f.getType() == 2) {
                        for (JoinOption jo: f.getJoinOptions()) {
                            if (String.valueOf(jo.getId()).equals(join.getValue()))
                                return new JoinMain(jo.getValue(), jo.getColor());
                        }
                    } else if (f.getType() == 6) {

                        // Type 6 stores several option ids separated by commas, such as "3,7".
                        // Each id is looked up among the definition's options, and empty parts are
                        // skipped, so "3,,7" behaves like "3,7".
                        String[] ids = join.getValue().split(",");

                        ArrayList<String> valuesMultichoicesMain = new ArrayList<>();
                        for (String id_selected: ids) {
                            for (JoinOption joAux: f.getJoinOptions()) {
                                if (!id_selected.equals("") && joAux.getId() == Integer.valueOf(id_selected))
                                    valuesMultichoicesMain.add(joAux.getValue());
                            }
                        }

                        // Labels follow the order of the stored ids, joined with ", " and given no
                        // colour. For example, ids "7,3" give the label of option 7, then the
                        // label of option 3. An id with no matching option adds nothing, so the
                        // text may be empty.
                        return new JoinMain(TextUtils.join(", ", valuesMultichoicesMain), "");
                    } else {
                        // Any other type shows the stored value as is, with no colour.
                        return new JoinMain(join.getValue(), "");
                    }

                }
            }
        }
        return new JoinMain();
    }
    /**
     * Returns the label of the first option with id id_selected found in any type 6 definition
     * among the attendee's joins, checked in stored order. The attendee's stored value is not
     * consulted, only which type 6 fields the attendee has.
     */
    public JoinMain getMultichoice(Context c, int id_join, int id_selected) {
        ArrayList<Join> arrayListFields = DynamicFieldsSingleton.getInstance(c);
        if (arrayListFields == null)
            return new JoinMain();

        for (Join join: getJoinArrayList()) {
            if (arrayListFields.contains(join)) {
                Join f = arrayListFields.get(arrayListFields.indexOf(join));
                if (f.getType() == 6) {
                    for (JoinOption joAux: f.getJoinOptions()) {
                        if (joAux.getId() == id_selected) {
                            return new JoinMain(joAux.getValue(), "");
                        }
                    }
                }
            }
        }
        return new JoinMain();
    }

    /**
     * Works like getMain but picks the definition by its id instead of by is_main. Type 2 turns
     * the stored option id into that option's value and colour, and other types return the stored
     * value. A type 2 value that matches no option leaves the loop running, so an empty JoinMain
     * results unless a later join also has that definition.
     */
    public JoinMain getNotMain(Context c, int id) {
        ArrayList<Join> arrayListFields = DynamicFieldsSingleton.getInstance(c);
        if (arrayListFields == null)
            return new JoinMain();

        for (Join join: getJoinArrayList()) {
            if (arrayListFields.contains(join)) {
                Join f = arrayListFields.get(arrayListFields.indexOf(join));
                if (f.getId() == id) {
                    if (f.getType() == 2) {
                        for (JoinOption jo: f.getJoinOptions()) {
                            if (String.valueOf(jo.getId()).equals(join.getValue()))
                                return new JoinMain(jo.getValue(), jo.getColor());
                        }
                    } else {
                        return new JoinMain(join.getValue(), "");
                    }
                }
            }
        }
        return new JoinMain();
    }

    /**
     * Returns the definition from DynamicFieldsSingleton, not the attendee's own Join, for the
     * first attendee join whose matching definition has this id. It returns null when there are no
     * definitions or none matches, and it parses fields again on each call.
     */
    public Join isAtProfile(int id, Context c) {
        ArrayList<Join> arrayListFields = DynamicFieldsSingleton.getInstance(c);
        if (arrayListFields == null)
            return null;

        for (Join join: getJoinArrayList()) {
            Log.e("joinjoin", "getDynamicField: " + join.toString());

            if (arrayListFields.contains(join)) {
                Join f = arrayListFields.get(arrayListFields.indexOf(join));
                if (f.getId() == id) {
                    Log.e("joinarraiiii", "isAtProfile: " + join.getAt_profile());
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Builds the extra profile entries. For each of the attendee's joins, the definition found by
     * isAtProfile must have at_profile 1, the stored value must be non-empty, and the ref must not
     * be img, name or last_name, which have their own getters. Title, ref and type are copied from
     * the definition onto the parsed join; because getJoinArrayList parses afresh, fields itself
     * stays unchanged. Each join triggers a new parse inside isAtProfile.
     */
    public ArrayList<Join> getAtProfile(Context c) {
        ArrayList<Join> joins = new ArrayList<>();
        for (Join join: getJoinArrayList()) {
            Join jAux = isAtProfile(join.getId(), c);
            if (jAux != null) {
                if (jAux.getAt_profile() == 1 && !join.getValue().equals("")) {
                    if (!jAux.getRef().equals("img") && !jAux.getRef().equals("name") && !jAux.getRef().equals("last_name")) {
                        join.setTitle(jAux.getTitle());
                        join.setRef(jAux.getRef());
                        join.setType(jAux.getType());
                        joins.add(join);
                    }
                }
            }
        }
        return joins;
    }

    /**
     * Identity is the id alone, as in AgendaSlot. Two attendees with the same id are equal
     * whatever their profile data.
     */
    @Override
    public boolean equals(Object o) {
        return o != null &&
                o instanceof Attendee &&
                this.id == ((Attendee)o).id;
    }

    public int getNum_att() {
        return num_att;
    }

    public void setNum_att(int num_att) {
        this.num_att = num_att;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }
}
