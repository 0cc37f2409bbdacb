/*
 * Holds the SDK's constants: preference keys for stored state, pressage type names, time spans in
 * milliseconds, list sizes, and URL templates for the web service and downloads. Before a request
 * is made, the #{name} or #{n} tokens in these templates are replaced. The static methods build
 * directory paths under the app's private files directory, all inside one quasatia subtree, so
 * every caller that passes a Context of the same app gets the same absolute path.
 */
package com.quasatia.sdk;

import android.content.Context;

import java.io.File;

public class QuasatiaConfig {

    public static final String APP_NAME = "Quasatia";

    // Shared preference keys
    public static final String TOKEN_KEY = "token";
    /**
     * Stores the app version code, as a string, that was last accepted by the server. The update
     * flow compares it with the current code to decide whether to send again.
     */
    public static final String VERSION_KEY = "version";
    public static final String PUSH_ID_KEY = "push_id";
    /**
     * Written after a successful number registration and read back as the sender of a precall.
     */
    public static final String SELF_NUMBER_KEY = "self_number";
    public static final String GROUP_ID_KEY = "group_id";
    public static final String REGISTRY_KEY = "registry";
    public static final String GROUP_ID_STORE_KEY = "group_id";
    public static final String PRESSAGE_TYPE_KEY = "pressage_type";
    public static final String PRESSAGE_ID_PREFIX = "pressage_";
    public static final String PRESSAGE_ID_EXTRA_KEY = "pressageId";

    /**
     * Registration writes this only while it is empty, so the first group registered stays the
     * main group unless setGroupId is called directly.
     */
    public static final String MAIN_GROUP_ID_KEY = "main_group_id";
    public static final String PERMISSION_DIALOG_DISABLED_KEY = "permission_dialog_disabled";

    public static final String RECEIVED_MAP_KEY = "received_map";

    public static final String GENERATED_ID_KEY = "generated_id";
    public static final String GENERATED_USER_ID_KEY = "generated_user_id";
    public static final String HISTORY_CONFIG_KEY = "historyConfig";

    /**
     * The long suffix on the first factor keeps the whole product in long arithmetic: 1000 × 60 ×
     * 60 × 24 × 2 = 172,800,000 ms.
     */
    public static final long TWO_DAYS_MS = 1000l * 60 * 60 * 24 * 2;
    /**
     * 1000 × 60 × 2 = 120,000 ms.
     */
    public static final long TWO_MINUTES_MS = 1000l * 60 * 2;

    // Pressage types
    public static final String DEFAULT_PRESSAGE_TYPE = "notifiction";
    public static final String PRECALL_TYPE = "precall";

    // WS URLS
    public static final String BASE_URL = "https://business.pushsdk.example";
    public static final String REGISTER_URL = BASE_URL + "/sfactor-ws/um?action=reg&platform=android";
    public static final String UM_URL = BASE_URL + "/sfactor-ws/um";
    public static final String FS_URL = "https://business.pushsdk.example/sfactor-ws/fs";

    /**
     * TemplateFiller.fillNamedPlaceholders replaces each #{name} token using a map keyed by the
     * name inside the braces. Callers URL-encode the values that can contain reserved characters
     * before filling.
     */
    public static final String URL_PRECALL_SEND = FS_URL + "?action=precall_send&sender=#{sender}&target=#{target}&token=#{token}&url=#{url}";
    public static final String URL_SDK_UPDATE = UM_URL +"?action=sdk_update&gid=#{groupId}&uid=#{userId}&usecret=#{userSecret}&version=#{version}&push_id=#{pushId}&platform=android&data=#{data}";
    public static final String URL_SDK_DELETE = UM_URL +"?action=sdk_delete&gid=#{groupId}&uid=#{userId}&usecret=#{userSecret}";
    public static final String URL_STORE_EVENT = "https://test.pushsdk.example/push-api/api/storeEvent?pressageId=#{pressageId}&eventType=#{eventType}&pushId=#{pushId}&eventData=";
    /**
     * This template and the ones below use numbered #{1} and #{2} tokens instead of named ones.
     */
    public static final String URL_WELCOME_CONFIG = "https://s3.eu-central-1.amazonaws.com/welcome-messages/#{1}_config.json";
    public static final String URL_WELCOME_PACK = "https://s3.eu-central-1.amazonaws.com/welcome-messages/#{1}_pack.zip";
    
    public static final String URL_BRAND_PICS = "https://s3-us-west-2.amazonaws.com/brand-pics/#{1}/#{2}";
    public static final String URL_BRAND_PICS_TRANS = "https://s3-us-west-2.amazonaws.com/brand-pics/#{1}_trans/#{2}";
    public static final String URL_BRAND_PICS_FALLBACK = "https://s3-us-west-2.amazonaws.com/brand-pics/#{1}_fallback/#{2}";
    public static final String URL_HTML_TIMESTAMP = "https://s3-us-west-2.amazonaws.com/pushsdk-postit/html_timestamp.txt";
    public static final String URL_HTML_TEMPLATES = "https://s3-us-west-2.amazonaws.com/pushsdk-postit/html_templates.zip";
    public static final String URL_TIMESTAMP_TEMPLATE = "https://s3-us-west-2.amazonaws.com/pushsdk-postit/timestamp_#{1}.txt";
    
    public static final String URL_PAGES_ZIP = "https://s3-us-west-2.amazonaws.com/pushsdk-postit/pages_#{1}.zip";

    public static final String URL_CHANNEL_JPG = "https://s3.dualstack.eu-central-1.amazonaws.com/welcome-messages/#{1}_channel.jpg";
    public static final String URL_CHANNEL_ANIM_GIF = "https://s3.dualstack.eu-central-1.amazonaws.com/welcome-messages/#{1}_channel_anim.gif";
    public static final String URL_FALLBACK_PNG = "https://s3.dualstack.eu-central-1.amazonaws.com/welcome-messages/#{1}_fallback.png";
    public static final String URL_FALLBACK_BANNER_PNG = "https://s3.dualstack.eu-central-1.amazonaws.com/welcome-messages/#{1}_fallback_banner.png";
    
    /**
     * 1000 × 60 × 60 = 3,600,000 ms.
     */
    public static final long ONE_HOUR_MS = 1000l * 60 * 60;

    // Other
    public static final int LIST_LIMIT_LARGE = 20;
    public static final int LIST_LIMIT_SMALL = 10;

    
    public static String getPagesDir(Context context) {
        // All directories sit under the app's private files dir, in the "quasatia" subtree.
        return new File(context.getFilesDir(), "quasatia/pages").getAbsolutePath();
    }

    /**
     * Builds the path by string concatenation on getBaseDir. For gid "g1" it yields <files
     * dir>/quasatia/channel_cache/g1, which is one entry inside getChannelCacheDir.
     */
    public static String getChannelCachePath(Context context, String gid) {
        return QuasatiaConfig.getBaseDir(context) + "/channel_cache/" + gid;
    }

    public static String getBaseDir(Context context) {
        return new File(context.getFilesDir(), "quasatia").getAbsolutePath();
    }

    public static String getChannelCacheDir(Context context) {
        // Uses the same base as getChannelCachePath, so every per-group cache path starts with
        // this directory.
        return getBaseDir(context) + "/channel_cache";
    }

    public static String getHtmlTemplatesDir(Context context) {
        return new File(context.getFilesDir(), "quasatia/html_templates").getAbsolutePath();
    }

    public static String getHtmlTemplatesCacheDir(Context context) {
        // The cache is a second html_templates folder nested inside getHtmlTemplatesDir, so it
        // sits inside the templates directory rather than beside it.
        return new File(context.getFilesDir(), "quasatia/html_templates/html_templates").getAbsolutePath();
    }
}
