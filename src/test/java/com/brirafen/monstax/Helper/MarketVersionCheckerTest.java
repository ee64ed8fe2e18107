/*
 * Checks a market version lookup against a local stub backend serving fixed pages: one page yields
 * the version text "2.3.4", while a page without it, or an empty address, yields null.
 */
package com.brirafen.monstax.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;

import stubs.BackendServer;

public class MarketVersionCheckerTest {
    @Test
    public void getMarketVersionReadsTheVersionCellOfAStorePageAndAPageWithoutItOrAnEmptyUrlGivesNull() {
        BackendServer backend = BackendServer.start(0, new File("stubs/backend-data"));
        try {
            // Runs on the calling thread: the page is fetched before the call returns.
            assertEquals("2.3.4", MarketVersionChecker.getMarketVersion(backend.url() + "/downloads/pages/market_version.html"));
            assertNull(MarketVersionChecker.getMarketVersion(backend.url() + "/downloads/pages/store.html"));
            assertNull(MarketVersionChecker.getMarketVersion(""));
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            backend.stop();
        }
    }
}
