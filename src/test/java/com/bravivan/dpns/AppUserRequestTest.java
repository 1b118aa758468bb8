/*
 * Runs the app-user requests of DpnsRequestManager against the back-end stub. Most tests first
 * initialise the library and wait for the app check. Answers arrive on the main looper, so each
 * call goes through succeed or request(...).await, which spin the looper until the Answer is
 * filled. histories seeds the stub with custom-history rows, which the paging test then filters.
 */
package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivan.dpns.http.AppUserHttpClient;
import com.bravivan.dpns.model.AppUser;
import com.bravivan.dpns.model.CustomHistory;
import com.bravivan.dpns.model.CustomHistoryRespone;
import com.bravivan.dpns.stub.BackendStub.History;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class AppUserRequestTest extends BackendTest {

    @Override
    protected List<History> histories() {
        // Rows 1, 2 and 5 are alice's dev-1 alarms, but row 5 falls in 2025. Row 3 is an info
        // message, row 4 is on dev-2 and row 6 belongs to bob. So only rows 1 and 2 match a 2026
        // dev-1 alarm filter.
        return List.of(
                new History("alice", 1, "dev-1", "alarm", "2026-01-01 08:00:00"),
                new History("alice", 2, "dev-1", "alarm", "2026-02-01 08:00:00"),
                new History("alice", 3, "dev-1", "info", "2026-02-02 08:00:00"),
                new History("alice", 4, "dev-2", "alarm", "2026-02-03 08:00:00"),
                new History("alice", 5, "dev-1", "alarm", "2025-12-31 08:00:00"),
                new History("bob", 6, "dev-1", "alarm", "2026-02-01 08:00:00"));
    }

    @Test
    public void registerThenLoginStoresTheUserAndToken() {
        initAndCheck();
        // Registration answers with the AppUser and also caches it in DpnsMqttManager, which the
        // third assertion checks.
        AppUser registered = (AppUser) succeed(a -> manager.appUserRegister("alice", "pw", "555-0100",
                "alice@example.org", "Al", "0000", a)).value;
        assertEquals("555-0100", registered.getPhone());
        assertEquals("alice@example.org", registered.getEmail());
        assertEquals("alice", DpnsMqttManager.getInstance().getAppUser().getAccount());
        // Login answers with the app user's token, and the manager keeps that token and the
        // account as its user name.
        String token = (String) succeed(a -> manager.appUserLogin("alice", "pw", null, a)).value;
        assertEquals(token, DpnsMqttManager.getInstance().getAppUserToken());
        assertEquals("alice", DpnsMqttManager.getInstance().getUserName());
        AppUser fetched = (AppUser) succeed(a -> manager.getAppUser("alice", a)).value;
        assertEquals("555-0100", fetched.getPhone());
    }

    @Test
    public void passwordsStatusAndLogout() {
        initAndCheck();
        login("alice");
        // Each step uses the password the previous one set: pw, then second, then third through
        // recovery with the registered phone and code.
        succeed(a -> manager.updateAppUserPwd("alice", "pw", "second", a));
        succeed(a -> manager.changeAppUserStatus("alice", "second", "0", a));
        succeed(a -> manager.findAppUserPassword("alice", "third", "555-0100", "0000", "1", a));
        succeed(manager::appUserLogout);
        succeed(a -> manager.appUserLogin("alice", "third", null, a));
    }

    @Test
    public void wrongPasswordsAreRefused() {
        initAndCheck();
        login("alice");
        // Error 1 is the back end's refusal: first a wrong old password, then a wrong password,
        // then a phone number not registered to the account.
        assertEquals(1, request(a -> manager.updateAppUserPwd("alice", "wrong", "second", a)).await().error);
        assertEquals(1, request(a -> manager.changeAppUserStatus("alice", "wrong", "0", a)).await().error);
        assertEquals(1, request(a -> manager.findAppUserPassword("alice", "third", "555-0199", "0000", "1", a)).await().error);
        // A refused login reports success as false, along with the same error code.
        Answer login = request(a -> manager.appUserLogin("alice", "wrong", null, a)).await();
        assertFalse(login.success);
        assertEquals(1, login.error);
    }

    @Test
    public void aFailedRequestWithoutACallbackIsDropped() {
        // init is not awaited here, so the app check has not finished. The test passes as long as
        // the failed call, with nothing to report to, throws nothing.
        DpnsMqttManager.getInstance().init(app, ok -> { });
        // refused before the app check; the client is called directly, with no callback
        new AppUserHttpClient().changeAppUserStatus("alice", "pw", "0", null);
    }

    @Test
    public void nickNameIsSetAndRead() {
        initAndCheck();
        login("alice");
        // Setting the nick name needs a logged-in user. Reading it back returns Ally, replacing
        // the nick given at registration.
        succeed(a -> manager.updateNickName("Ally", a));
        assertEquals("Ally", succeed(manager::getNickName).value);
    }

    @Test
    public void aMessageIsNewOnlyTheFirstTime() {
        initAndCheck();
        login("alice");
        // checkMsg answers false the first time the back end sees a message id for the account and
        // true on every later call.
        assertEquals(false, succeed(a -> manager.checkMsg("alice", "m-1", a)).value);
        assertEquals(true, succeed(a -> manager.checkMsg("alice", "m-1", a)).value);
    }

    @Test
    public void customHistoryIsFilteredPagedMarkedAndDeleted() {
        initAndCheck();
        login("alice");
        // Asks for page 0 of size 1. Two rows match the filter, so the total is 2 while the page
        // holds only row 1.
        Consumer<Answer> alarmsOfDev1In2026 = a -> manager.getCustomHistoryList(0, 1, "dev-1",
                "2026-01-01 00:00:00", "2026-12-31 23:59:59", "alarm", a);
        CustomHistoryRespone page = (CustomHistoryRespone) succeed(alarmsOfDev1In2026).value;
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getCustomHistories().size());
        assertEquals(1, page.getCustomHistories().get(0).getId());
        assertFalse(page.getCustomHistories().get(0).isViewed());

        // Marks row 1 viewed, passing its id as a string.
        succeed(a -> manager.updateCustomHistory2View("1", a));
        // Deletes row 2 by id, leaving row 1 as the filter's only match.
        succeed(a -> manager.deleteCustomHistory(0, List.of(2L), a));
        // Rerunning the same filter now finds one row, and it is marked viewed.
        List<CustomHistory> left = ((CustomHistoryRespone) succeed(alarmsOfDev1In2026).value).getCustomHistories();
        assertEquals(1, left.size());
        assertTrue(left.get(0).isViewed());
    }
}
