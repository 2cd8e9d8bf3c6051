/*
 * Sends real requests from the app's Retrofit services through RequestManager.enqueue to the
 * TestServer and checks both ends. Success bodies go into results and failure messages into errors
 * from callbacks that fire later, so each check polls with Wait.until before reading. The tests
 * cover the headers and token the client adds, a success body passed through, and how each kind of
 * failure becomes one message: server JSON, status text, a page that is not JSON, and a 200 whose
 * wrapper reports failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.android.net.response.Entity;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.NeedCapthcaContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.net.retrofit.ApiError;
import com.solnono.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

/**
 * Calls through the app's one Retrofit (ApiClient) and RequestManager, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private StubServer server;
    private final List<Object> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private RequestManager manager;

    @Before
    public void setUp() {
        server = TestServer.get();
        manager = new RequestManager(new ErrorCallback() {
            @Override
            public <T extends Entity> void onError(Call<?> call, ErrorResponse error) {
                errors.add(error.getMessage());
            }
        });
    }

    private <T> T api(Class<T> type) {
        return ApiClient.getRetrofit().create(type);
    }

    /**
     * Waits until either callback has fired, fails with the body if the call succeeded, and takes
     * the first error message off the list; both lists must be empty on entry, or a leftover entry
     * ends the wait at once.
     */
    private String errorOf(Call call) {
        manager.enqueue(call, results::add);
        Wait.until(() -> !errors.isEmpty() || !results.isEmpty());
        assertTrue("expected an error, got " + results, results.isEmpty());
        return errors.remove(0);
    }

    /**
     * Registers the phone with a fixed password and logs in through RequestManager; addUser throws
     * on a phone already registered, so each caller uses its own number.
     */
    private LoginContent login(String phone) {
        server.addUser(phone, "secret1", "Mum");
        manager.enqueue(api(AccountApi.class).login(phone, "secret1", null, null), results::add);
        Wait.until(() -> !results.isEmpty());
        return (LoginContent) results.remove(0);
    }

    @Test
    public void sendsTheAppHeadersAndTheTokenOnlyWhenLoggedIn() {
        manager.enqueue(api(AccountApi.class).getNeedCaptcha(), results::add);
        Wait.until(() -> !results.isEmpty());
        Map<String, List<String>> headers = server.headersOf("/v1/accounts/main/need_captcha");
        // The server's com.sun Headers store names with only the first letter capitalised, so the
        // keys read as User-agent, Dev-id and X-yqt-token.
        assertEquals("Android:clientapp (12001) OS:(35)", headers.get("User-agent").get(0));
        assertEquals("official", headers.get("Cid").get(0));
        assertEquals(System.getProperty("solnono.server") + "/", headers.get("Referer").get(0));
        assertTrue(headers.get("Dev-id").get(0).length() > 0);
        assertNull(headers.get("X-yqt-token"));

        // Without this, login's Wait.until would end at once on the NeedCapthcaContent still in
        // results, and its cast to LoginContent would throw.
        results.clear();
        UserSession.getInstance().saveLogin(login("13600000001"));
        manager.enqueue(api(AccountApi.class).getNeedCaptcha(), results::add);
        Wait.until(() -> !results.isEmpty());
        assertEquals(UserSession.getInstance().getSession().getToken(),
                server.headersOf("/v1/accounts/main/need_captcha").get("X-yqt-token").get(0));
    }

    @Test
    public void deliversTheBodyOfASuccessfulCall() {
        // Reset in finally so a later login against this server is not asked for a captcha.
        server.needCaptcha = true;
        try {
            manager.enqueue(api(AccountApi.class).getNeedCaptcha(), results::add);
            Wait.until(() -> !results.isEmpty());
            assertTrue(((NeedCapthcaContent) results.get(0)).isNeed());
        } finally {
            server.needCaptcha = false;
        }
    }

    @Test
    public void anApiErrorWithAnEmptyBodyTakesTheStatusText() {
        // No call or server here: an empty body has nothing to read, so the message is the text
        // for status 500.
        Result<Object> result = Result.response(Response.error(500, okhttp3.ResponseBody.create(null, "")));
        assertEquals("服务器错误（500）", new ApiError(null, result).getMessage());
    }

    @Test
    public void turnsEveryFailureIntoOneMessage() {
        // The server's own message, from its error body.
        server.addUser("13600000002", "secret1", null);
        assertEquals("用户名或密码错误",
                errorOf(api(AccountApi.class).login("13600000002", "wrong", null, null)));
        // An error body without a message: the text for the status code.
        assertEquals("登录状态已失效，请重新登录",
                errorOf(api(PersonaApi.class).updateProfile("1", new PersonaContent.Persona())));
        // An error body that is no JSON.
        assertEquals("请求的资源不存在", errorOf(api(AccountApi.class).checkUserExists("a/b")));
        // The server fails to parse x as a number and answers with a plain-text 500 page, so the
        // text again comes from the status.
        assertEquals("服务器错误（500）", errorOf(api(SocialApi.class).getFavoriteCount("x")));
        // A 200 whose wrapper is no success.
        server.addUser("13600000003", "secret1", null);
        // This first request only starts the server's one-minute limit for this phone; its success
        // body is then cleared.
        manager.enqueue(api(AccountApi.class).sendResetPasswordCode("13600000003", null, null), results::add);
        Wait.until(() -> !results.isEmpty());
        results.clear();
        // The refusal arrives as HTTP 200 with a wrapper status of 1, and it must still reach the
        // error callback.
        assertEquals("验证码发送过于频繁，请稍后再试",
                errorOf(api(AccountApi.class).sendResetPasswordCode("13600000003", null, null)));
    }

    @Test
    public void sendsASecureCookieOnlyOverHttps() {
        HttpUrl https = HttpUrl.parse(server.url()).newBuilder().scheme("https").build();
        // sid is Secure and lang is not; the request goes over plain http, so only lang may be
        // sent.
        WebCookieJar.getInstance().saveFromResponse(https,
                Arrays.asList(Cookie.parse(https, "sid=1; Secure"), Cookie.parse(https, "lang=zh")));
        try {
            manager.enqueue(api(AccountApi.class).getNeedCaptcha(), results::add);
            Wait.until(() -> !results.isEmpty());
            assertEquals("lang=zh", server.headersOf("/v1/accounts/main/need_captcha").get("Cookie").get(0));
        } finally {
            WebCookieJar.getInstance().clearAll();
        }
    }
}
