/*
 * Feeds hand-built XML to VDMSHandler and VDM_COMSHandler through a namespace-aware SAX reader and
 * checks the fields they fill. parse wraps the fragment in one root element. item builds one VDM
 * element with fixed counts (agree 7, deserved 3, comments 2) plus optional inner XML such as a
 * vote block. The last test goes through API and StubApi instead.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrinia.VDMAndroid.handler.Handler;
import com.cyrinia.VDMAndroid.handler.VDMSHandler;
import com.cyrinia.VDMAndroid.handler.VDM_COMSHandler;
import com.cyrinia.VDMAndroid.system.API;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The rules by which the handlers read the API's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Being generic over Handler lets each test get its own handler type back with its results.
     */
    private static <T extends Handler> T parse(T handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // Without the root wrapper, code and items side by side would form two document roots and
        // the parse would fail.
        reader.parse(new InputSource(new StringReader("<root>" + xml + "</root>")));
        return handler;
    }

    private static String item(int id, String inside) {
        return "<item id=\"" + id + "\"><author>A" + id + "</author><date>2026-12-16T09:30:00+00:00</date>"
                + "<agree>7</agree><deserved>3</deserved><comments>2</comments><text>T" + id + "</text>" + inside + "</item>";
    }

    @Test
    public void aListGrowsPastFifteenAndTellsTotalsFromTheUsersOwnVotes() throws Exception {
        // Only item 1 carries the user's vote, and items 2 to 17 have none, which makes 17 items
        // in all, two past fifteen.
        StringBuilder items = new StringBuilder(item(1, "<vote><agree>1</agree><deserved>0</deserved></vote>"));
        for (int id = 2; id <= 17; id++) {
            items.append(item(id, ""));
        }
        VDMSHandler handler = parse(new VDMSHandler(mContext), "<code>1</code><items>" + items + "</items>");
        assertEquals(1, handler.code);
        assertEquals(17, handler.vdms.length);
        assertEquals(17, handler.vdms[16].id);
        // agree holds the item's own total of 7, while vote_agree comes only from the vote block:
        // 1 for item 1 and 0 for item 2, which has none.
        assertEquals(7, handler.vdms[0].agree);
        assertEquals(1, handler.vdms[0].vote_agree);
        assertEquals(0, handler.vdms[1].vote_agree);
    }

    @Test
    public void anEmptyListAndARefusalAreToldApart() throws Exception {
        // A success with no items gives code 1 and a zero-length array rather than null. A refusal
        // gives code 0 and the error texts in order.
        VDMSHandler empty = parse(new VDMSHandler(mContext), "<code>1</code><items></items>");
        assertEquals(1, empty.code);
        assertEquals(0, empty.vdms.length);

        VDMSHandler refused = parse(new VDMSHandler(mContext), "<code>0</code><errors><error>no</error></errors>");
        assertEquals(0, refused.code);
        assertEquals("no", refused.errors.get(0));
    }

    @Test
    public void commentsKeepTheirRepliesAndPhotosOnlyForAVdmThatCountsThem() throws Exception {
        String comments = "<comments><comment id=\"5\" pub_id=\"1\" staff=\"0\"><author photo=\"http://p/a.png\" url=\"\">Ann</author>"
                + "<date>2026-12-16T09:31:00+00:00</date><text>first</text></comment>"
                + "<comment id=\"6\" pub_id=\"2\" staff=\"1\" in_reply_to=\"5\"><author photo=\"\" url=\"\">Bob</author>"
                + "<date>2026-12-16T09:32:00+00:00</date><text>reply</text></comment></comments>";
        // With the item counting 2 comments, both comment elements are read. The comment without
        // in_reply_to reads 0 there.
        VDM_COMSHandler handler = parse(new VDM_COMSHandler(mContext), "<code>1</code><items>" + item(9, "") + "</items>" + comments);
        assertEquals(9, handler.vdm.id);
        assertEquals(2, handler.coms.length);
        assertEquals("http://p/a.png", handler.coms[0].authorPhoto);
        assertEquals(0, handler.coms[0].in_reply_to);
        assertEquals(5, handler.coms[1].in_reply_to);
        assertEquals("reply", handler.coms[1].text);

        // The comment elements are the same, but the item now counts 0 comments, and the handler
        // keeps none of them.
        String uncounted = item(9, "").replace("<comments>2</comments>", "<comments>0</comments>");
        VDM_COMSHandler none = parse(new VDM_COMSHandler(mContext), "<code>1</code><items>" + uncounted + "</items>" + comments);
        assertEquals(0, none.coms.length);
    }

    @Test
    public void anEmptyCountOrVoteReadsAsZero() throws Exception {
        // Empty elements appear in both forms, open-close and self-closing, for agree, deserved
        // and comments.
        String empty = item(3, "<vote><agree></agree><deserved/></vote>")
                .replace("<agree>7</agree>", "<agree></agree>").replace("<comments>2</comments>", "<comments/>");
        VDMSHandler list = parse(new VDMSHandler(mContext), "<code>1</code><items>" + empty + "</items>");
        // Each empty value reads as 0 instead of failing the parse, in both handlers.
        assertEquals(0, list.vdms[0].agree);
        assertEquals(0, list.vdms[0].vote_deserved);
        assertEquals(0, list.vdms[0].comments);

        VDM_COMSHandler one = parse(new VDM_COMSHandler(mContext), "<code>1</code><items>" + empty + "</items><comments></comments>");
        assertEquals(0, one.vdm.agree);
        assertEquals(0, one.vdm.vote_deserved);
        assertEquals(0, one.coms.length);
    }

    @Test
    public void aVoteForAnUnknownVdmIsRefused() throws Exception {
        StubApi.up();
        API api = new API(mContext, "");
        // VDM 1 is known to StubApi, so that vote passes; 999 is not, and vote returns false.
        assertTrue(api.vote(mContext, 1, API.VOTE_AGREE, false));
        assertFalse(api.vote(mContext, 999, API.VOTE_AGREE, false));
    }
}
