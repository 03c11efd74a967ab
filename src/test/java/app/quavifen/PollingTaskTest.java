/*
 * Runs PollingTask on the test thread against a local QueueServer found through the
 * quavifen.server system property, recording each ResultCode the context's listener receives.
 * setUp builds settings for service svc and action act, with a wait and retry count of 1. tearDown
 * stops the server and clears the property so tests don't share them.
 */
package app.quavifen;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.quavifen.QuaviFenContext.ResultCode;
import quavifen.server.QueueServer;

public class PollingTaskTest {
    private QueueServer server;
    private QuaviFenContext ctx;
    private final List<ResultCode> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new QueueServer(0, 1000, "svc/act");
        System.setProperty("quavifen.server", server.baseUrl());
        ctx = new QuaviFenContext();
        ctx.settings = new QuaviFenSettings();
        ctx.settings.serviceName = "svc";
        ctx.settings.actionName = "act";
        ctx.settings.maxWait = 1;
        ctx.settings.maxRetries = 1;
        ctx.listener = (c, r) -> results.add(r);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("quavifen.server");
    }

    @Test
    public void waitsInTheQueueThenIsAdmitted() {
        // The context is passed as both arguments, and run is called directly, so every callback
        // has arrived before the asserts.
        new PollingTask(ctx, ctx).run();
        assertEquals(ResultCode.Continue, results.get(0));
        assertEquals(1, ctx.progress.startState.position);
        assertEquals(ResultCode.Success, results.get(results.size() - 1));
        assertEquals(null, ctx.mThread);
    }

    @Test
    public void userStopServerErrorAndNoServer() {
        ctx.listener = (c, r) -> {
            results.add(r);
            // Setting userStopped from inside the first callback makes the run end with UserStop.
            c.userStopped = true;
        };
        new PollingTask(ctx, ctx).run();
        assertEquals(ResultCode.UserStop, results.get(results.size() - 1));

        results.clear();
        ctx.listener = (c, r) -> results.add(r);
        ctx.settings.serviceName = "closed";
        new PollingTask(ctx, ctx).run();
        assertEquals(ResultCode.ErrorService, results.get(0));
        // lastCode keeps the numeric code behind the result: 21 for the closed service, 51 once no
        // server answers, and 45 for a bypass below.
        assertEquals(21, ctx.lastCode);

        server.stop();
        results.clear();
        new PollingTask(ctx, ctx).run();
        assertEquals(ResultCode.ErrorSystem, results.get(0));
        assertEquals(51, ctx.lastCode);
    }

    @Test(timeout = 8000)
    public void bypassesTheQueueAfterTheBypassInterval() throws Exception {
        server.stop();
        server = new QueueServer(0, 60000, "svc/act");
        System.setProperty("quavifen.server", server.baseUrl());
        // The replacement server is built with 60000 in place of 1000, and with bypassInterval 2
        // the run must end in ErrorBypass within the 8-second timeout.
        ctx.settings.bypassInterval = 2;
        ctx.settings.bypassThreshold = 100;
        new PollingTask(ctx, ctx).run();
        assertEquals(ResultCode.ErrorBypass, results.get(results.size() - 1));
        assertEquals(45, ctx.lastCode);
    }
}
