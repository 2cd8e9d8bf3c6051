/*
 * Checks that page starts and events sent through Analytics and DataTracker reach the StubServer's
 * tracking records. find scans the tracked records for one whose "e" kind and the given field both
 * match. The test waits for it because delivery is asynchronous.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Returns the first matching record, or null if there is none. path() yields a missing node
     * whose text is empty, so a record without the field simply does not match.
     */
    private static JsonNode find(StubServer server, String kind, String field, String value) {
        for (JsonNode record : server.tracked()) {
            if (kind.equals(record.path("e").asText()) && value.equals(record.path(field).asText())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void pagesAndEventsReachTheTrackingServer() {
        StubServer server = TestServer.get();
        Analytics.trackPageStart("AnalyticsTestPage");
        // The action given as the third argument becomes the record's data field and the category
        // becomes its eid, as the assertion below shows.
        Analytics.logEvent(null, "share", "share_to_sms");
        DataTracker.getInstance().trackEvent("app.refresh.timeline");

        Wait.until(() -> find(server, "event", "eid", "app.refresh.timeline") != null
                && find(server, "page_start", "p", "AnalyticsTestPage") != null);
        // Other tests' share events may be on the server too: the one sent here is found by its value.
        Wait.until(() -> find(server, "event", "data", "share_to_sms") != null);
        assertEquals("share", find(server, "event", "data", "share_to_sms").path("eid").asText());
    }
}
