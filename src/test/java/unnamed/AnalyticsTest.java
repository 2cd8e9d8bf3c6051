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

    private static JsonNode find(StubServer server, String e, String field, String value) {
        for (JsonNode n : server.tracked()) {
            if (e.equals(n.path("e").asText()) && value.equals(n.path(field).asText())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void pagesAndEventsReachTheTrackingServer() {
        StubServer server = TestServer.get();
        Analytics.trackPageStart("AnalyticsTestPage");
        Analytics.logEvent(null, "share", "share_to_sms");
        DataTracker.getInstance().trackEvent("app.refresh.timeline");

        Wait.until(() -> find(server, "event", "eid", "app.refresh.timeline") != null
                && find(server, "page_start", "p", "AnalyticsTestPage") != null);
        Wait.until(() -> find(server, "event", "eid", "share") != null);
        assertEquals("share_to_sms", find(server, "event", "eid", "share").path("data").asText());
    }
}
