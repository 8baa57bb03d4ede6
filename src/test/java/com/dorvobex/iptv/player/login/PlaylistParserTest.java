/*
 * Feeds in-memory text to PlaylistParser's two static parsers and checks the results field by
 * field. parseM3u takes a Reader and an int, and returns an object that exposes epgUrl, channels
 * and categories. parseXmltv returns a flat list of EPGModel.
 */
package com.dorvobex.iptv.player.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dorvobex.iptv.player.common.PlaylistParser;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/** The M3U and XMLTV rules FetchDataActivity relies on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    @Test
    public void m3uEntriesTakeTheirAttributesOrderAndUrl_aFileWithoutTheHeaderIsRefused() throws Exception {
        // The input opens with a blank line and names the guide in the header's x-tvg-url. It also
        // puts an option line between an entry and its URL, and has one entry followed directly by
        // another #EXTINF; the parser has to cope with each case.
        PlaylistParser p = PlaylistParser.parseM3u(new StringReader("\n#EXTM3U x-tvg-url=\"http://e/guide.xml\"\n"
                + "#EXTINF:-1 tvg-id=\"a.id\" tvg-name=\"A, Name\" tvg-logo=\"http://e/a.png\" group-title=\"News\" tvg-chno=\"7\",A Title\n"
                + "#EXTVLCOPT:http-user-agent=x\nhttp://e/a.ts\n"
                + "#EXTINF:-1 tvg-name=\"B\" group-title=\"\",\nhttp://e/b.ts\n"
                + "#EXTINF:-1,Lost entry without URL\n#EXTINF:-1 group-title=\"News\",C\nhttp://e/c.ts\n"), 5);
        assertEquals("http://e/guide.xml", p.epgUrl);
        // Four #EXTINF lines give three channels because the entry with no URL of its own is
        // dropped.
        assertEquals(3, p.channels.size());
        LiveChannelModel a = p.channels.get(0), b = p.channels.get(1), c = p.channels.get(2);
        // The title after the comma wins over tvg-name, and the comma inside the quoted "A, Name"
        // is not taken as the title separator.
        assertEquals("A Title", a.getName());
        assertEquals("a.id", a.getEpg_channel_id());
        assertEquals("http://e/a.png", a.getStream_icon());
        // tvg-chno sets the number directly: 7 here instead of position 1.
        assertEquals(7, a.getNum());
        assertEquals("http://e/a.ts", a.getStream_id());
        // no title: tvg-name; no tvg-id: tvg-name; no group; no tvg-chno: the order
        assertEquals("B", b.getName());
        assertEquals("B", b.getEpg_channel_id());
        assertEquals(PlaylistParser.NO_GROUP, b.getCategory_name());
        // Without tvg-chno, the number is the position among kept channels: b is second, and c
        // gets 3 rather than 4 because the dropped entry takes no number.
        assertEquals(2, b.getNum());
        assertEquals("C", c.getName());
        assertEquals(3, c.getNum());
        // The three channels carry News, no group and News, which gives two distinct categories,
        // listed in the order they first appear.
        assertEquals(2, p.categories.size());
        assertEquals("News", p.categories.get(0).getCategory_name());
        assertEquals("live", p.categories.get(0).getMedia_type());
        // A header without x-tvg-url leaves epgUrl null.
        assertNull(PlaylistParser.parseM3u(new StringReader("#EXTM3U\n"), 1).epgUrl);
        try {
            // Text without the #EXTM3U header, such as an HTML page, makes parseM3u throw an
            // IOException instead of returning an empty list.
            PlaylistParser.parseM3u(new StringReader("<html>login required</html>"), 1);
            fail();
        } catch (IOException e) {
            assertEquals("not an M3U playlist", e.getMessage());
        }
    }

    @Test
    public void xmltvTimesAreEpochMillisAndBrokenProgrammesAreLeftOut() throws Exception {
        // The four programmes cover a start with an offset, a start without one, an unparsable
        // start, and a stop that comes before its start.
        List<EPGModel> list = PlaylistParser.parseXmltv(new StringReader("<?xml version=\"1.0\"?><tv>"
                + "<channel id=\"a\"><display-name>A</display-name></channel>"
                + "<programme start=\"20240101120000 +0200\" stop=\"20240101130000 +0200\" channel=\"a\"><title>Noon &amp; more</title><desc>D</desc></programme>"
                + "<programme start=\"20240101130000\" stop=\"20240101140000\" channel=\"a\"><title>UTC</title></programme>"
                + "<programme start=\"soon\" stop=\"20240101140000\" channel=\"a\"><title>Bad</title></programme>"
                + "<programme start=\"20240101150000\" stop=\"20240101140000\" channel=\"a\"><title>Backwards</title></programme>"
                + "</tv>"), 9);
        // Only the first two programmes are kept; the bad time and the backwards programme are
        // left out.
        assertEquals(2, list.size());
        EPGModel noon = list.get(0);
        // The +0200 offset is applied, so 12:00 local time is stored as 10:00 UTC, and the stop
        // below is exactly 3,600,000 ms later.
        assertEquals(1704103200000L, noon.getStart_time());
        assertEquals(1704106800000L, noon.getEnd_time());
        // The XML entity &amp; is decoded in the title.
        assertEquals("Noon & more", noon.getProgramme_title());
        assertEquals("D", noon.getProgramme_desc());
        assertEquals("a", noon.getEpg_channel_id());
        // A time without an offset is read as UTC: 13:00 UTC is 10,800,000 ms after the first
        // programme's 10:00 UTC start.
        assertEquals(1704114000000L, list.get(1).getStart_time());
    }
}
