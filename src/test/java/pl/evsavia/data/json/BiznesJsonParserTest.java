/*
 * Guards the date conversions of BiznesJsonParser against use from two threads at once. Each of
 * two pool threads round-trips its own date string 20000 times, through getApiDate to the parsed
 * form and back again, and any mix-up shows as a string that differs from the one sent.
 */
package pl.evsavia.data.json;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiznesJsonParserTest {

	/** The app parses dates in its background tasks and on the main thread at once (the session status and the quotes' subtitle). */
	@Test
	public void datesParsedOnTwoThreadsAtOnceComeOutAsSent() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Void>> runs = new ArrayList<Future<Void>>();
		for (String sent : new String[] { "2026-12-15 16:05:00", "2025-03-01 09:30:15" }) {
			runs.add(threads.submit((Callable<Void>) () -> {
				for (int i = 0; i < 20000; i++) {
					// The inner call parses the string and the outer call formats the result
					// again, so on every iteration the pair must give back exactly the string that
					// went in.
					assertEquals(sent, BiznesJsonParser.getApiDate(BiznesJsonParser.getApiDate(sent)));
				}
				return null;
			}));
		}
		for (Future<Void> run : runs) {
			// get() rethrows a failed assertion from a worker as an ExecutionException, so a
			// mix-up on either thread fails the test here.
			run.get();
		}
		threads.shutdown();
	}
}
