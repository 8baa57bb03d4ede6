/*
 * Converts playlist text and guide XML into model objects for storage. parseM3u reads a Reader
 * line by line, keeping one channel pending until its URL line arrives. It gathers groups in a map
 * keyed by name and fills the instance's channels, categories and epgUrl. parseXmltv is
 * independent: it walks the XML with a pull parser, builds one EPGModel per programme element and
 * drops programmes with unusable times. Both stamp every model with the given connectionId so rows
 * from different playlists stay apart.
 */
package com.dorvobex.iptv.player.common;

import android.util.Xml;

import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an M3U playlist into channels and their groups, and an XMLTV guide into programmes.
 */
public class PlaylistParser {

    /**
     * Captures key="value" pairs. For example, tvg-id="abc" gives group 1 "tvg-id" and group 2
     * "abc". The value cannot contain a double quote.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    public static final String NO_GROUP = "Uncategorized";

    /**
     * Channels in file order. An entry joins only once its URL line has been read.
     */
    public final List<LiveChannelModel> channels = new ArrayList<>();
    /**
     * One per group that has at least one channel, in the order the groups first appear.
     */
    public final List<CategoryModel> categories = new ArrayList<>();
    /** The header's url-tvg (or x-tvg-url), null when it names none. */
    public String epgUrl;

    /**
     * #EXTINF lines give tvg-id (else tvg-name) as the EPG id, the title after the comma (else
     * tvg-name) as the name, tvg-logo, group-title as the group, tvg-chno as the number (else the
     * entry's order); the next line that is not a comment is the stream URL.
     */
    public static PlaylistParser parseM3u(Reader reader, long connectionId) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        PlaylistParser result = new PlaylistParser();
        Map<String, CategoryModel> groups = new LinkedHashMap<>();
        // Blank lines before the header are skipped. The first non-blank line must start with
        // #EXTM3U, or the stream is rejected with an IOException.
        String line = in.readLine();
        while (line != null && line.trim().isEmpty()) line = in.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) throw new IOException("not an M3U playlist");
        Map<String, String> header = attributes(line);
        // Attribute keys are lowercased, so URL-TVG matches too. When both keys are present,
        // url-tvg wins.
        result.epgUrl = header.containsKey("url-tvg") ? header.get("url-tvg") : header.get("x-tvg-url");
        // The channel whose #EXTINF has been read but whose URL has not. A second #EXTINF before
        // any URL replaces it, and the first entry is dropped.
        LiveChannelModel pending = null;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                Map<String, String> attrs = attributes(line);
                // The last quote-comma pair marks the end of the attributes, so commas inside
                // quoted values do not split the title. In #EXTINF:-1 group-title="A, B",News the
                // title is "News". Without attributes, as in #EXTINF:-1,News, the first comma is
                // used.
                int comma = line.lastIndexOf("\",");
                comma = comma >= 0 ? comma + 1 : line.indexOf(',');
                String title = comma >= 0 ? line.substring(comma + 1).trim() : "";
                pending = new LiveChannelModel();
                pending.setConnection_id(connectionId);
                pending.setName(title.isEmpty() ? attrs.get("tvg-name") : title);
                String epgId = attrs.get("tvg-id");
                pending.setEpg_channel_id(epgId == null || epgId.isEmpty() ? attrs.get("tvg-name") : epgId);
                pending.setStream_icon(attrs.get("tvg-logo"));
                String group = attrs.get("group-title");
                pending.setCategory_name(group == null || group.isEmpty() ? NO_GROUP : group);
                // The default is the channel's position among completed entries, so a third
                // channel with no tvg-chno gets 3. Numbers given in the file can repeat.
                long num = result.channels.size() + 1;
                try {
                    // Long.parseLong throws NumberFormatException on null too, so a missing
                    // tvg-chno keeps the default.
                    num = Long.parseLong(attrs.get("tvg-chno"));
                } catch (NumberFormatException ignored) {
                    // no number given: the order counts
                }
                pending.setNum(num);
            } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                pending.setStream_id(line);
                // Groups are keyed by name, and category_id is set to that same name, so channels
                // link to their category by name.
                CategoryModel category = groups.get(pending.getCategory_name());
                if (category == null) {
                    category = new CategoryModel();
                    category.setConnection_id(connectionId);
                    category.setMedia_type("live");
                    category.setCategory_id(pending.getCategory_name());
                    category.setCategory_name(pending.getCategory_name());
                    groups.put(category.getCategory_name(), category);
                }
                result.channels.add(pending);
                // Cleared so that later non-comment lines cannot overwrite this channel's URL.
                pending = null;
            }
        }
        result.categories.addAll(groups.values());
        return result;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(line);
        while (m.find()) map.put(m.group(1).toLowerCase(Locale.US), m.group(2));
        return map;
    }

    /** The programmes of an XMLTV guide; one whose start or stop cannot be read is left out. */
    public static List<EPGModel> parseXmltv(Reader reader, long connectionId) throws Exception {
        List<EPGModel> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        EPGModel current = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Holds the innermost open element. Any end tag clears it, so text after a nested
                // element closes is not read as a title or description.
                tag = parser.getName();
                if (tag.equals("programme")) {
                    current = new EPGModel();
                    current.setConnection_id(connectionId);
                    // Matched later against the channels' epg_channel_id, which comes from tvg-id
                    // or tvg-name.
                    current.setEpg_channel_id(parser.getAttributeValue(null, "channel"));
                    current.setStart_time(xmltvTime(parser.getAttributeValue(null, "start")));
                    current.setEnd_time(xmltvTime(parser.getAttributeValue(null, "stop")));
                }
            } else if (event == XmlPullParser.TEXT && current != null) {
                if ("title".equals(tag)) current.setProgramme_title(parser.getText());
                else if ("desc".equals(tag)) current.setProgramme_desc(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
                if (parser.getName().equals("programme")) {
                    // Unreadable times come back as 0, so such programmes and those whose stop is
                    // not after their start are dropped here.
                    if (current.getStart_time() > 0 && current.getEnd_time() > current.getStart_time()) list.add(current);
                    current = null;
                }
            }
        }
        return list;
    }

    /** "yyyyMMddHHmmss +hhmm" in epoch milliseconds; without an offset the time is UTC; 0 when unreadable. */
    static long xmltvTime(String value) {
        if (value == null) return 0;
        value = value.trim();
        // A bare 14-digit timestamp gets " +0000", so a value without an offset is read as UTC.
        if (value.length() == 14) value += " +0000";
        try {
            // A new SimpleDateFormat per call, because the class keeps parse state and is not
            // thread-safe.
            return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
